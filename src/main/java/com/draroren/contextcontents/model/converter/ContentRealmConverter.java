/*
 * Converts content models to and from their flat Realm storage form, including nested contents.
 * toRealm copies the common fields into one ContentRealm and then fills subtype fields chosen by
 * instanceof checks. fromRealm reads the stored type string back and calls the constructor of the
 * matching subclass. The list methods wrap these per item and call back into toRealm and fromRealm
 * for group children, so a whole tree is converted in one call. Enum values are stored as
 * ordinals, and the includeSynced flag is passed down through the nested list conversions so that
 * filtering applies at every depth.
 */
package com.draroren.contextcontents.model.converter;

import br.com.draroren.contentpdf.ContentPDF;

import com.draroren.content.base.database.IntRealm;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.values.CONTENT_STATUS;
import com.draroren.content.base.values.TARGET_TYPE;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.contentevaluation.model.ContentEvaluation;
import com.draroren.contenthtml.model.ContentHTML;
import com.draroren.contentlink.model.ContentLink;
import com.draroren.contentnotification.model.ContentNotification;
import com.draroren.contentpoll.model.ContentPoll;
import com.draroren.contentppt.model.ContentPPT;
import com.draroren.contentquiz.model.ContentQuiz;
import com.draroren.contenttext.model.ContentText;
import com.draroren.contentvideo.ContentVideo;
import com.draroren.contextcontents.model.ContentRealm;
import com.draroren.epublib.ContentEpub;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and no fields; the only data shared between calls is the ContentRealm
 * objects passed in and returned.
 */
public class ContentRealmConverter {

