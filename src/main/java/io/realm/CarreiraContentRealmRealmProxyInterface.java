/*
 * Declares one realmGet$/realmSet$ accessor pair for each persisted field of CarreiraContentRealm,
 * so Realm's proxy for that class can read and write each field on the underlying row. The field
 * types fall into three groups. Primitives (int, boolean, float, long) can never be null. String
 * and Date references can be null. RealmList fields link to rows of other Realm classes. Three of
 * the lists (sections, categories, prerequisites) hold IntRealm rows, and each row wraps a single
 * int value; this is how a list of plain numbers is stored here.
 */
package io.realm;

import com.draroren.content.base.database.IntRealm;
import com.draroren.contextcontents.model.ContentAttemptsRealm;
import com.draroren.contextcontents.model.ContentPointsRealm;
import com.draroren.contextcontents.model.UserPointsRealm;
import com.draroren.minutocarreira.initializer.content.CarreiraContentRealm;

import java.util.Date;

/**
 * Accessor pair for each persisted CarreiraContentRealm field; each generated proxy implements
 * these to read and write the backing row.
 */
public interface CarreiraContentRealmRealmProxyInterface {
    /**
     * id and taskId are two separate int columns. As primitives they read as a number even if
     * never set, never as null.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$taskId();
    public void realmSet$taskId(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    /**
     * assignDate, expirationDate and finishDate are Date references, so each can hold null, unlike
     * the int columns around them.
     */
    public Date realmGet$assignDate();
    public void realmSet$assignDate(Date value);
    public Date realmGet$expirationDate();
    public void realmSet$expirationDate(Date value);
    public Date realmGet$finishDate();
    public void realmSet$finishDate(Date value);
    public int realmGet$status();
    public void realmSet$status(int value);
    public int realmGet$order();
    public void realmSet$order(int value);
    public int realmGet$slideTime();
    public void realmSet$slideTime(int value);
    /**
     * consumablePortion is an int. Its companion, consumablePortionType, is a separate String
     * column declared further down.
     */
    public int realmGet$consumablePortion();
    public void realmSet$consumablePortion(int value);
    /**
     * sectionList holds IntRealm rows that each wrap one int, not a list of raw int values.
     */
    public RealmList<IntRealm> realmGet$sectionList();
    public void realmSet$sectionList(RealmList<IntRealm> value);
    /**
     * CarreiraContentRealm lists CarreiraContentRealm, so content rows can link to other content
     * rows, possibly in a cycle.
     */
    public RealmList<CarreiraContentRealm> realmGet$contentList();
    public void realmSet$contentList(RealmList<CarreiraContentRealm> value);
    /**
     * contentPointsList and userPointsList link to rows of other model classes, so Realm's live
     * links show later changes to those rows through these lists.
     */
    public RealmList<ContentPointsRealm> realmGet$contentPointsList();
    public void realmSet$contentPointsList(RealmList<ContentPointsRealm> value);
    public RealmList<IntRealm> realmGet$categoryList();
    public void realmSet$categoryList(RealmList<IntRealm> value);
    public RealmList<UserPointsRealm> realmGet$userPointsList();
    public void realmSet$userPointsList(RealmList<UserPointsRealm> value);
    /**
     * prerequisites uses the same IntRealm wrapper as sectionList and categoryList, one int per
     * linked row.
     */
    public RealmList<IntRealm> realmGet$prerequisites();
    public void realmSet$prerequisites(RealmList<IntRealm> value);
    public RealmList<ContentAttemptsRealm> realmGet$contentAttemptsList();
    public void realmSet$contentAttemptsList(RealmList<ContentAttemptsRealm> value);
    public String realmGet$destination();
    public void realmSet$destination(String value);
    public String realmGet$filename();
    public void realmSet$filename(String value);
    public String realmGet$consumablePortionType();
    public void realmSet$consumablePortionType(String value);
    public String realmGet$metadata();
    public void realmSet$metadata(String value);
    /**
     * scoreMandatory, synced and mandatory are boolean columns and cannot be null.
     */
    public boolean realmGet$scoreMandatory();
    public void realmSet$scoreMandatory(boolean value);
    public boolean realmGet$synced();
    public void realmSet$synced(boolean value);
    public boolean realmGet$mandatory();
    public void realmSet$mandatory(boolean value);
    public int realmGet$progress();
    public void realmSet$progress(int value);
    public int realmGet$targetType();
    public void realmSet$targetType(int value);
    public int realmGet$minScore();
    public void realmSet$minScore(int value);
    public int realmGet$maxAttempts();
    public void realmSet$maxAttempts(int value);
    /**
     * spineIndex and spineProgress have the same names and types as the pair in MarkRealm's
     * interface: an int index and a float progress.
     */
    public int realmGet$spineIndex();
    public void realmSet$spineIndex(int value);
    public float realmGet$spineProgress();
    public void realmSet$spineProgress(float value);
    public int realmGet$checkpoint();
    public void realmSet$checkpoint(int value);
    /**
     * lastUpdate is a long, not a Date like assignDate or createdAt, so it is stored as a raw
     * number.
     */
    public long realmGet$lastUpdate();
    public void realmSet$lastUpdate(long value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public int realmGet$brand();
    public void realmSet$brand(int value);
}
