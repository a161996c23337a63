/*
 * Defines a persisted content record for the Realm database: scalar fields, dates and lists of
 * related records, including child records of the same type. Each public getter or setter calls a
 * matching realmGet$ or realmSet$ method and never touches a field itself. On a plain instance
 * those methods just read or write the private fields. A RealmObjectProxy subclass can override
 * them, and then the same public calls go through its versions instead. The constructor is the
 * only place that checks for that proxy case.
 */
package com.draroren.contextcontents.model;

import com.draroren.content.base.database.IntRealm;

import io.realm.ContentRealmRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Holds every persisted attribute as a private field, and implements the proxy interface so that
 * all field access goes through the realmGet$ and realmSet$ pairs. A new instance made with the
 * constructor starts with zero numbers, false flags and null strings, dates and lists until a
 * setter runs.
 */
public class ContentRealm extends RealmObject implements ContentRealmRealmProxyInterface {
    /**
     * Numeric key read by getId and written by setId. Nothing in this class checks that it is
     * unique or non-zero, so a new instance holds 0 until set.
     */
    private int id;

    private String type;
    private String name;
    private String description;
    private String image;

    /**
     * List of IntRealm wrappers, and the same element type is used for sectionList and
     * prerequisites. It stays null on a new instance, so callers must allow for null before
     * iterating.
     */
    private RealmList<IntRealm> categoryList;

    private RealmList<IntRealm> sectionList;
    private int progress;


    /**
     * Refers to this same type, so one record can contain others and form a tree. Nothing here
     * stops a record from being added to its own list, so code that walks the tree must not assume
     * it ends.
     */
    private RealmList<ContentRealm> contentList;

    private RealmList<ContentPointsRealm> contentPointsList;
    private RealmList<UserPointsRealm> userPointsList;

    private RealmList<IntRealm> prerequisites;

    /**
     * Attempt records kept beside maxAttempts. This class does not compare the list's size with
     * that limit, so that rule, if needed, belongs to the caller.
     */
    private RealmList<ContentAttemptsRealm> contentAttemptsList;
    private int order;
    private int status;
    /**
     * Stored as mutable java.util.Date objects, so on a plain instance the getters hand back the
     * stored object itself. Changing that object changes this record's value without a setter
     * being called.
     */
    private Date createdAt;
    private Date assignDate;
    private Date expirationDate;
    /**
     * False on a new instance. It is only a stored flag, and no code here sets it automatically
     * when other fields change.
     */
    private boolean synced;
    private String filename;
    private int slideTime;
    private int maxAttempts;
    private String destination;
    private boolean mandatory;
    private int minScore;
    private boolean scoreMandatory;
    private int taskId;
    private int targetType;
    private int consumablePortion;
    private String consumablePortionType;
    private int spineIndex;
    /**
     * The only float field, while the other progress-like values are int. Code that compares it
     * with progress or checkpoint must convert between the types.
     */
    private float spineProgress;
    private int checkpoint;
    /**
     * Held as a long and not as a Date, unlike createdAt or finishDate. The class does not say
     * what unit it uses, so keep whatever convention its writers use.
     */
    private long lastUpdate;
    private boolean showSubtitle;
    private Date finishDate;
    private String metadata;