    /**
     * Builds a new ContentRealm from a Content, which must be non-null because its getters are
     * read at once. The result is always marked synced, so records written here count as already
     * synced for the includeSynced filter in fromRealmList. Fields of a subtype that the branches
     * below do not reach keep whatever default ContentRealm gives them.
     */
    public static ContentRealm toRealm(Content content) {
        ContentRealm contentRealm = new ContentRealm();
        contentRealm.setId(content.getId());
        contentRealm.setName(content.getName());
        contentRealm.setType(content.getType());
        contentRealm.setImage(content.getImage());
        contentRealm.setProgress(content.getProgress());
        contentRealm.setOrder(content.getOrder());
        contentRealm.setSynced(true);

        // Both points lists are handed to their own converters, which decide what a null list
        // becomes.
        contentRealm.setContentPointsList(ContentPointsRealmConverter.toRealmListContentPoints(content.getContentPointsList()));
        contentRealm.setUserPointsList(UserPointsRealmConverter.toRealmListUserPoints(content.getUserPointsList()));
        contentRealm.setMandatory(content.isMandatory());

        contentRealm.setConsumablePortion(content.getConsumablePortion());
        contentRealm.setConsumablePortionType(content.getConsumablePortionType());

        contentRealm.setDescription(content.getDescription());
        contentRealm.setCheckpoint(content.getCheckpoint());
        contentRealm.setLastUpdate(content.getLastUpdate());
        contentRealm.setFinishDate(content.getFinishDate());
        contentRealm.setMetadata(content.getMetadata());

        // Prerequisites are written only when present: a null list leaves the realm field at its
        // default, while an empty list stores an empty RealmList. Each id is wrapped in an
        // IntRealm, so for example [4, 7] becomes two entries whose getValue gives 4 and 7, and
        // fromRealm unwraps them back into [4, 7].
        if(content.getPrerequisitesList() != null) {
            RealmList<IntRealm> arrayUserClassesRealm = new RealmList<>();
            for (Integer user_class_id : content.getPrerequisitesList()) {
                arrayUserClassesRealm.add(new IntRealm(user_class_id));
            }
            contentRealm.setPrerequisites(arrayUserClassesRealm);
        }

        // The branches form one else-if chain, so an object matching several types gets only the
        // fields of the first match, in the order group, downloadable, text, link. Group children
        // go through toRealmList, which calls back into toRealm, so nested groups are written to
        // any depth.
        if( content instanceof ContentGroup) {
            contentRealm.setContentList(toRealmList(((ContentGroup) content).getContentList()));

            // Task fields are reached only for a ContentTask that is also a ContentGroup, because
            // this check sits inside the group branch.
            if(content instanceof ContentTask) {
                ContentTask item = (ContentTask) content;
                // The status is stored as its ordinal and fromRealm restores it with
                // CONTENT_STATUS.values[status]. The round trip holds only while that array lists
                // the constants in ordinal order, so that ordinal 1 comes back as values[1].
                // getStatus must be non-null here, since ordinal() is called on it.
                contentRealm.setStatus(item.getStatus().ordinal());
                contentRealm.setExpirationDate(item.getExpirationDate());
                contentRealm.setCreatedAt(item.getCreatedAt());
                contentRealm.setAssignDate(item.getAssignDate());

                // Section ids and category ids are wrapped the same way as prerequisites. A null
                // list leaves its realm field at the default.
                if(item.getSectionList() != null) {
                    RealmList<IntRealm> arrayUserClassesRealm = new RealmList<>();
                    for (Integer user_class_id : item.getSectionList()) {
                        arrayUserClassesRealm.add(new IntRealm(user_class_id));
                    }
                    contentRealm.setSectionList(arrayUserClassesRealm);
                }

                if(item.getCategoryList() != null) {
                    RealmList<IntRealm> arrayCategoryRealm = new RealmList<>();
                    for (Integer category_id : item.getCategoryList()) {
                        arrayCategoryRealm.add(new IntRealm(category_id));
                    }
                    contentRealm.setCategoryList(arrayCategoryRealm);
                }

                contentRealm.setTaskId(item.getTaskId());
            }

        }
        else if( content instanceof ContentDownloadable) {

            // The filename is written for every downloadable before any of the per-module fields
            // below.
            contentRealm.setFilename(((ContentDownloadable) content).getFilename());

            // Content modules may be missing at runtime; their fields are skipped then
            try {
                if( content instanceof ContentPPT) {
                    contentRealm.setSlideTime(((ContentPPT) content).getSlideTime());
                }
            }
            catch (NoClassDefFoundError e) {}

            // Each module has its own try block, so a missing PPT class skips only the slide time,
            // and the quiz, epub and audio fields are still written.
            try {
                if( content instanceof ContentQuiz) {
                    // Attempts go through their own converter. fromRealm reads them back, along
                    // with max attempts, in the POLL and EVALUATION cases.
                    contentRealm.setContentAttemptsList(ContentAttemptsRealmConverter.toRealmListContentAttempts(((ContentQuiz) content).getContentAttemptsList()));
                    contentRealm.setMaxAttempts(((ContentQuiz) content).getMaxAttempts());

                    // Evaluation fields are set only for content that also passed the quiz check,
                    // because this test is nested inside it. fromRealm reads min score and
                    // score-mandatory back only in the EVALUATION case.
                    if( content instanceof ContentEvaluation) {
                        contentRealm.setMinScore(((ContentEvaluation) content).getMinScore());

                        contentRealm.setScoreMandatory((((ContentEvaluation) content).isScoreMandatory()));
                    }
                }
            }
            catch (NoClassDefFoundError e) {}

            try {
                if( content instanceof ContentEpub) {
                    // Both spine values are restored only in the EPUB case of fromRealm.
                    contentRealm.setSpineIndex(((ContentEpub) content).getSpineIndex());
                    contentRealm.setSpineProgress(((ContentEpub) content).getSpineProgress());
                }
            }
            catch (NoClassDefFoundError e) {}

            try {
                if( content instanceof ContentAudio) {
                    // The subtitle flag is read back only in the AUDIO case of fromRealm.
                    contentRealm.setShowSubtitle(((ContentAudio) content).isShowSubtitle());
                }
            }
            catch (NoClassDefFoundError e) {}

        }
        else if( content instanceof ContentText) {
            contentRealm.setDescription(content.getDescription());

        }
        else if( content instanceof ContentLink) {
            ContentLink item = (ContentLink) content;
            // The target type is stored as an ordinal and restored through TARGET_TYPE.values in
            // the LINK case. It has the same ordering requirement as the task status, and
            // getTargetType must be non-null.
            contentRealm.setTargetType(item.getTargetType().ordinal());
            contentRealm.setDestination(item.getDestination());
        }

        return contentRealm;
    }

    /**
     * Shorthand for fromRealm with includeSynced true, so nested content lists keep their synced
     * items.
     */
    public static <T extends Content> T fromRealm(ContentRealm contentRealm) {
        return fromRealm(contentRealm, true);
    }

