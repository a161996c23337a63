/*
 * Stores one content item for a local Realm database, along with its nested child items and its
 * lists of points, attempts, categories, sections and prerequisites. Each public getter and setter
 * forwards to a matching realmGet$ or realmSet$ method, and only those methods read or write the
 * private fields. The constructor links a managed instance to its Realm context before any
 * accessor runs. No value is checked or converted on the way in or out, so ranges and meanings are
 * left to callers.
 */
package com.draroren.minutocarreira.initializer.content;

import com.draroren.content.base.database.IntRealm;
import com.draroren.contextcontents.model.ContentAttemptsRealm;
import com.draroren.contextcontents.model.ContentPointsRealm;
import com.draroren.contextcontents.model.UserPointsRealm;

import io.realm.CarreiraContentRealmRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Extending RealmObject makes the class a Realm model, and implementing the proxy interface
 * requires the realmGet$ and realmSet$ pairs below, one pair for each persisted field.
 */
@SuppressWarnings({"DefaultFileTemplate", "unused", "FieldCanBeLocal", "WeakerAccess"})
public class CarreiraContentRealm extends RealmObject implements CarreiraContentRealmRealmProxyInterface {

    // Each private field is a persisted column or link. On a freshly built unmanaged object,
    // numbers start at zero, booleans at false, and every String, Date and list at null until a
    // setter runs.
    private int id;
    private String name;
    private int taskId;
    private String type;
    private String description;
    private String image;
    private Date assignDate;
    private Date expirationDate;
    private Date finishDate;
    private int status;
    private int order;

    // slideTime and consumablePortion are plain ints with no bound enforced here, so any value,
    // including a negative one, is stored as given.
    private int slideTime;

    private int consumablePortion;

    // These fields link to other Realm objects. sectionList, categoryList and prerequisites share
    // the IntRealm element type, while the others each have their own element type.
    private RealmList<IntRealm> sectionList;
    // contentList holds objects of this same class, so one item can contain others and form a
    // nested structure.
    private RealmList<CarreiraContentRealm> contentList;
    private RealmList<ContentPointsRealm> contentPointsList;
    private RealmList<IntRealm> categoryList;
    private RealmList<UserPointsRealm> userPointsList;
    private RealmList<IntRealm> prerequisites;
    private RealmList<ContentAttemptsRealm> contentAttemptsList;

    private String destination;
    private String filename;
    private String consumablePortionType;
    private String metadata;
    // The three booleans default to false, so a new unmanaged object reports not synced, not
    // mandatory and score not mandatory until they are set.
    private boolean scoreMandatory;
    private boolean synced;
    private boolean mandatory;

    private int progress;
    private int targetType;
    private int minScore;
    private int maxAttempts;
    private int spineIndex;
    // spineProgress is the only float field and lastUpdate the only long. An int passed to
    // setLastUpdate widens to long without loss.
    private float spineProgress;
    private int checkpoint;
    private long lastUpdate;
    private Date createdAt;

    private int brand;