    /**
     * The instanceof test can only be true when a subclass of ContentRealm also implements
     * RealmObjectProxy. For a plain instance it is false, and the constructor leaves every field
     * at its Java default.
     */
    public ContentRealm() {
        // Managed proxies need their Realm context wired up on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Goes through realmGet$id instead of reading the field, so a proxy override of that method
     * decides the result. Reading the field directly here would skip the override.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    /**
     * On a plain instance this returns the stored list reference, not a copy. Adding to or
     * removing from the returned list changes this record's sectionList at once.
     */
    public RealmList<IntRealm> getSectionList() {
        return realmGet$sectionList();
    }

    /**
     * Stores the given reference, so later changes to the caller's list show through this object.
     * Passing null clears the list.
     */
    public void setSectionList(RealmList<IntRealm> sectionList) {
        realmSet$sectionList(sectionList);
    }

    public int getProgress() {
        return realmGet$progress();
    }

    public void setProgress(int progress) {
        realmSet$progress(progress);
    }

    /**
     * Returns the nested child records. A null result is possible on a new instance, which differs
     * from an empty list.
     */
    public RealmList<ContentRealm> getContentList() {
        return realmGet$contentList();
    }

    public void setContentList(RealmList<ContentRealm> contentList) {
        realmSet$contentList(contentList);
    }

    public int getOrder() {
        return realmGet$order();
    }

    public void setOrder(int order) {
        realmSet$order(order);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    /**
     * The setter is declared before its getter here, unlike the other pairs. The order does not
     * matter, and both still route through the realm$ methods.
     */
    public void setExpirationDate(Date expirationDate){
        realmSet$expirationDate(expirationDate);
    }

    public Date getExpirationDate(){
        return realmGet$expirationDate();
    }

    /**
     * Boolean fields use is-prefixed getters, while their realmGet$ and realmSet$ methods drop the
     * prefix. Add any new flag to both names in the same way.
     */
    public boolean isSynced() {
        return realmGet$synced();
    }

    public void setSynced(boolean synced) {
        realmSet$synced(synced);
    }

    public String getFilename() {
        return realmGet$filename();
    }

    public void setFilename(String filename) {
        realmSet$filename(filename);
    }

    public RealmList<ContentPointsRealm> getContentPointsList() {
        return realmGet$contentPointsList();
    }

    public void setContentPointsList(RealmList<ContentPointsRealm> contentPointsList) {
        realmSet$contentPointsList(contentPointsList);
    }

    public RealmList<UserPointsRealm> getUserPointsList() {
        return realmGet$userPointsList();
    }

    public void setUserPointsList(RealmList<UserPointsRealm> userPointsList) {
        realmSet$userPointsList(userPointsList);
    }

    /**
     * Four Date fields have getters: createdAt, assignDate, expirationDate and finishDate. Each
     * may be null until it is set, and no ordering between them is enforced.
     */
    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public Date getAssignDate() {
        return realmGet$assignDate();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setAssignDate(Date assignDate) {
        realmSet$assignDate(assignDate);
    }

    public int getSlideTime() {
        return realmGet$slideTime();
    }

    public void setSlideTime(int slideTime) {
        realmSet$slideTime(slideTime);
    }

    public RealmList<IntRealm> getPrerequisites() {
        return realmGet$prerequisites();
    }

    public void setPrerequisites(RealmList<IntRealm> prerequisites) {
        realmSet$prerequisites(prerequisites);
    }

    /**
     * The getter's generic type rests on an unchecked conversion from the raw RealmList that
     * realmGet$contentAttemptsList returns.
     */
    public RealmList<ContentAttemptsRealm> getContentAttemptsList() {
        return realmGet$contentAttemptsList();
    }

    public void setContentAttemptsList(RealmList<ContentAttemptsRealm> contentAttemptsList) {
        realmSet$contentAttemptsList(contentAttemptsList);
    }

    public int getMaxAttempts() {
        return realmGet$maxAttempts();
    }

    public void setMaxAttempts(int maxAttempts) {
        realmSet$maxAttempts(maxAttempts);
    }

    public int getMinScore() {
        return realmGet$minScore();
    }

    public void setMinScore(int minScore) {
        realmSet$minScore(minScore);
    }

    public boolean isScoreMandatory() {
        return realmGet$scoreMandatory();
    }

    public void setScoreMandatory(boolean scoreMandatory) {
        realmSet$scoreMandatory(scoreMandatory);
    }

    public int getTaskId() {
        return realmGet$taskId();
    }

    public void setTaskId(int taskId) {
        realmSet$taskId(taskId);
    }

    public int getTargetType() {
        return realmGet$targetType();
    }

    public void setTargetType(int targetType) {
        realmSet$targetType(targetType);
    }

    public String getDestination() {
        return realmGet$destination();
    }

    public void setDestination(String destination) {
        realmSet$destination(destination);
    }

    public boolean isMandatory() {
        return realmGet$mandatory();
    }

    public void setMandatory(boolean mandatory) {
        realmSet$mandatory(mandatory);
    }

    /**
     * categoryList is declared near the top but reached through a pair placed much lower down. Its
     * behaviour matches the other list accessors.
     */
    public RealmList<IntRealm> getCategoryList() {
        return realmGet$categoryList();
    }

    public void setCategoryList(RealmList<IntRealm> categoryList) {
        realmSet$categoryList(categoryList);
    }

    public int getConsumablePortion() {
        return realmGet$consumablePortion();
    }

    public void setConsumablePortion(int consumablePortion) {
        realmSet$consumablePortion(consumablePortion);
    }

    public String getConsumablePortionType() {
        return realmGet$consumablePortionType();
    }

    public void setConsumablePortionType(String consumablePortionType) {
        realmSet$consumablePortionType(consumablePortionType);
    }

    /**
     * spineIndex, spineProgress and checkpoint are kept as separate values. None of the setters
     * checks one against another or against a range.
     */
    public int getSpineIndex() {
        return realmGet$spineIndex();
    }

    public void setSpineIndex(int spineIndex) {
        realmSet$spineIndex(spineIndex);
    }

    public float getSpineProgress() {
        return realmGet$spineProgress();
    }

    public void setSpineProgress(float spineProgress) {
        realmSet$spineProgress(spineProgress);
    }

    public int getCheckpoint() {
        return realmGet$checkpoint();
    }

    public void setCheckpoint(int checkpoint) {
        realmSet$checkpoint(checkpoint);
    }

    public long getLastUpdate() {
        return realmGet$lastUpdate();
    }

    public void setLastUpdate(long lastUpdate) {
        realmSet$lastUpdate(lastUpdate);
    }

    public boolean isShowSubtitle() {
        return realmGet$showSubtitle();
    }

    public void setShowSubtitle(boolean showSubtitle) {
        realmSet$showSubtitle(showSubtitle);
    }

    public Date getFinishDate() {
        return realmGet$finishDate();
    }

    public void setFinishDate(Date finishDate) {
        realmSet$finishDate(finishDate);
    }

    /**
     * metadata is stored as an opaque String. This class neither parses nor validates its
     * contents.
     */
    public String getMetadata() {
        return realmGet$metadata();
    }

    public void setMetadata(String metadata) {
        realmSet$metadata(metadata);
    }

    /**
     * The realmGet$ methods from here on read the backing fields directly. They are the single
     * point that a proxy subclass overrides, which is why every public getter above delegates to
     * them.
     */
    @Override
    public Date realmGet$assignDate() {
        return assignDate;
    }

    @Override
    public RealmList realmGet$categoryList() {
        return categoryList;
    }

    @Override
    public int realmGet$checkpoint() {
        return checkpoint;
    }

    @Override
    public int realmGet$consumablePortion() {
        return consumablePortion;
    }

    @Override
    public String realmGet$consumablePortionType() {
        return consumablePortionType;
    }

    @Override
    public RealmList realmGet$contentAttemptsList() {
        return contentAttemptsList;
    }

    @Override
    public RealmList realmGet$contentList() {
        return contentList;
    }

    @Override
    public RealmList realmGet$contentPointsList() {
        return contentPointsList;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$destination() {
        return destination;
    }

    @Override
    public Date realmGet$expirationDate() {
        return expirationDate;
    }

    @Override
    public String realmGet$filename() {
        return filename;
    }

    @Override
    public Date realmGet$finishDate() {
        return finishDate;
    }

    /**
     * Plain read of the int field, with no null handling needed. The result is 0 when setId was
     * never called.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    /**
     * Returns the raw long with no conversion. getLastUpdate passes it on unchanged.
     */
    @Override
    public long realmGet$lastUpdate() {
        return lastUpdate;
    }

    @Override
    public boolean realmGet$mandatory() {
        return mandatory;
    }

    @Override
    public int realmGet$maxAttempts() {
        return maxAttempts;
    }

    @Override
    public String realmGet$metadata() {
        return metadata;
    }

    @Override
    public int realmGet$minScore() {
        return minScore;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public RealmList realmGet$prerequisites() {
        return prerequisites;
    }

    @Override
    public int realmGet$progress() {
        return progress;
    }

    @Override
    public boolean realmGet$scoreMandatory() {
        return scoreMandatory;
    }

    @Override
    public RealmList realmGet$sectionList() {
        return sectionList;
    }

    @Override
    public boolean realmGet$showSubtitle() {
        return showSubtitle;
    }

    @Override
    public int realmGet$slideTime() {
        return slideTime;
    }

    @Override
    public int realmGet$spineIndex() {
        return spineIndex;
    }

    @Override
    public float realmGet$spineProgress() {
        return spineProgress;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public boolean realmGet$synced() {
        return synced;
    }

    @Override
    public int realmGet$targetType() {
        return targetType;
    }

    @Override
    public int realmGet$taskId() {
        return taskId;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public RealmList realmGet$userPointsList() {
        return userPointsList;
    }

    /**
     * The realmSet$ methods from here on assign fields with no checks. Reference values, null
     * included, are stored as given, and numbers are kept even if negative or out of any expected
     * range.
     */
    @Override
    public void realmSet$assignDate(Date assignDate) {
        this.assignDate = assignDate;
    }

    /**
     * Takes a raw RealmList, so a list of any element type compiles here. A wrong element type
     * only fails later, when the list is read through the typed getter and cast.
     */
    @Override
    public void realmSet$categoryList(RealmList categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public void realmSet$checkpoint(int checkpoint) {
        this.checkpoint = checkpoint;
    }

    @Override
    public void realmSet$consumablePortion(int consumablePortion) {
        this.consumablePortion = consumablePortion;
    }

    @Override
    public void realmSet$consumablePortionType(String consumablePortionType) {
        this.consumablePortionType = consumablePortionType;
    }

    @Override
    public void realmSet$contentAttemptsList(RealmList contentAttemptsList) {
        this.contentAttemptsList = contentAttemptsList;
    }

    /**
     * Storing a list that holds this same object creates a cycle in the tree that nothing here
     * detects.
     */
    @Override
    public void realmSet$contentList(RealmList contentList) {
        this.contentList = contentList;
    }

    @Override
    public void realmSet$contentPointsList(RealmList contentPointsList) {
        this.contentPointsList = contentPointsList;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$destination(String destination) {
        this.destination = destination;
    }

    @Override
    public void realmSet$expirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public void realmSet$filename(String filename) {
        this.filename = filename;
    }

    @Override
    public void realmSet$finishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    /**
     * Assigns the key directly. Uniqueness across records is not checked at this level.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    /**
     * Stores the long unchanged, so a value that overflowed before reaching here is kept as it is.
     */
    @Override
    public void realmSet$lastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public void realmSet$mandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * A zero or negative limit is accepted. This class gives no special meaning to either value.
     */
    @Override
    public void realmSet$maxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void realmSet$metadata(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public void realmSet$minScore(int minScore) {
        this.minScore = minScore;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$prerequisites(RealmList prerequisites) {
        this.prerequisites = prerequisites;
    }

    @Override
    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    @Override
    public void realmSet$scoreMandatory(boolean scoreMandatory) {
        this.scoreMandatory = scoreMandatory;
    }

    @Override
    public void realmSet$sectionList(RealmList sectionList) {
        this.sectionList = sectionList;
    }

    @Override
    public void realmSet$showSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    @Override
    public void realmSet$slideTime(int slideTime) {
        this.slideTime = slideTime;
    }

    @Override
    public void realmSet$spineIndex(int spineIndex) {
        this.spineIndex = spineIndex;
    }

    /**
     * Accepts any float, including NaN or values outside 0 to 1, because no clamping is done.
     */
    @Override
    public void realmSet$spineProgress(float spineProgress) {
        this.spineProgress = spineProgress;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    /**
     * Only flips the stored flag. It does not reset or mark any other field.
     */
    @Override
    public void realmSet$synced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public void realmSet$targetType(int targetType) {
        this.targetType = targetType;
    }

    @Override
    public void realmSet$taskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    /**
     * Last of the raw list setters. Like the others, it replaces the reference instead of merging
     * with the existing list.
     */
    @Override
    public void realmSet$userPointsList(RealmList userPointsList) {
        this.userPointsList = userPointsList;
    }
}