    /**
     * Rebuilds a Content subclass from a stored record, chosen by its type string, and returns
     * null for a null record. The cast to T is unchecked, so requesting the wrong subclass fails
     * with ClassCastException where the caller stores the result, not here. includeSynced is
     * handed to the user points, attempts and child content conversions.
     */
    public static <T extends Content> T fromRealm(ContentRealm contentRealm, boolean includeSynced) {
        if (contentRealm == null)
            return null;

        // Prerequisites are unwrapped before the switch because every case passes them on. A null
        // realm list stays null rather than becoming empty, so an absent list stays distinct from
        // an empty one.
        List<Integer> arrPrerequisiteIds = null;
        if (contentRealm.getPrerequisites() != null) {
            arrPrerequisiteIds = new ArrayList<>();
            for (int i = 0; i < contentRealm.getPrerequisites().size(); i++) {
                arrPrerequisiteIds.add(contentRealm.getPrerequisites().get(i).getValue());
            }
        }

        // The type must be non-null, since a switch on a null String throws NullPointerException.
        // A type string not listed below falls to default and yields null.
        switch (contentRealm.getType()) {
            // Notifications carry the same section, category, status and task data as tasks, and
            // those lists are unwrapped here in the same way.
            case "NOTIFICATION":

                List<Integer> arrSectionIds = null;
                if (contentRealm.getSectionList() != null) {
                    arrSectionIds = new ArrayList<>();
                    for (int i = 0; i < contentRealm.getSectionList().size(); i++) {
                        arrSectionIds.add(contentRealm.getSectionList().get(i).getValue());
                    }
                }

                List<Integer> arrCategoryIds = null;
                if (contentRealm.getCategoryList() != null) {
                    arrCategoryIds = new ArrayList<>();
                    for (int i = 0; i < contentRealm.getCategoryList().size(); i++) {
                        arrCategoryIds.add(contentRealm.getCategoryList().get(i).getValue());
                    }
                }

                // The constructor takes its arguments by position, so their order must match the
                // ContentNotification signature. Status comes from CONTENT_STATUS.values by stored
                // ordinal, and children come from fromRealmList with the same includeSynced.
                return (T) new ContentNotification(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, fromRealmList(contentRealm.getContentList(), includeSynced), arrSectionIds,
                        CONTENT_STATUS.values[contentRealm.getStatus()], contentRealm.getExpirationDate(), contentRealm.getCreatedAt(),
                        contentRealm.getAssignDate(), contentRealm.getTaskId(), contentRealm.isMandatory(),arrCategoryIds,
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            // GROUP and COURSE fall through to one case, so both are restored as a plain
            // ContentGroup. The stored type string, passed in unchanged, still tells them apart.
            case "GROUP":
            case "COURSE":
                return (T) new ContentGroup(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, fromRealmList(contentRealm.getContentList(), includeSynced), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());
            case "TASK":

                // The 2 suffix avoids a clash with the NOTIFICATION locals, because all cases of a
                // switch share one block scope.
                List<Integer> arrSectionIds2 = null;
                if (contentRealm.getSectionList() != null) {
                    arrSectionIds2 = new ArrayList<>();
                    for (int i = 0; i < contentRealm.getSectionList().size(); i++) {
                        arrSectionIds2.add(contentRealm.getSectionList().get(i).getValue());
                    }
                }

                List<Integer> arrCategoryIds2 = null;
                if (contentRealm.getCategoryList() != null) {
                    arrCategoryIds2 = new ArrayList<>();
                    for (int i = 0; i < contentRealm.getCategoryList().size(); i++) {
                        arrCategoryIds2.add(contentRealm.getCategoryList().get(i).getValue());
                    }
                }
                // Status is indexed by stored ordinal, so a value outside the range of
                // CONTENT_STATUS.values throws ArrayIndexOutOfBoundsException.
                return (T) new ContentTask(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, fromRealmList(contentRealm.getContentList(), includeSynced), arrSectionIds2,
                        CONTENT_STATUS.values[contentRealm.getStatus()],
                        contentRealm.getExpirationDate(), contentRealm.getCreatedAt(), contentRealm.getAssignDate(), contentRealm.getTaskId(),
                        contentRealm.isMandatory(),
                        arrCategoryIds2,
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            // PDF and PPT records pass the same arguments, filename and slide time included, each
            // to its own constructor.
            case "PDF":
                return (T) new ContentPDF(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.getFilename(), contentRealm.getSlideTime(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            case "POLL":
                // Poll records restore the attempts list and max attempts, and includeSynced is
                // handed to the attempts converter as well.
                return (T) new ContentPoll(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.getFilename(), ContentAttemptsRealmConverter.fromRealmListContentAttempts(contentRealm.getContentAttemptsList(), includeSynced),
                        contentRealm.getMaxAttempts(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            case "PPT":
                return (T) new ContentPPT(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.getFilename(), contentRealm.getSlideTime(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            case "EPUB":
                // Spine index and progress sit between description and checkpoint in this
                // constructor, so the order of the extra arguments differs from the other cases.
                return (T) new ContentEpub(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.getFilename(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getSpineIndex(),
                        contentRealm.getSpineProgress(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            case "VIDEO":
                // Video uses only the filename on top of the common fields.
                return (T) new ContentVideo(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.getFilename(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            case "HTML": {
                // The braces give this case its own scope. It passes the same arguments as VIDEO,
                // in the same order.
                return (T) new ContentHTML(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.getFilename(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());
            }

            case "AUDIO": {
                // The subtitle flag goes between last update and finish date, following the order
                // of the ContentAudio constructor.
                return (T) new ContentAudio(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.getFilename(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.isShowSubtitle(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());
            }

            case "EVALUATION":
                // Evaluation adds min score and score-mandatory after the attempt fields. toRealm
                // writes both only for ContentEvaluation instances.
                return (T) new ContentEvaluation(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.getFilename(), ContentAttemptsRealmConverter.fromRealmListContentAttempts(contentRealm.getContentAttemptsList(), includeSynced),
                        contentRealm.getMaxAttempts(), contentRealm.getMinScore(), contentRealm.isScoreMandatory(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            case "LINK":
                // The stored ordinal is turned back into a TARGET_TYPE, and an out-of-range value
                // throws ArrayIndexOutOfBoundsException.
                return (T) new ContentLink(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, TARGET_TYPE.values[contentRealm.getTargetType()], contentRealm.getDestination(), contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            case "TEXT":
                // Text records use only the common fields.
                return (T) new ContentText(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            case "UNKNOWN":
                // UNKNOWN is restored as a base Content, so the record still loads without a
                // specific subclass.
                return (T) new Content(contentRealm.getId(), contentRealm.getType(), contentRealm.getName(), contentRealm.getImage(), contentRealm.getOrder(), contentRealm.getProgress(),
                        ContentPointsRealmConverter.fromRealmListContentPoints(contentRealm.getContentPointsList()), UserPointsRealmConverter.fromRealmListUserPoints(contentRealm.getUserPointsList(), includeSynced),
                        arrPrerequisiteIds, contentRealm.isMandatory(),
                        contentRealm.getConsumablePortion(),
                        contentRealm.getConsumablePortionType(),
                        contentRealm.getDescription(),
                        contentRealm.getCheckpoint(),
                        contentRealm.getLastUpdate(),
                        contentRealm.getFinishDate(),
                        contentRealm.getMetadata());

            default:
                // Any other type string gives null, and fromRealmList adds that null to its output
                // as an element.
                return null;
        }
    }

    /**
     * Converts each item with toRealm in input order. A null input gives an empty RealmList rather
     * than null, so setContentList always receives a list. Items must be non-null because toRealm
     * reads them at once.
     */
    public static RealmList<ContentRealm> toRealmList(List<Content> arrIn) {
        RealmList<ContentRealm> arrOut = new RealmList<>();
        if (arrIn != null) {
            for (Content item : arrIn) {
                arrOut.add(toRealm(item));
            }
        }
        return arrOut;
    }

    /**
     * Shorthand that keeps every item, synced or not.
     */
    public static <T extends Content> List<T> fromRealmList(List<ContentRealm> arrIn) {
        return fromRealmList(arrIn, true);
    }

    /**
     * Returns a new ArrayList, and a null input gives an empty list. Each kept item goes through
     * fromRealm with the same flag, so its children are filtered by the same rule.
     */
    public static <T extends Content> List<T> fromRealmList(List<ContentRealm> arrIn, boolean includeSynced) {
        List<T> arrOut = new ArrayList<>();
        if (arrIn != null) {
            for (ContentRealm item : arrIn) {
                // Without includeSynced only items not yet synced are returned
                if(includeSynced == false && item.isSynced()) {
                    // A skipped item drops its whole subtree, since its children are never
                    // visited. Because toRealm always sets synced, records it wrote are dropped
                    // here unless their flag is cleared elsewhere. For example, three children
                    // flagged true, false and true yield a list of one.
                    continue;
                }
                arrOut.add(fromRealm(item, includeSynced));
            }
        }
        return arrOut;
    }
}
