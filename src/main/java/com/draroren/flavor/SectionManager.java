/*
 * Keeps the app's sections in the default Realm and returns them as plain Section objects built by
 * SectionRealmConverter. Every method uses the one Realm opened by the constructor, so the manager
 * must stay on that thread, since Realm confines an instance to its thread. Reads sort by the
 * order field and writes run in write transactions. Most failures are printed and come back as
 * null, false or zero instead of being thrown.
 */
package com.draroren.flavor;

import android.os.Handler;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.interfaces.SectionInterface;
import com.draroren.flavor.model.Section;
import com.draroren.flavor.model.SectionRealm;
import com.draroren.flavor.model.converter.SectionRealmConverter;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A manager for manage sections at ContextInfo
 *
 * @see ContextInfo#getSectionManager()
 */
public class SectionManager implements SectionInterface {
    /**
     * Set once in the constructor and never replaced, so every query and transaction below shares
     * this instance and its transaction state.
     */
    private Realm realm;

    public SectionManager() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Returns false whenever anything throws, which includes an id with no stored row, since
     * findFirst then yields null and deleteFromRealm fails on it.
     */
    @Override
    public boolean deleteSection(int id) {
        try {
            final SectionRealm sectionRealm = realm.where(SectionRealm.class).equalTo("id", id).findFirst();
            // Realm does not allow a write transaction to open inside another, so when one is
            // already open the delete runs inside it directly.
            if (realm.isInTransaction()) {
                sectionRealm.deleteFromRealm();
            } else {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        sectionRealm.deleteFromRealm();
                    }
                });
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prints the error and returns null if the lookup or the conversion throws.
     */
    @Override
    public Section getSection(int id) {
        Section section = null;
        try {
            SectionRealm sectionRealm = realm.where(SectionRealm.class).equalTo("id", id).findFirst();
            section = SectionRealmConverter.fromRealm(sectionRealm);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return section;
    }

    /**
     * Makes the stored sections match the given list, matching by id through Section.equals. For
     * example, with ids 1, 2 and 3 stored and 2, 3 and 4 passed in, 1 is deleted, 2 and 3 are
     * overwritten and 4 is added. Matched entries are removed from the caller's list as they are
     * handled, so afterwards that list holds only 4.
     */
    @Override
    public void setSections(List sections) {
        // A null list changes nothing, while an empty list deletes every stored section because
        // none of them is matched.
        if (sections == null) return;
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Read inside the transaction, so it shows the rows as they were before this
                    // sync. If this read fails it is null, and the plain insert path runs.
                    List<Section> oldSectionList = getSections();
                    // Copied before sections is trimmed below, so the final sub-section pass still
                    // sees every incoming section.
                    final List incomingSections = new ArrayList(sections);
                    //if exist old data
                    if (oldSectionList != null && !oldSectionList.isEmpty()) {
                        for (Section oldSection : oldSectionList) {
                            //if exist at incoming list - then update
                            if (sections.contains(oldSection)) {
                                // Writes the incoming version, not the stored one, which indexOf
                                // finds by the same id match.
                                realm.copyToRealmOrUpdate(SectionRealmConverter.toRealm((Section) sections.get(sections.indexOf(oldSection))));
                                sections.remove(oldSection);
                                //handle sub sections
                                if (oldSection.getSubSections() != null) {
                                    SectionRealm sectionRealm = realm.where(SectionRealm.class).equalTo("id", oldSection.getId()).findFirst();
                                    RealmList sectionRealmList = new RealmList();
                                    for (Section section : (List<Section>) oldSection.getSubSections()) {
                                        // An id with no stored row is skipped, since findFirst
                                        // returns null for it.
                                        SectionRealm subSectionRealm = realm.where(SectionRealm.class).equalTo("id", section.getId()).findFirst();
                                        if (subSectionRealm != null) {
                                            sectionRealmList.add(subSectionRealm);
                                        }
                                    }
                                    sectionRealm.setSectionList(sectionRealmList);
                                    realm.copyToRealmOrUpdate(sectionRealm);
                                }
                            } else {
                                //delete the section
                                ContextInfo.getInstance().getSectionManager().deleteSection(oldSection.getId());
                            }
                        }

                        //add missing sections
                        if (sections != null && !sections.isEmpty())
                            realm.copyToRealmOrUpdate(SectionRealmConverter.toRealmList(sections));
                    } else {
                        realm.copyToRealmOrUpdate(SectionRealmConverter.toRealmList(sections));
                    }
                    //handle sub sections
                    if (incomingSections != null && !incomingSections.isEmpty()) {
                        // Runs after every incoming row has been written, so a section can link to
                        // a sibling from the same batch. Ids that still have no row are left out
                        // of its list.
                        for (Section section : (List<Section>) incomingSections) {
                            if (section.getSubSectionsIds() != null) {
                                SectionRealm sectionRealm = realm.where(SectionRealm.class).equalTo("id", section.getId()).findFirst();
                                RealmList sectionRealmList = new RealmList();
                                for (Integer idSec : (List<Integer>) section.getSubSectionsIds()) {
                                    SectionRealm subSectionRealm = realm.where(SectionRealm.class).equalTo("id", idSec).findFirst();
                                    if (subSectionRealm != null) {
                                        sectionRealmList.add(subSectionRealm);
                                    }
                                }
                                // Replaces the row's whole child list with the links just
                                // resolved.
                                sectionRealm.setSectionList(sectionRealmList);
                                realm.copyToRealmOrUpdate(sectionRealm);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null if the query or the conversion throws.
     */
    @Override
    public List<Section> getSections() {
        List<Section> sections = null;
        try {
            RealmResults<SectionRealm> realmResults = realm.where(SectionRealm.class).findAll();
            sections = SectionRealmConverter.fromRealmList(realmResults.sort("order"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sections;
    }

    @Override
    public List<Section> getSectionsByAction(String action) {
        List<Section> sections = null;
        try {
            RealmResults<SectionRealm> realmResults = realm.where(SectionRealm.class).equalTo("action", action).findAll();
            sections = SectionRealmConverter.fromRealmList(realmResults.sort("order"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sections;
    }

    /**
     * Emits the full section list, unsorted, once shortly after the call and again after each
     * change to the section rows. This code never sends a completion.
     */
    @Override
    public Observable<List<Section>> getSectionsObservable() {
        final PublishSubject<List<Section>> subject = PublishSubject.create();
        try {
            final RealmResults<SectionRealm> sectionResults = realm.where(SectionRealm.class).findAll();

            sectionResults.addChangeListener(new RealmChangeListener<RealmResults<SectionRealm>>() {
                @Override
                public void onChange(RealmResults<SectionRealm> element) {
                    subject.onNext(SectionRealmConverter.fromRealmList(element));
                }
            });

            // A PublishSubject does not replay, so the first list is posted to the calling
            // thread's Looper instead of being sent now. A caller that subscribes right after this
            // returns still gets it. new Handler() needs that thread to have a Looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(SectionRealmConverter.fromRealmList(sectionResults));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(null);
        }

        return subject;
    }

    @Override
    public List<Section> getRootSections() {
        List<Section> sections = null;
        try {
            RealmResults<SectionRealm> realmResults = realm.where(SectionRealm.class).equalTo("root", true).findAll();
            sections = SectionRealmConverter.fromRealmList(realmResults.sort("order"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sections;
    }

    /**
     * Adds quantity to the stored counter, so a negative value lowers it: 3 plus -1 leaves 2. An
     * unknown id changes nothing.
     */
    @Override
    public void updateBadgeCounter(final int id, final int quantity) {

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    SectionRealm section = realm.where(SectionRealm.class).equalTo("id", id).findFirst();
                    if (section != null) {
                        section.setBadgeCounter(section.getBadgeCounter() + quantity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Totals badgeCounter over all rows instead of reading one section's count, so counters 2, 0
     * and 5 give 7. Returns 0 if the sum is null or the query throws.
     */
    @Override
    public int getBadgeCounter() {
        try {
            Number results = realm.where(SectionRealm.class).sum("badgeCounter");
            if (results != null) {
                return results.intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Hands out the manager's own Realm, so any use of it must stay on that Realm's thread.
     */
    public Realm getRealm() {
        return realm;
    }
}
