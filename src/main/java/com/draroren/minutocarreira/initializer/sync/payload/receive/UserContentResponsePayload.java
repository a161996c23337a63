/*
 * Maps one content item of a user's content list from the server JSON, including nested child
 * items, gamification, evaluation rules and attempts, prerequisites and target data. Most getters
 * return the raw fields; getType rewrites the type for branded content. getMetadataString,
 * getContentPoints and getUserPoints unwrap nested blocks or return null. Conversion to the
 * Content model goes through ContentConverter: toObjectList converts a list with one shared
 * OrderWrap and drops items the converter rejects, while the instance toObject starts a fresh
 * OrderWrap on each call.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.UserPoints;
import com.draroren.minutocarreira.initializer.sync.payload.converter.ContentConverter;
import com.draroren.minutocarreira.initializer.sync.payload.converter.OrderWrap;

import java.util.ArrayList;
import java.util.List;

public class UserContentResponsePayload {

    @SerializedName("id")
    private final int id;

    @SerializedName("type")
    private final String type;

    @SerializedName("name")
    private final String name;

    @SerializedName("description")
    private final String description;

    @SerializedName("image")
    private final String image;

    @SerializedName("sections")
    private final List<Integer> sectionList;

    @SerializedName("progress")
    private final int progress;

    /**
     * Child items are parsed with this same class, so the JSON may nest content to any depth;
     * getContentResponsePayloads hands back the raw child list.
     */
    @SerializedName("contents")
    private final List<UserContentResponsePayload> contentResponsePayloads;

    @SerializedName("expiration")
    private final String expiration;

    @SerializedName("status")
    private final int status;

    @SerializedName("order")
    private final int order;

    @SerializedName("file")
    private final String file;

    @SerializedName("gamification")
    private final GamificationResponsePayload gamificationPayload;

    @SerializedName("assigndate")
    private final String assignDate;

    @SerializedName("creation")
    private final String createdAt;

    @SerializedName("slideTime")
    private final int slideTime;

    @SerializedName("maxAttempts")
    private final int maxAttempts;

    /**
     * The JSON key is "minScore" but the field is a whole EvaluationScoreRulesResponsePayload, so
     * the server must send an object under that key, not a number.
     */
    @SerializedName("minScore")
    private final EvaluationScoreRulesResponsePayload evaluationScoreRulesResponsePayload;

    @SerializedName("attempts")
    private final List<EvaluationAttemptResponsePayload> evaluationAttemptResponsePayloads;

    /**
     * Integers sent under the JSON key "required" are exposed through getPrerequisitesList.
     */
    @SerializedName("required")
    private final List<Integer> prerequisitesList;

    @SerializedName("idTaskReference")
    private final int idTaskReference;

    @SerializedName("target")
    private final TargetResponsePayload targetPayload;

    @SerializedName("mandatory")
    private final boolean mandatory;

    @SerializedName("categories")
    private final List<Integer> categoryList;

    @SerializedName("consumablePortion")
    private final int consumablePortion;

    @SerializedName("consumablePortionType")
    private final String consumablePortionType;

    @SerializedName("spineIndex")
    private final int spineIndex;

    @SerializedName("spineProgress")
    private final int spineProgress;

    @SerializedName("checkpoint")
    private final int checkpoint;

    @SerializedName("lastUpdate")
    private final String lastUpdate;

    /**
     * Any value above zero makes getType report "PERIODICAL" whatever the type key says.
     */
    @SerializedName("brand")
    private final int brand;

    @SerializedName("finish")
    private final String finishDate;

    /**
     * Only its size string is read, through getMetadataString.
     */
    @SerializedName("metadata")
    private final MetadataResponsePayload metadata;

    /**
     * Parameter order differs from field order in places: createdAt comes before assignDate, so
     * positional callers must follow this signature rather than the field list.
     */
    public UserContentResponsePayload(int id, String type, String name, String description, String image, List<Integer> sectionList, int progress, List<UserContentResponsePayload> contentResponsePayloads, String expiration, int status, int order, String file, GamificationResponsePayload gamificationPayload, String createdAt, String assignDate, int slideTime, int maxAttempts, EvaluationScoreRulesResponsePayload evaluationScoreRulesResponsePayload, List<EvaluationAttemptResponsePayload> evaluationAttemptResponsePayloads, List<Integer> prerequisitesList, int idTaskReference, TargetResponsePayload targetPayload, boolean mandatory, List<Integer> categoryList, int consumablePortion, String consumablePortionType, int spineIndex, int spineProgress, int checkpoint, String lastUpdate, int brand, String finishDate, MetadataResponsePayload metadata) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.image = image;
        this.sectionList = sectionList;
        this.progress = progress;
        this.contentResponsePayloads = contentResponsePayloads;
        this.expiration = expiration;
        this.status = status;
        this.order = order;
        this.file = file;
        this.gamificationPayload = gamificationPayload;
        this.assignDate = assignDate;
        this.createdAt = createdAt;
        this.slideTime = slideTime;
        this.maxAttempts = maxAttempts;
        this.evaluationScoreRulesResponsePayload = evaluationScoreRulesResponsePayload;
        this.evaluationAttemptResponsePayloads = evaluationAttemptResponsePayloads;
        this.prerequisitesList = prerequisitesList;
        this.idTaskReference = idTaskReference;
        this.targetPayload = targetPayload;
        this.mandatory = mandatory;
        this.categoryList = categoryList;
        this.consumablePortion = consumablePortion;
        this.consumablePortionType = consumablePortionType;
        this.spineIndex = spineIndex;
        this.spineProgress = spineProgress;
        this.checkpoint = checkpoint;
        this.lastUpdate = lastUpdate;
        this.brand = brand;
        this.finishDate = finishDate;
        this.metadata = metadata;
    }

    public int getId() {
        return id;
    }

    /**
     * Example: type "COURSE" with brand 2 returns "PERIODICAL". With brand 0 or a negative brand
     * the raw type, which may be null, is returned. Because toObjectList logs through getType,
     * branded items are also logged as PERIODICAL.
     */
    public String getType() {

        // Content with a brand is always treated as a periodical
        if (brand > 0) {
            return "PERIODICAL";
        }
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public List<Integer> getSectionList() {
        return sectionList;
    }

    public int getProgress() {
        return progress;
    }

    public List<UserContentResponsePayload> getContentResponsePayloads() {
        return contentResponsePayloads;
    }

    public String getExpiration() {
        return expiration;
    }

    public int getStatus() {
        return status;
    }

    public int getOrder() {
        return order;
    }

    public String getFile() {
        return file;
    }

    public String getAssignDate() {
        return assignDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getSlideTime() {
        return slideTime;
    }

    public GamificationResponsePayload getGamificationPayload() {
        return gamificationPayload;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public List<Integer> getPrerequisitesList() {
        return prerequisitesList;
    }

    public int getIdTaskReference() {
        return idTaskReference;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public List<Integer> getCategoryList() {
        return categoryList;
    }

    public int getConsumablePortion() {
        return consumablePortion;
    }

    public String getConsumablePortionType() {
        return consumablePortionType;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public int getSpineProgress() {
        return spineProgress;
    }

    public int getCheckpoint() {
        return checkpoint;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getBrand() {
        return brand;
    }

    public String getFinishDate() {
        return finishDate;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so an empty size and a missing metadata
     * block both give null; any other size string is returned unchanged.
     */
    public String getMetadataString() {

        if (metadata != null && !TextUtils.isEmpty(metadata.getSize())) {
           return metadata.getSize();
        }
        return null;
    }

    public EvaluationScoreRulesResponsePayload getEvaluationScoreRulesResponsePayload() {
        return evaluationScoreRulesResponsePayload;
    }

    public List<EvaluationAttemptResponsePayload> getEvaluationAttemptResponsePayloads() {
        return evaluationAttemptResponsePayloads;
    }

    /**
     * Thin wrapper so both public conversion paths go through ContentConverter.fromPayload with
     * the OrderWrap the caller chose.
     */
    private static Content toObject(UserContentResponsePayload contentPayload, OrderWrap orderWrap) {

        return ContentConverter.fromPayload(contentPayload, orderWrap);
    }

    /**
     * A null input gives null. Otherwise items are converted in list order with the same
     * orderWrap, so whatever it holds carries from one item to the next. An item the converter
     * returns null for is logged and left out, so three payloads with one rejected yield a
     * two-item list.
     */
    public static List<Content> toObjectList(List<UserContentResponsePayload> payloads, OrderWrap orderWrap) {

        List<Content> contentList;

        if (payloads != null) {
            contentList = new ArrayList<>();

            for (int i = 0; i < payloads.size(); i++) {

                Content c = toObject(payloads.get(i), orderWrap);

                if (c == null) {
                    // Logged at error level under the literal tag "TAG", with the item's id and
                    // type; conversion goes on with the next item instead of failing the whole
                    // list.
                    Log.e("TAG", "OPS, PROBLEM FOUND -> " + payloads.get(i).getId() + ": " + payloads.get(i).getType());
                } else {
                    contentList.add(c);
                }
            }
        } else {
            contentList = null;
        }

        return contentList;
    }

    /**
     * Creates a new OrderWrap per call, so items converted one by one through this method never
     * share an OrderWrap, unlike those converted by toObjectList.
     */
    public Content toObject() {
        return toObject(this, new OrderWrap());
    }

    /**
     * Null when the item has no gamification block; otherwise the list built by
     * GamificationResponsePayload.toContentPointsList.
     */
    public List<ContentPoints> getContentPoints() {

        if (gamificationPayload == null) {
            return null;
        }
        return gamificationPayload.toContentPointsList();
    }

    /**
     * Same null rule as getContentPoints, but returns the list from toUserPointsList.
     */
    public List<UserPoints> getUserPoints() {

        if (gamificationPayload == null) {
            return null;
        }
        return gamificationPayload.toUserPointsList();
    }

    public TargetResponsePayload getTargetPayload() {
        return targetPayload;
    }
}