    // When the runtime object is a RealmObjectProxy subclass, the context is injected here in the
    // base constructor, which runs before the subclass constructor body, so accessors see a bound
    // object. A plain instance skips this step and stays unmanaged.
    public CarreiraContentRealm() {
        // Managed proxies need their Realm context injected on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // Public accessors never touch a field directly; they call the realmGet$ or realmSet$ method,
    // so a subclass that overrides that one method changes where the value comes from for every
    // caller.
    public int getId() {
        return this.realmGet$id();
    }

    public void setId(int id) {
        this.realmSet$id(id);
    }

    public String getType() {
        return this.realmGet$type();
    }

    public void setType(String type) {
        this.realmSet$type(type);
    }

    public String getName() {
        return this.realmGet$name();
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public String getDescription() {
        return this.realmGet$description();
    }

    public void setDescription(String description) {
        this.realmSet$description(description);
    }

    public String getImage() {
        return this.realmGet$image();
    }

    public void setImage(String image) {
        this.realmSet$image(image);
    }

    // The returned list is the stored reference, not a copy, so adding or removing elements
    // through it changes this object's list directly. On an unmanaged object it is null until
    // setSectionList is called.
    public RealmList<IntRealm> getSectionList() {
        return this.realmGet$sectionList();
    }

    public void setSectionList(RealmList<IntRealm> sectionList) {
        this.realmSet$sectionList(sectionList);
    }

    public int getProgress() {
        return this.realmGet$progress();
    }

    public void setProgress(int progress) {
        this.realmSet$progress(progress);
    }

    public RealmList<CarreiraContentRealm> getContentList() {
        return this.realmGet$contentList();
    }

    // setContentList replaces the whole reference. Passing null clears the link on an unmanaged
    // object instead of emptying the old list, and the old list itself is left as it was.
    public void setContentList(RealmList<CarreiraContentRealm> contentList) {
        this.realmSet$contentList(contentList);
    }

    public int getOrder() {
        return this.realmGet$order();
    }

    public void setOrder(int order) {
        this.realmSet$order(order);
    }

    public int getStatus() {
        return this.realmGet$status();
    }

    public void setStatus(int status) {
        this.realmSet$status(status);
    }

    // Dates are stored by reference without copying, so changing the passed Date after the call
    // also changes what the getter returns on an unmanaged object; the same holds for assignDate,
    // finishDate and createdAt.
    public void setExpirationDate(Date expirationDate) {
        realmSet$expirationDate(expirationDate);
    }

    public Date getExpirationDate() {
        return realmGet$expirationDate();
    }

    public boolean isSynced() {
        return this.realmGet$synced();
    }

    // setSynced only changes the stored boolean; it starts no save or upload on its own.
    public void setSynced(boolean synced) {
        this.realmSet$synced(synced);
    }

    public String getFilename() {
        return this.realmGet$filename();
    }

    public void setFilename(String filename) {
        this.realmSet$filename(filename);
    }

    public RealmList<ContentPointsRealm> getContentPointsList() {
        return this.realmGet$contentPointsList();
    }

    public void setContentPointsList(RealmList<ContentPointsRealm> contentPointsList) {
        this.realmSet$contentPointsList(contentPointsList);
    }

    public RealmList<UserPointsRealm> getUserPointsList() {
        return this.realmGet$userPointsList();
    }

    public void setUserPointsList(RealmList<UserPointsRealm> userPointsList) {
        this.realmSet$userPointsList(userPointsList);
    }

    // getCreatedAt and getAssignDate sit before their setters but behave like every other pair: a
    // direct pass-through that allows null.
    public Date getCreatedAt() {
        return this.realmGet$createdAt();
    }

    public Date getAssignDate() {
        return this.realmGet$assignDate();
    }

    public void setCreatedAt(Date createdAt) {
        this.realmSet$createdAt(createdAt);
    }

    public void setAssignDate(Date date) {
        realmSet$assignDate(date);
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

    public RealmList<ContentAttemptsRealm> getContentAttemptsList() {
        return realmGet$contentAttemptsList();
    }

    public void setContentAttemptsList(RealmList<ContentAttemptsRealm> contentAttemptsList) {
        realmSet$contentAttemptsList(contentAttemptsList);
    }

    // maxAttempts, minScore and scoreMandatory are stored separately. This class never compares a
    // score with minScore or counts attempts against maxAttempts, so it enforces neither limit.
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

    // taskId is a separate int from id, and this class keeps no relation between the two.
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

    public int getSpineIndex() {
        return realmGet$spineIndex();
    }

    // Each setter writes one field, so nothing here keeps spineIndex, spineProgress and checkpoint
    // consistent with each other.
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

    // brand is a bare int, and this class defines no mapping for its values.
    public int getBrand() {
        return realmGet$brand();
    }

    public void setBrand(int brand) {
        realmSet$brand(brand);
    }

    public Date getFinishDate() {
        return realmGet$finishDate();
    }

    public void setFinishDate(Date finishDate) {
        realmSet$finishDate(finishDate);
    }

    // metadata is an opaque String with no parsing here, so its format is whatever the caller
    // wrote.
    public String getMetadata() {
        return realmGet$metadata();
    }

    public void setMetadata(String metadata) {
        realmSet$metadata(metadata);
    }

    // For an unmanaged object the realmGet$ methods are the storage layer: each returns its field
    // unchanged, with no null check, default or conversion.
    @Override
    public Date realmGet$assignDate() {
        return assignDate;
    }

    @Override
    public int realmGet$brand() {
        return brand;
    }

    // List getters at this level return the raw RealmList type. The typed public getters pass it
    // on through an unchecked conversion, so an element of the wrong type would only fail with a
    // ClassCastException when it is read as the expected type.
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

    // id is returned as stored, and this accessor enforces no uniqueness among items.
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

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

    // The realmSet$ methods assign the argument to their field as it is; none of them rejects
    // null, negative or out-of-range values.
    @Override
    public void realmSet$assignDate(Date assignDate) {
        this.assignDate = assignDate;
    }

    @Override
    public void realmSet$brand(int brand) {
        this.brand = brand;
    }

    // Raw RealmList parameters accept a list of any element type at compile time, so the typed
    // public setters are the only place the element type is checked.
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

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$lastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public void realmSet$mandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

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
    public void realmSet$slideTime(int slideTime) {
        this.slideTime = slideTime;
    }

    @Override
    public void realmSet$spineIndex(int spineIndex) {
        this.spineIndex = spineIndex;
    }

    // spineProgress accepts any float, including NaN or a value far outside whatever range callers
    // expect, and stores it unchanged.
    @Override
    public void realmSet$spineProgress(float spineProgress) {
        this.spineProgress = spineProgress;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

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

    // Every persisted field follows the same pattern. A new field needs its own private field, a
    // realmGet$ and realmSet$ pair, and a public getter and setter that forward to that pair.
    @Override
    public void realmSet$userPointsList(RealmList userPointsList) {
        this.userPointsList = userPointsList;
    }
}
