/*
 * Stores and queries content items in the default Realm database and implements ContentInterface
 * over it. Reads query ContentRealm rows and turn them into Content objects through
 * ContentRealmConverter. Most writes run inside executeTransaction and clear the row's synced
 * flag, so getContentsToSync returns the changed rows until setSynced marks them synced again. All
 * methods except clearDatabase share the single Realm instance opened by the constructor. Most
 * failures are caught and printed, and the method then returns null, returns false, or makes no
 * change.
 */
package com.draroren.contextcontents;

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
import com.draroren.contextcontents.model.converter.ContentRealmConverter;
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

public class ContentModel implements ContentInterface {
    /**
     * Opened once in the constructor and used by every method except clearDatabase. Realm
     * instances are confined to their thread, so this object must be used on the thread that
     * created it.
     */
    private Realm realm;

    public ContentModel(){
        this.realm = Realm.getDefaultInstance();
    }

    @Override
    public Content getContentById(int id) {
        // Delegates to getContent with the "id" field; returns null when no row matches or the
        // lookup throws.
        return getContent("id", id);
    }

    @Override
    public Content getContentByTaskId(int taskId) {
        return getContent("taskId", taskId);
    }

    /**
     * Replaces the stored top-level contents with contentList inside one transaction. If anything
     * throws, Realm cancels the transaction and the error is only printed. A null list returns at
     * once and changes nothing.
     */
    @Override
    public void setContents(List contentList) {
        if(contentList == null){
            return;
        }
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Only TASK and NOTIFICATION rows are reconciled here. Rows of other types are
                    // removed only through the recursive deleteContent of a stored group.
                    List<Content> contents = getContents();
                    boolean contain;
                    if (contents != null && !contents.isEmpty()) {
                        for (Content content : contents) {
                            // Matching uses Content.equals. A stored item that is absent from the
                            // new list is deleted with deleteFile true; one that is present is
                            // deleted with deleteFile false and then re-inserted.
                            contain = contentList.contains(content);
                            deleteContent(content, !contain);
                            if (contain) {
                                // Plain copyToRealm is enough because the row with this id was
                                // deleted just above. The incoming copy is taken from contentList,
                                // not the stored one.
                                realm.copyToRealm(ContentRealmConverter.toRealm((Content) contentList.get(contentList.indexOf(content))));
                                // Removing the matched item mutates the caller's list, so the bulk
                                // copy below inserts only items that were not stored before.
                                contentList.remove(content);
                            }
                        }
                        if (contentList != null && !contentList.isEmpty()) {
                            realm.copyToRealmOrUpdate(ContentRealmConverter.toRealmList(contentList));
                        }
                    } else {
                        realm.copyToRealmOrUpdate(ContentRealmConverter.toRealmList(contentList));
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose integer field equals value, converted to Content. findFirst
     * yields null when there is no match, and an exception also gives null.
     */
    public Content getContent(String field, int value) {
        try {
            return ContentRealmConverter.fromRealm(this.realm.where(ContentRealm.class)
                    .equalTo(field, value)
                    .findFirst());
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Only TASK and NOTIFICATION rows, sorted ascending by "order". This is the set that
     * setContents reconciles against.
     */
    public List<Content> getContents() {
        try {
            return ContentRealmConverter.fromRealmList(this.realm.where(ContentRealm.class)
                    .equalTo("type", "TASK")
                    .or()
                    .equalTo("type", "NOTIFICATION")
                    .findAll()
                    .sort("order"));
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<Content> getContentsToSync() {
        try {
            return ContentRealmConverter.fromRealmList(this.realm.where(ContentRealm.class)
                    .equalTo("synced", false)
                    .findAll()
                    .sort("order"),false);
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<Content> getContentsFromSection(int sectionId) {
        try {
            return ContentRealmConverter.fromRealmList(this.realm.where(ContentRealm.class)
                    .equalTo("sectionList.value", sectionId)
                    .findAll());
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getContentsFromSection, but matches on the category's value. The result is not
     * sorted.
     */
    public List<Content> getContentsFromCategory(int categoryId) {
        try {
            return ContentRealmConverter.fromRealmList(this.realm.where(ContentRealm.class)
                    .equalTo("category.value", categoryId)
                    .findAll());
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Content getContentTaskByContentId(int contentId) {
        try {
            Content content = ContentRealmConverter.fromRealm(realm.where(ContentRealm.class)
                    .equalTo("contentList.id", contentId)
                    .findFirst());
            if(content == null) {
                return null;
            }
            else{
                if(content.getType().equals("TASK")){
                    return content;
                }else{
                    return getContentTaskByContentId(content.getId());
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Observable<Content> getContentObservable(final int contentId) {
        final PublishSubject<Content> subject = PublishSubject.create();
        try {
            final ContentRealm contentResult =  this.realm.where(ContentRealm.class)
                    .equalTo("id", contentId)
                    .findFirst();

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(ContentRealmConverter.fromRealm(contentResult));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            subject.onError(null);
        }
        return subject;
    }

    /**
     * Loads the row by id and casts it to ContentGroup. A row that is not a group throws here and
     * takes the onError path. Its children are flattened and emitted in a post, as in
     * getContentObservable.
     */
    public Observable<List<Content>> getContentsObservableFlatten(final int contentId) {
        final PublishSubject<List<Content>> subject = PublishSubject.create();
        try {
            final List<Content> contentList = ((ContentGroup)ContentRealmConverter.fromRealm(this.realm.where(ContentRealm.class)
                    .equalTo("id", contentId)
                    .findFirst())).getContentList();

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(getFlattenList(contentList));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            subject.onError(null);
        }
        return subject;
    }

    /**
     * Returns a new list built by toFlattenList, so the group's own child list is left unchanged.
     */
    private List<Content> getFlattenList(List<Content> contentList){
        List<Content> list = new LinkedList<>();
        toFlattenList(contentList, list);
        return list;
    }

    /**
     * Depth-first, pre-order walk in which groups appear before their children and are kept in the
     * result. For example, [A, G(B, C), D] becomes [A, G, B, C, D]. A null child list is skipped.
     */
    private void toFlattenList(List<Content> contentList, List<Content> unwrappedContentList){
        if(contentList == null){
            return;
        }

        for(Content content : contentList){
            unwrappedContentList.add(content);
            if(content instanceof ContentGroup) {
                toFlattenList(((ContentGroup)content).getContentList(), unwrappedContentList);
            }
        }
    }

    public <T extends ContentTask> List<T> toSectionsList(List<? extends ContentTask> list) {
        return toSectionsList(list, null);
    }

    /**
     * Inserts a ContentHeader before each run of consecutive items that share a status, holding
     * that run's length. Equal statuses must already be adjacent, or a status gets more than one
     * header. A null or empty list gives null. A filter that drops every item gives an empty list.
     * The unchecked cast mixes headers with tasks in one List<T>.
     */
    public <T extends ContentTask> List<T> toSectionsList(List<? extends ContentTask> list, List<CONTENT_STATUS> status_filter) {
        if(list == null || list.isEmpty()){
            return null;
        }
        List<ContentTask> tasklist = new LinkedList<>();
        int count = 0;
        CONTENT_STATUS current_status = null;

        for (int i = 0; i < list.size(); i++) {
            // With a filter, only items whose status is in it are counted and copied.
            if(status_filter == null || status_filter.contains(list.get(i).getStatus())) {
                if (current_status == null) {
                    current_status = list.get(i).getStatus();
                }

                tasklist.add(list.get(i));
                if (((ContentTask) list.get(i)).getStatus().equals(current_status)) {
                    count++;
                }else {

                    // The item with the new status was already appended, so the finished run ends
                    // one before the tail. For statuses [X, X, Y], at Y the list has size 3 and
                    // count is 2, so the header (X, 2) goes to index 3 - 1 - 2 = 0.
                    tasklist.add(tasklist.size() - 1 - count, new ContentHeader(current_status, count));
                    current_status = list.get(i).getStatus();
                    count = 1;
                }
            }
        }

        // Closes the last run; continuing the example, (Y, 1) is inserted at 4 - 1 = 3, giving
        // [H(X,2), X, X, H(Y,1), Y]. current_status stays null only if no item passed the filter.
        if (current_status != null)
            tasklist.add(tasklist.size() - count, new ContentHeader(current_status, count));

        return (List<T>) tasklist;
    }

    @Override
    public boolean deleteContent(Content content, boolean deleteFile) {
        if(content == null) {
            return false;
        }
        try {
            // Only downloadable items other than VIDEO and AUDIO go to the file manager. It gets a
            // null filename when deleteFile is true, and the item's filename otherwise.
            if(content instanceof ContentDownloadable && !content.getType().equals("VIDEO") && !content.getType().equals("AUDIO")) {
                ContextInfo.getInstance().getFileManager().deleteContent(content.getId(), deleteFile ? null : ((ContentDownloadable) content).getFilename());
            }

            this.realm.where(ContentRealm.class)
                    .equalTo("id", content.getId())
                    .findFirst()
                    .deleteFromRealm();

            // The recursion reads children from the in-memory Content, which stays usable after
            // the parent row is deleted.
            if(content instanceof ContentGroup && ((ContentGroup) content).getContentList() != null){
                for(Content inner_content : ((ContentGroup) content).getContentList()){
                    deleteContent(inner_content, deleteFile);
                }
            }

            return true;
        } catch (Exception e){
            e.printStackTrace();

            return false;
        }
    }

    @Override
    public void updateProgress(final int contentId, final int progress, final List pointsList) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContentRealm contentRealm = realm.where(ContentRealm.class).equalTo("id", contentId).findFirst();

                    if(contentRealm != null){
                        updateProgress(contentRealm, progress);

                        if(pointsList != null) {
                            RealmList<UserPointsRealm> userPointsRealms = UserPointsConverter.fromPointsList(pointsList);
                            RealmList<UserPointsRealm> originalRealms = new RealmList<>();
                            for (UserPointsRealm userPointsRealm : userPointsRealms) {
                                userPointsRealm.setSynced(false);
                                // The managed copies returned by copyToRealm are the ones linked
                                // to the managed content row.
                                originalRealms.add(realm.copyToRealm(userPointsRealm));
                            }
                            contentRealm.setUserPointsList(originalRealms);
                        }

                        contentRealm.setSynced(false);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void updateStatus(final int contentId, final int progress) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContentRealm contentRealm = realm.where(ContentRealm.class).equalTo("id", contentId).findFirst();

                    if(contentRealm != null){
                        updateProgress(contentRealm, progress);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void updateCheckpoint(final int contentId, final int checkpoint, final long lastUpdate) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContentRealm contentRealm = realm.where(ContentRealm.class).equalTo("id", contentId).findFirst();

                    if(contentRealm != null){
                        updateCheckpoint(contentRealm, checkpoint, lastUpdate);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void updateLastUpdate(final int contentId, final long lastUpdate) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContentRealm contentRealm = realm.where(ContentRealm.class).equalTo("id", contentId).findFirst();
                    if(contentRealm != null){
                        updateLastUpdate(contentRealm, lastUpdate);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateLastUpdate(ContentRealm contentRealm, long lastUpdate){
        contentRealm.setLastUpdate(lastUpdate);
        contentRealm.setSynced(false);
    }

    /**
     * A progress of exactly 100 gives DONE; any other value, including 0 or values above 100,
     * gives IN_PROGRESS. The status is stored as the enum's ordinal, so reordering CONTENT_STATUS
     * changes what stored rows mean. The caller must already be in a transaction.
     */
    private void updateProgress(ContentRealm contentRealm, int progress){
        contentRealm.setProgress(progress);
        if (progress == 100) {
            contentRealm.setStatus(CONTENT_STATUS.DONE.ordinal());
        } else {
            contentRealm.setStatus(CONTENT_STATUS.IN_PROGRESS.ordinal());
        }
    }

    /**
     * The caller must already be in a transaction. Used only by updateCheckpoint.
     */
    private void updateCheckpoint(ContentRealm contentRealm, int checkpoint, long lastUpdate){
        contentRealm.setCheckpoint(checkpoint);
        contentRealm.setLastUpdate(lastUpdate);
        contentRealm.setSynced(false);
    }

    @Override
    public void setSynced() {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<ContentRealm> contentRealmList = realm.where(ContentRealm.class)
                            .equalTo("synced", false)
                            .findAll();

                    if(contentRealmList != null){
                        for(ContentRealm contentRealm : contentRealmList){
                            if(contentRealm.getContentAttemptsList() != null) {
                                for (ContentAttemptsRealm contentAttemptsRealm : contentRealm.getContentAttemptsList()) {
                                    contentAttemptsRealm.setSynced(true);
                                }
                            }
                            if(contentRealm.getUserPointsList() != null) {
                                for (UserPointsRealm userPointsRealm : contentRealm.getUserPointsList()) {
                                    userPointsRealm.setSynced(true);
                                }
                            }
                            contentRealm.setSynced(true);
                        }
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void updateAttempts(final int contentId, final BaseAttempts contentAttempt) {

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContentRealm content = realm.where(ContentRealm.class)
                            .equalTo("id", contentId)
                            .findFirst();
                    if(content != null) {
                        List<ContentAttempts> attemptList = ContentAttemptsRealmConverter.fromRealmListContentAttempts(content.getContentAttemptsList());

                        // The converter's null result is treated as an empty list, so the first
                        // attempt is simply appended.
                        if (attemptList == null)
                            attemptList = new ArrayList<>();

                        if (attemptList.contains(contentAttempt))
                            attemptList.set(attemptList.indexOf(contentAttempt), (ContentAttempts) contentAttempt);
                        else
                            attemptList.add((ContentAttempts) contentAttempt);
                        RealmList<ContentAttemptsRealm> contentAttemptsRealms = ContentAttemptsRealmConverter.toRealmListContentAttempts(attemptList);
                        RealmList<ContentAttemptsRealm> originalRealms = new RealmList<>();
                        for (int i = 0; i < contentAttemptsRealms.size(); i++) {
                            // Only the entry whose attemptDate equals the given attempt's date is
                            // flagged for sync. Entries with a null date take the else branch.
                            if (contentAttemptsRealms.get(i).getAttemptDate() != null && contentAttemptsRealms.get(i).getAttemptDate().equals(((ContentAttempts) contentAttempt).getAttemptDate())) {
                                contentAttemptsRealms.get(i).setSynced(false);
                            } else {
                                // Other attempts keep the synced flag found at the same index in
                                // the old stored list. This depends on the converters keeping
                                // order, on a replaced entry keeping its index, and on an added
                                // entry being at the end.
                                contentAttemptsRealms.get(i).setSynced(content.getContentAttemptsList().get(i).isSynced());
                            }

                            originalRealms.add(realm.copyToRealm(contentAttemptsRealms.get(i)));
                        }
                        // The content now links the freshly copied managed attempts built above.
                        content.setContentAttemptsList(originalRealms);

                        content.setSynced(false);
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setAllExpired(final Date currentDate) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<ContentRealm> contentRealmList = realm.where(ContentRealm.class)
                            .notEqualTo("status", 4)
                            .isNotEmpty("sectionList")
                            .lessThan("expirationDate", currentDate)
                            .findAll();
                    if(contentRealmList != null){
                        for(ContentRealm contentRealm : contentRealmList){
                            contentRealm.setStatus(CONTENT_STATUS.EXPIRED.ordinal());
                        }
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void checkForExpiredContents() {
        // Uses the device's current clock as the cutoff.
        setAllExpired(new Date());
    }

    @Override
    public void clearDatabase() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(ContentAttemptsRealm.class);
        realm.delete(ContentPointsRealm.class);
        realm.delete(ContentRealm.class);
        realm.delete(ContentResponsesRealm.class);
        realm.delete(IntRealm.class);
        realm.delete(UserPointsRealm.class);
        realm.commitTransaction();
        realm.close();

        try{
            // NoClassDefFoundError arises when a class present at compile time is missing at
            // runtime. Catching it lets clearing go on without these reader classes.
            new AnnotationManager().clearDatabase();
        } catch (NoClassDefFoundError ignored){}

        try{
            new MarkManager().clearDatabase();
        } catch (NoClassDefFoundError ignored){}

        // The reader settings reset shares this try block, so it runs only if BookDataManager
        // cleared without that error.
        try{
            new BookDataManager().clearDatabase();

            // Each setting is reset to the integer resource that the matching ReaderUtil tag
            // refers to.
            ReaderUtil.setReaderMode(ContextInfo.getInstance().getContext(), ContextInfo.getInstance().getContext().getResources().getInteger(ReaderUtil.DEFAULT_READER_MODE_TAG));
            ReaderUtil.setTextSize(ContextInfo.getInstance().getContext(), ContextInfo.getInstance().getContext().getResources().getInteger(ReaderUtil.DEFAULT_TEXT_SIZE_TAG));
            ReaderUtil.setLineHeight(ContextInfo.getInstance().getContext(), ContextInfo.getInstance().getContext().getResources().getInteger(ReaderUtil.DEFAULT_LINE_HEIGHT_TAG));
            ReaderUtil.setMargin(ContextInfo.getInstance().getContext(), ContextInfo.getInstance().getContext().getResources().getInteger(ReaderUtil.DEFAULT_MARGIN_TAG));
        } catch (NoClassDefFoundError ignored){}
    }

    /**
     * Exposes the shared instance, which has the same thread confinement as the field.
     */
    public Realm getRealm(){return realm;}

    @Override
    public void updateSpineProgress(final int contentId, final int spineIndex, final float spineProgress) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContentRealm contentRealm = realm.where(ContentRealm.class).equalTo("id", contentId).findFirst();

                    if(contentRealm != null) {
                        contentRealm.setSpineIndex(spineIndex);
                        contentRealm.setSpineProgress(spineProgress);
                        contentRealm.setSynced(false);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void updateFinishDate(final int contentId, final Date finishDate) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContentRealm contentRealm = realm.where(ContentRealm.class).equalTo("id", contentId).findFirst();

                    if(contentRealm != null) {
                        contentRealm.setFinishDate(finishDate);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
