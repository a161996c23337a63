/*
 * Models one shop content item from the server and turns it into a ContentShop. Gson fills the
 * annotated fields. The nested ContentShopPayloadDeserializer then reads the "authors" and
 * "publishers" arrays itself, since the two list fields carry no @SerializedName and would not
 * match those keys, and stores them through the setters. toObject() then converts related items
 * and the review, picks a size from metadata when it parses as a number, and maps the action
 * string through CONTENT_ACTION_TYPE.getEnum().
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import android.text.TextUtils;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.draroren.minutocarreira.authenticated.shop.CONTENT_ACTION_TYPE;
import com.draroren.minutocarreira.authenticated.shop.ContentShop;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContentShopPayload {

    @SerializedName("idTaskReference")
    private final int idTaskReference;

    @SerializedName("name")
    private final String name;

    @SerializedName("description")
    private final String description;

    @SerializedName("image")
    private final String image;

    @SerializedName("categories")
    private final List<Integer> categoryList;

    @SerializedName("review")
    private final ReviewPayload review;

    @SerializedName("contents")
    private final int contents;

    @SerializedName("action")
    private final String action;

    @SerializedName("actionParams")
    private final String actionParams;

    @SerializedName("related")
    private final List<FeaturedItemResponsePayload> relatedList;

    @SerializedName("brand")
    private final int brand;

    /**
     * Boxed, so it can be null when "size" is absent; toObject() may replace it with the metadata
     * size.
     */
    @SerializedName("size")
    private final Integer size;

    @SerializedName("metadata")
    private final MetadataResponsePayload metadata;

    /**
     * Not final and not annotated: filled after parsing by the deserializer through
     * setAuthorsList(); same for publishersList.
     */
    private List<String> authorsList;

    private List<String> publishersList;

    /**
     * Takes authors and publishers before brand, size and metadata, a different order from the
     * field declarations.
     */
    ContentShopPayload(int idTaskReference, String name, String description, String image, List<Integer> categoryList, ReviewPayload review, int contents, String action, String actionParams, List<FeaturedItemResponsePayload> relatedList, List<String> authorsList, List<String> publishersList, int brand, Integer size, MetadataResponsePayload metadata) {
        this.idTaskReference = idTaskReference;
        this.name = name;
        this.description = description;
        this.image = image;
        this.categoryList = categoryList;
        this.review = review;
        this.contents = contents;
        this.action = action;
        this.actionParams = actionParams;
        this.relatedList = relatedList;
        this.authorsList = authorsList;
        this.publishersList = publishersList;
        this.brand = brand;
        this.size = size;
        this.metadata = metadata;
    }

    public int getIdTaskReference() {
        return idTaskReference;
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

    public List<Integer> getCategoryList() {
        return categoryList;
    }

    public ReviewPayload getReview() {
        return review;
    }

    public int getContents() {
        return contents;
    }

    public String getAction() {
        return action;
    }

    public String getActionParams() {
        return actionParams;
    }

    public List<FeaturedItemResponsePayload> getRelatedList() {
        return relatedList;
    }

    public int getBrand() {
        return brand;
    }

    public Integer getSize() {
        return size;
    }

    public List<String> getAuthorsList() {
        return authorsList;
    }

    public void setAuthorsList(List<String> authorsList) {
        this.authorsList = authorsList;
    }

    public void setPublishersList(List<String> publishersList) {
        this.publishersList = publishersList;
    }

    public List<String> getPublishersList() {
        return publishersList;
    }

    public MetadataResponsePayload getMetadata() {
        return metadata;
    }

    public ContentShop toObject() {
        // Stays null when "related" was absent, and is an empty list for an empty array; each
        // related item is converted in order by FeaturedItemResponsePayload.toObject().
        final List<FeaturedItem> relatedListParsed;
        if (relatedList != null) {
            relatedListParsed = new ArrayList<>();
            for (FeaturedItemResponsePayload featuredItemResponsePayload : relatedList) {
                relatedListParsed.add(featuredItemResponsePayload.toObject());
            }
        } else {
            relatedListParsed = null;
        }

        // Metadata size wins when it is a non-empty numeric string: metadata "2048" with size 100
        // gives 2048; metadata "" or null keeps 100.
        Integer sizeB = size;
        if(metadata != null && !TextUtils.isEmpty(metadata.getSize())){
            try {
                sizeB = Integer.parseInt(metadata.getSize());
            } catch (Exception e){
                // not a number: keep the payload size
            }
        }

        // The review goes through its own toObject() only when present, and the action string is
        // turned into a CONTENT_ACTION_TYPE before the ContentShop is built with the chosen size.
        return new ContentShop(idTaskReference, name, description, image, categoryList, review != null ? review.toObject() : null, contents, CONTENT_ACTION_TYPE.getEnum(action), actionParams, relatedListParsed, authorsList, publishersList, brand, sizeB);
    }

    /**
     * Custom Gson deserializer that parses the item normally and then adds the author and
     * publisher names, which may arrive either as plain strings or as objects with a "name"
     * member.
     */
    public static class ContentShopPayloadDeserializer implements JsonDeserializer<ContentShopPayload> {

        @Override
        public ContentShopPayload deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // A fresh Gson has no custom adapters, so parsing ContentShopPayload with it does not
            // call this deserializer again.
            Gson gson = new Gson();

            ContentShopPayload contentShopParsed = gson.fromJson(jsonElement, ContentShopPayload.class);
            // The same element is read again as a JSON object to reach the two keys Gson could not
            // map.
            JsonObject jsonContentShop = jsonElement.getAsJsonObject();
            if (jsonContentShop.has("authors")) {
                final JsonElement authorsElement = jsonContentShop.get("authors");
                // A null, JSON null or non-array value leaves authorsList as Gson produced it.
                if (authorsElement != null && !authorsElement.isJsonNull() && authorsElement.isJsonArray()) {

                    final JsonArray jsonAuthorsArray = authorsElement.getAsJsonArray();
                    // An empty array also leaves the list untouched instead of storing an empty
                    // list.
                    if (jsonAuthorsArray.size() > 0) {
                        final List<String> authors = new ArrayList<>();

                        for (JsonElement author : jsonAuthorsArray) {
                            // Mixed arrays work per element: ["x", {"name": "y"}] gives [x, y]. A
                            // primitive is taken through getAsString(), so a number 7 becomes "7".
                            if (author.isJsonPrimitive()) {
                                authors.add(author.getAsJsonPrimitive().getAsString());
                            } else {
                                authors.add(author.getAsJsonObject().get("name").getAsString());
                            }
                        }

                        contentShopParsed.setAuthorsList(authors);
                    }
                }
            }

            // Same steps as for authors, applied to the "publishers" key and stored with
            // setPublishersList().
            if (jsonContentShop.has("publishers")) {
                final JsonElement publishersElement = jsonContentShop.get("publishers");
                if (publishersElement != null && !publishersElement.isJsonNull() && publishersElement.isJsonArray()) {

                    final JsonArray jsonPublishersArray = publishersElement.getAsJsonArray();
                    if (jsonPublishersArray.size() > 0) {
                        final List<String> publishers = new ArrayList<>();

                        for (JsonElement publisher : jsonPublishersArray) {
                            if (publisher.isJsonPrimitive()) {
                                publishers.add(publisher.getAsJsonPrimitive().getAsString());
                            } else {
                                publishers.add(publisher.getAsJsonObject().get("name").getAsString());
                            }
                        }

                        contentShopParsed.setPublishersList(publishers);
                    }
                }
            }

            return contentShopParsed;
        }
    }
}
