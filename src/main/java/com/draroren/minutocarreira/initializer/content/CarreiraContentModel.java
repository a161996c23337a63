/*
 * Stores and queries app content in Realm as CarreiraContentRealm rows, converting them to and
 * from Content objects with CarreiraContentRealmConverter. Writes run in transactions on the
 * instance opened in the constructor. Several of them flag the changed row as unsynced, so
 * getContentsToSync can collect it later and setSynced can clear the flags afterwards. Nested
 * content is handled through ContentGroup children, for deletion, parent lookup and flattening.
 * Most methods print errors and return null or false, or do nothing, instead of throwing.
 */
package com.draroren.minutocarreira.initializer.content;

import android.os.Handler;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.base.BaseAttempts;
import com.draroren.content.base.database.IntRealm;
import com.draroren.content.base.interfaces.ContentInterface;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.values.CONTENT_STATUS;
import com.draroren.contentheader.model.ContentHeader;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contextcontents.model.ContentAttemptsRealm;
import com.draroren.contextcontents.model.ContentPointsRealm;
import com.draroren.contextcontents.model.ContentRealm;
import com.draroren.contextcontents.model.ContentResponsesRealm;
import com.draroren.contextcontents.model.UserPointsRealm;
import com.draroren.contextcontents.model.converter.ContentAttemptsRealmConverter;
import com.draroren.contextcontents.model.converter.UserPointsConverter;
import com.draroren.epublib.model.AnnotationManager;
import com.draroren.epublib.model.BookDataManager;
import com.draroren.epublib.model.MarkManager;
import com.draroren.epublib.reader.ReaderUtil;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class CarreiraContentModel implements ContentInterface {

    /**
     * Taken once in the constructor and used by every query and write except clearDatabase. Realm
     * instances are tied to the thread that opened them, so the model should stay on that thread.
     */
    private Realm realm;

    public CarreiraContentModel() {
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void setContents(final List contentList) {
        if (contentList == null) return;
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    List<Content> oldList = getContents();
                    if (oldList != null && !oldList.isEmpty()) {
                        for (Content oldItem : oldList) {
                            // Example: with stored [A, B] and new [B, C], A is deleted with
                            // deleteAll true. B is deleted with deleteAll false, written from the
                            // new list and dropped from it. Only C is left for the insert below.
                            boolean toUpdate = contentList.contains(oldItem);

                            deleteContent(oldItem, !toUpdate);

                            if (toUpdate) {
                                int index = contentList.indexOf(oldItem);
                                realm.copyToRealm(CarreiraContentRealmConverter.toRealm((Content) contentList.get(index)));
                                contentList.remove(oldItem);
                            }
                        }

                        // Only items with no stored counterpart remain at this point.
                        if (contentList != null && !contentList.isEmpty()) {
                            realm.copyToRealmOrUpdate(CarreiraContentRealmConverter.toRealmList(contentList));
                        }

                    } else {
                        realm.copyToRealmOrUpdate(CarreiraContentRealmConverter.toRealmList(contentList));
                    }
                }
            });
        } catch (Exception ex) {
            // Realm cancels the whole transaction when execute throws, so a failure here leaves
            // the stored rows as they were.
            ex.printStackTrace();
        }
    }

    /**
     * Shared lookup for getContentById and getContentByTaskId. The column name must match a field
     * of CarreiraContentRealm, or the query throws and null is returned.
     */
    public Content getContent(String column, int value) {
        try {
            CarreiraContentRealm realmItem = realm.where(CarreiraContentRealm.class).equalTo(column, value).findFirst();
            return CarreiraContentRealmConverter.fromRealm(realmItem);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public Content getContentById(int id) {
        return getContent("id", id);
    }

    @Override
    public Content getContentByTaskId(int id) {
        return getContent("taskId", id);
    }

    /**
     * Returns only TASK, PERIODICAL and NOTIFICATION rows, sorted by order. setContents uses this
     * same set as its stored list, so rows of other types are never replaced or deleted there.
     */
    public List<Content> getContents() {
        try {
            RealmResults<CarreiraContentRealm> realmList = realm.where(CarreiraContentRealm.class)
                    .in("type", new String[]{
                            "TASK", "PERIODICAL"
                    })
                    .or()
                    .equalTo("type", "NOTIFICATION")
                    .findAll().sort("order");
            return CarreiraContentRealmConverter.fromRealmList(realmList);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public List<Content> getContentsToSync() {
        try {
            RealmResults<CarreiraContentRealm> realmList = realm.where(CarreiraContentRealm.class)
                    .equalTo("synced", false).findAll().sort("order");
            return CarreiraContentRealmConverter.fromRealmList(realmList, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public List<Content> getContentsFromSection(int section) {
        try {
            RealmResults<CarreiraContentRealm> realmList = realm.where(CarreiraContentRealm.class)
                    .equalTo("sectionList.value", section)
                    .findAll();
            return CarreiraContentRealmConverter.fromRealmList(realmList);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public List<Content> getContentsFromCategory(int category) {
        try {
            RealmResults<CarreiraContentRealm> realmList = realm.where(CarreiraContentRealm.class)
                    .equalTo("category.value", category)
                    .findAll();
            return CarreiraContentRealmConverter.fromRealmList(realmList);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public Content getContentTaskByContentId(int idContent) {
        try {
            CarreiraContentRealm realmItem = realm.where(CarreiraContentRealm.class)
                    .equalTo("contentList.id", idContent)
                    .findFirst();
            Content task = CarreiraContentRealmConverter.fromRealm(realmItem);
            if (task == null) return null;
            return task.getType().equals("TASK") ? task : getContentTaskByContentId(task.getId());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public Observable<Content> getContentObservable(int id) {
        // The value is emitted later, on the calling thread's Looper, through a PublishSubject. A
        // PublishSubject does not replay values, so callers must subscribe before control returns
        // to that Looper or they miss the value. new Handler() also requires the calling thread to
        // have a Looper.
        final PublishSubject<Content> subject = PublishSubject.create();
        try {
            final CarreiraContentRealm contentResult = realm.where(CarreiraContentRealm.class).equalTo("id", id).findFirst();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(CarreiraContentRealmConverter.fromRealm(contentResult));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

            subject.onError(null);
        }
        return subject;
    }

    /**
     * Emits, with the same deferred handoff as getContentObservable, all descendants of the group
     * with this id in one flat list. If the row is missing or is not a ContentGroup, the lookup or
     * cast throws and the error branch runs instead.
     */
    public Observable<List<Content>> getContentsObservableFlatten(int id) {
        final PublishSubject<List<Content>> subject = PublishSubject.create();
        try{
            CarreiraContentRealm realmItem = realm.where(CarreiraContentRealm.class).equalTo("id", id).findFirst();
            Content carreiraContent = CarreiraContentRealmConverter.fromRealm(realmItem);
            final List<Content> contentList= ((ContentGroup)carreiraContent).getContentList();

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(getFlattenList(contentList));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

            subject.onError(null);
        }
        return subject;
    }

    private List<Content> getFlattenList(List<Content> contentList){
        List<Content> list = new LinkedList<>();
        toFlattenList(contentList, list);
        return list;
    }

    /**
     * Depth-first, with each parent before its children. For example, [G, c], where G holds [a,
     * b], gives [G, a, b, c].
     */
    private void toFlattenList(List<Content> contentList, List<Content> list){
        if( contentList == null ) return;
        for( Content item : contentList){
            list.add(item);
            if( item instanceof ContentGroup)
                toFlattenList(((ContentGroup) item).getContentList(), list );
        }
    }

    /**
     * With no status filter, every item is kept.
     */
    public <T extends ContentTask> List<T> toSectionsList(List<? extends ContentTask> list) {
        return toSectionsList(list, null);
    }

    /**
     * Inserts a ContentHeader before each run of consecutive items that share a status, giving
     * that status and the run length. Items are not sorted first, so a status that appears in two
     * separate runs gets two headers. When options is given, items whose status is not in it are
     * skipped. A null or empty list returns null.
     */
    public <T extends ContentTask> List<T> toSectionsList(List<? extends ContentTask> list, List<CONTENT_STATUS> options) {
        if (list != null && !list.isEmpty()) {

            List<T> sectionList = new LinkedList<>();

            //Percorrendo os itens do geral do conteúdo do app
            CONTENT_STATUS currentItemStatus = null;
            int itemsCount = 0;
            for (int i = 0; i < list.size(); i++) {
                //Verificando se o item refere-se ao filtro atual
                if (options != null && !options.contains(list.get(i).getStatus())) continue;

                //Definindo o primeiro status "atual", durante o primeiro passo
                if (currentItemStatus == null) {
                    currentItemStatus = list.get(i).getStatus();
                }

                //Adicionando o item atual da lista
                sectionList.add((T) list.get(i));

                // Trace for statuses [A, A, B]. After the third item is added, the list is [a0,
                // a1, b2] and itemsCount is 2. The header goes to index 3 - 1 - 2 = 0, giving
                // [H(A,2), a0, a1, b2], and the new run starts with a count of 1.
                if (list.get(i).getStatus().equals(currentItemStatus)) {
                    //Caso 'happy path', ou seja, mesmo status, incremente a quantidade de itens do controle
                    itemsCount++;

                } else {
                    //Caso o status tenha alterado, insira um item do tipo 'Header', atribuindo as informações do status do item anterior
                    sectionList.add(sectionList.size() - 1 - itemsCount, (T) new ContentHeader(currentItemStatus, itemsCount));

                    //E defina o novo status 'atual'
                    currentItemStatus = list.get(i).getStatus();
                    itemsCount = 1;
                }
            }

            //Finalmente, insira o ultimo header, referente ao ultimo status (fim do laço 'for')
            if (itemsCount > 0) sectionList.add(sectionList.size() - itemsCount,
                    (T) new ContentHeader(currentItemStatus, itemsCount));

            return sectionList;
        }
        return null;
    }

    @Override
    public boolean deleteContent(Content content, boolean deleteAll) {
        if (content == null) return false;
        try {
            //Delete from disk in case it is downloadable
            if (content instanceof ContentDownloadable
                    && !content.getType().equals("VIDEO")
                    && !content.getType().equals("AUDIO")) {

                ContextInfo.getInstance().getFileManager().deleteContent(content.getId(),
                        deleteAll ? null : ((ContentDownloadable) content).getFilename());

            }
            //Delete from Realm data source
            realm.where(CarreiraContentRealm.class).equalTo("id", content.getId()).findFirst().deleteFromRealm();

            //Case it has 'subcontents' call recursively
            if (content instanceof ContentGroup && ((ContentGroup) content).getContentList() != null) {

                for (Content child : ((ContentGroup) content).getContentList()) {
                    deleteContent(child, deleteAll);
                }
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public void updateProgress(final int contentId, final int progress, final List pointsList) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CarreiraContentRealm realmContent = realm.where(CarreiraContentRealm.class)
                            .equalTo("id", contentId)
                            .findFirst();
                    if (realmContent != null) {
                        updateProgress(realmContent, progress);

                        if (pointsList != null) {
                            RealmList<UserPointsRealm> userPoints = UserPointsConverter.fromPointsList(pointsList);
                            RealmList<UserPointsRealm> realmList = new RealmList<>();
                            // Each point is marked unsynced before copyToRealm, so the stored copy
                            // carries that flag. The new list replaces the old one rather than
                            // adding to it.
                            for( UserPointsRealm up : userPoints ){
                                up.setSynced(false);
                                realmList.add(realm.copyToRealm(up));
                            }
                            realmContent.setUserPointsList(realmList);

                        }
                        realmContent.setSynced(false);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateStatus(final int contentId, final int progress) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CarreiraContentRealm realmContent = realm.where(CarreiraContentRealm.class)
                            .equalTo("id", contentId)
                            .findFirst();
                    if (realmContent != null) {
                        updateProgress(realmContent, progress);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateCheckpoint(final int contentId, final int checkpoint, final long lastUpdate) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CarreiraContentRealm realmContent = realm.where(CarreiraContentRealm.class)
                            .equalTo("id", contentId)
                            .findFirst();
                    if (realmContent != null) {
                        updateCheckpoint(realmContent, checkpoint, lastUpdate);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateLastUpdate(final int contentId, final long lastUpdate) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CarreiraContentRealm realmContent = realm.where(CarreiraContentRealm.class)
                            .equalTo("id", contentId)
                            .findFirst();
                    if (realmContent != null) {
                        updateLastUpdate(realmContent, lastUpdate);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both this helper and updateCheckpoint flag the row unsynced. The progress helper below does
     * not, so each of its callers decides that itself.
     */
    private void updateLastUpdate(CarreiraContentRealm content, long lastUpdate) {
        content.setLastUpdate(lastUpdate);
        content.setSynced(false);
    }

    /**
     * Status follows progress: exactly 100 gives DONE, and any other value, including one above
     * 100, gives IN_PROGRESS. The status is stored as the enum's ordinal.
     */
    private void updateProgress(CarreiraContentRealm content, int progress) {
        content.setProgress(progress);
        if (progress == 100) {
            content.setStatus(CONTENT_STATUS.DONE.ordinal());
        } else {
            content.setStatus(CONTENT_STATUS.IN_PROGRESS.ordinal());
        }
    }

    private void updateCheckpoint(CarreiraContentRealm content, int checkpoint, long lastUpdate) {
        content.setCheckpoint(checkpoint);
        content.setLastUpdate(lastUpdate);
        content.setSynced(false);
    }

    @Override
    public void setSynced() {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    //Recupera todos os conteúdos com status não sincronizado
                    RealmResults<CarreiraContentRealm> realmResults = realm.where(CarreiraContentRealm.class)
                            .equalTo("synced", false)
                            .findAll();
                    if (realmResults != null) {
                        for (CarreiraContentRealm content : realmResults) {
                            if (content.getContentAttemptsList() != null) {
                                for (ContentAttemptsRealm item : content.getContentAttemptsList()) {
                                    item.setSynced(true);
                                }
                            }
                            if (content.getUserPointsList() != null) {
                                for (UserPointsRealm item : content.getUserPointsList()) {
                                    item.setSynced(true);
                                }
                            }
                            content.setSynced(true);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateAttempts(final int contentId, final BaseAttempts contentAttempt) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CarreiraContentRealm realmContent = realm.where(CarreiraContentRealm.class)
                            .equalTo("id", contentId)
                            .findFirst();
                    if (realmContent != null) {
                        //Convertendo o RealmList attempts
                        List<ContentAttempts> attemptsList = ContentAttemptsRealmConverter.fromRealmListContentAttempts(realmContent.getContentAttemptsList());
                        if (attemptsList == null) attemptsList = new ArrayList<>();
                        //Removendo attempt anterior (caso exista)
                        int removedIndex = attemptsList.indexOf(contentAttempt);
                        if (removedIndex >= 0) {
                            attemptsList.remove(removedIndex);
                        }

                        attemptsList.add((ContentAttempts) contentAttempt);

                        //Convertendo novo RealmList
                        RealmList<ContentAttemptsRealm> realmListAttempts =
                                ContentAttemptsRealmConverter.toRealmListContentAttempts(attemptsList);

                        RealmList<ContentAttemptsRealm> realmList = new RealmList<>();
                        ContentAttemptsRealm attemptRealm;
                        for (int i = 0; i < realmListAttempts.size(); i++) {

                            if (realmListAttempts.get(i).getAttemptDate() != null &&
                                    realmListAttempts.get(i).getAttemptDate().equals(((ContentAttempts) contentAttempt).getAttemptDate())) {
                                realmListAttempts.get(i).setSynced(false);
                            } else {
                                // Once an earlier attempt was removed, later indexes in the new
                                // list are shifted by one to read the old list.
                                int oldIndex = (removedIndex >= 0 && i >= removedIndex) ? i + 1 : i;
                                realmListAttempts.get(i).setSynced(realmContent.getContentAttemptsList().get(oldIndex).isSynced());
                            }
                            attemptRealm = realm.copyToRealm(realmListAttempts.get(i));
                            realmList.add(attemptRealm);
                        }


                        realmContent.setContentAttemptsList(realmList);
                        realmContent.setSynced(false);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setAllExpired(final Date today) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<CarreiraContentRealm> realmResults = realm.where(CarreiraContentRealm.class)
                            .notEqualTo("status", 4)
                            .isNotEmpty("sectionList")
                            .lessThan("expirationDate", today)
                            .findAll();
                    if (realmResults != null) {
                        for (CarreiraContentRealm content : realmResults) {
                            content.setStatus(CONTENT_STATUS.EXPIRED.ordinal());
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void checkForExpiredContents() {
        // Uses the current moment as the cutoff.
        setAllExpired(new Date());
    }

    @Override
    public void clearDatabase() {
        //CONTEXT CONTENTS -----------------------------------------
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(ContentAttemptsRealm.class);
        realm.delete(ContentPointsRealm.class);
        realm.delete(ContentRealm.class);
        realm.delete(CarreiraContentRealm.class);
        realm.delete(ContentResponsesRealm.class);
        realm.delete(IntRealm.class);
        realm.delete(UserPointsRealm.class);
        realm.commitTransaction();
        realm.close();

        //ANNOTATIONS -----------------------------------------
        try {
            new AnnotationManager().clearDatabase();
        } catch (NoClassDefFoundError ex) {
            //Library is not imported
        }

        //MARKERS -----------------------------------------
        try {
            new MarkManager().clearDatabase();
        } catch (NoClassDefFoundError ex) {
            //Library is not imported
        }

        //BOOKDATA -----------------------------------------
        try {
            // The data clear and the four reader resets share one catch, so a missing class stops
            // every step after it in this block.
            new BookDataManager().clearDatabase();

            //Resetando preferences do leitor
            ReaderUtil.setReaderMode(ContextInfo.getInstance().getContext(),
                    ContextInfo.getInstance().getContext().getResources().
                            getInteger(ReaderUtil.DEFAULT_READER_MODE_TAG));
            ReaderUtil.setTextSize(ContextInfo.getInstance().getContext(),
                    ContextInfo.getInstance().getContext().getResources().
                            getInteger(ReaderUtil.DEFAULT_TEXT_SIZE_TAG));
            ReaderUtil.setLineHeight(ContextInfo.getInstance().getContext(),
                    ContextInfo.getInstance().getContext().getResources().
                            getInteger(ReaderUtil.DEFAULT_LINE_HEIGHT_TAG));
            ReaderUtil.setMargin(ContextInfo.getInstance().getContext(),
                    ContextInfo.getInstance().getContext().getResources().
                            getInteger(ReaderUtil.DEFAULT_MARGIN_TAG));
        } catch (NoClassDefFoundError ex) {
            //Library is not imported
        }
    }

    /**
     * Returns the same instance the model writes through, not a newly opened one.
     */
    public Realm getRealm() {
        return realm;
    }

    @Override
    public void updateSpineProgress(final int contentId, final int spineIndex, final float spineProgress) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CarreiraContentRealm realmContent = realm.where(CarreiraContentRealm.class)
                            .equalTo("id", contentId)
                            .findFirst();
                    if (realmContent != null) {
                        realmContent.setSpineIndex(spineIndex);
                        realmContent.setSpineProgress(spineProgress);
                        realmContent.setSynced(false);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateFinishDate(final int contentId, final Date finishDate) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CarreiraContentRealm realmContent = realm.where(CarreiraContentRealm.class)
                            .equalTo("id", contentId)
                            .findFirst();
                    if (realmContent != null) {
                        realmContent.setFinishDate(finishDate);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
