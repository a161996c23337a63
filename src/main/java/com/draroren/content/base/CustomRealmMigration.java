/*
 * Upgrades the on-device Realm database schema step by step, from the stored schema version to the
 * current one, through Realm's dynamic schema API. migrate calls one private step per target
 * version in ascending order, and a single call can chain many steps. Later steps rely on types
 * that earlier steps create, such as InAppItemRealm, AuthenticationMethodsRealm and StringRealm.
 * Most steps first check whether a field or type already exists before changing it. Several steps
 * also reset the lastUpdate value in SyncPreferences, which is why the class keeps a Context.
 */
package com.draroren.content.base;

import android.content.Context;
import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;
import java.util.List;

public class CustomRealmMigration implements RealmMigration {

    /**
     * Used only to build SyncPreferences in the steps that reset lastUpdate; no schema work reads
     * it.
     */
    private Context context;

    public CustomRealmMigration(Context context) {
        this.context = context;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Unlike the other checks, this one needs the old version to be exactly 1, so a database
        // at version 0 skips step 1 and starts at step 2.
        if(oldVersion == 1 && newVersion >= 1)
            migrateVersion1(schema);

        if(oldVersion < 2 && newVersion >= 2 )
            migrateVersion2(schema);

        if(oldVersion < 3 && newVersion >= 3 )
            migrateVersion3(schema);

        if(oldVersion < 4 && newVersion >= 4 )
            migrateVersion4(schema, realm);

        if(oldVersion < 5 && newVersion >= 5 )
            migrateVersion5(schema, realm);

        if(oldVersion < 6 && newVersion >= 6 )
            migrateVersion6(schema);

        if(oldVersion < 7 && newVersion >= 7 )
            migrateVersion7(schema);

        if(oldVersion < 8 && newVersion >= 8 )
            migrateVersion8(schema);

        if(oldVersion < 9 && newVersion >= 9 )
            migrateVersion9(schema);

        if(oldVersion < 10 && newVersion >= 10 )
            migrateVersion10(schema);

        if(oldVersion < 11 && newVersion >= 11 )
            migrateVersion11(schema);

        if(oldVersion < 12 && newVersion >= 12 )
            migrateVersion12(schema, realm);

        if(oldVersion < 13 && newVersion >= 13 )
            migrateVersion13(schema, realm);

        if(oldVersion < 14 && newVersion >= 14 )
            migrateVersion14(schema, realm);

        if(oldVersion < 15 && newVersion >= 15 )
            migrateVersion15(schema, realm);

        if(oldVersion < 16 && newVersion >= 16 )
            migrateVersion16(schema, realm);

        if(oldVersion < 18 && newVersion >= 18 )
            migrateVersion18(schema, realm);

        if(oldVersion < 19 && newVersion >= 19 )
            migrateVersion19();

        if(oldVersion < 20 && newVersion >= 20 )
            migrateVersion20();

        if(oldVersion < 21 && newVersion >= 21 )
            migrateVersion21(schema, realm);

        if(oldVersion < 22 && newVersion >= 22 )
            migrateVersion22(schema, realm);

        if(oldVersion < 23 && newVersion >= 23 )
            migrateVersion23(schema, realm);

        if(oldVersion < 24 && newVersion >= 24 )
            migrateVersion24(schema, realm);

        if(oldVersion < 25 && newVersion >= 25 )
            migrateVersion25(schema, realm);

        if(oldVersion < 28 && newVersion >= 28 )
            migrateVersion28(schema, realm);
    }
    

    /**
     * Creates the in-app purchase types, turns UserRealm's int id into a String id and adds list
     * and portion fields to ContentRealm.
     */
    private void migrateVersion1(RealmSchema schema){
        Log.d("TAG", "Migrating V1");

        RealmObjectSchema contentSchema = schema.get("ContentRealm");
        // consumablePortion is added last in this step and serves as its done-marker: if it is
        // present, nothing below runs, so InAppPurchaseObjectRealm and InAppItemRealm are not
        // created a second time.
        if (contentSchema.getFieldNames().contains("consumablePortion")) {
            Log.d("TAG", "Migrating To V1 already done!");
            return;
        }

        // Migrate InAppPurchaseObjectRealm
        schema.create("InAppPurchaseObjectRealm")
                .addField("type", int.class)
                .addField("id", int.class);

        // Migrate InAppItemRealm
        schema.create("InAppItemRealm")
                .addField("store", String.class)
                .addField("name", String.class)
                .addField("code", String.class)
                .addField("desc", String.class)
                .addRealmObjectField("object", schema.get("InAppPurchaseObjectRealm"))
                .addField("quantity", int.class)
                .addField("image", String.class)
                .addField("autoRenew", boolean.class)
                .addField("hasTrial", boolean.class)
                .addField("trialPeriod", int.class)
                .addField("renewPeriod", int.class)
                .addField("price", float.class)
                .addField("active", boolean.class)
                .addField("method", int.class);

        // Migrate UserRealm
        schema.get("UserRealm")
                .removePrimaryKey()
                .addField("id_tmp", String.class)
                .transform(new RealmObjectSchema.Function() {
                    // The chain drops UserRealm's primary key first, because the id field it sits
                    // on is removed. Each row then copies its id into id_tmp before the old id is
                    // removed and id_tmp takes its name.
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        // Runs once per existing user, for example id 42 becomes the string "42".
                        obj.setString("id_tmp", String.valueOf(obj.getInt("id")));
                    }
                })
                .removeField("id")
                .renameField("id_tmp","id");

        // Migrate ContentRealm
        schema.get("ContentRealm")
                .renameField("section", "sectionList")
                .addField("mandatory", boolean.class)
                .addRealmListField("categoryList",schema.get("IntRealm"))
                .addField("consumablePortion", int.class)
                .addField("consumablePortionType", String.class);
    }

    /**
     * Has no existence check, so it relies on running only when the old version is below 2; it
     * adds the spineIndex and spineProgress reading-position fields.
     */
    private void migrateVersion2(RealmSchema schema){
        Log.d("TAG", "Migrating V2");

        // Migrate ContentRealm
        schema.get("ContentRealm")
                .addField("spineIndex", int.class)
                .addField("spineProgress", float.class);
    }

    /**
     * Each part checks before changing anything. FeaturedRealm and CategoryRealm get a sectionList
     * of IntRealm only if the type exists and lacks that field, and AnnotationRealm is created
     * only if it is absent.
     */
    private void migrateVersion3(RealmSchema schema){
        Log.d("TAG", "Migrating V3");

        // Migrate FeaturedRealm
        if(schema.contains("FeaturedRealm")) {
            Log.d("TAG", "Migrating To V3 already done!");
            if (schema.get("FeaturedRealm").getFieldNames().contains("sectionList"))
                Log.d("TAG", "Migrating To FeaturedRealm already done!");
            else
                schema.get("FeaturedRealm").addRealmListField("sectionList", schema.get("IntRealm"));
        }

        // Migrate CategoryRealm
        if(schema.contains("CategoryRealm")) {
            if (schema.get("CategoryRealm").getFieldNames().contains("sectionList"))
                Log.d("TAG", "Migrating To CategoryRealm already done!");
            else
                schema.get("CategoryRealm").addRealmListField("sectionList", schema.get("IntRealm"));
        }

        // Migrate AnnotationRealm
        if(!schema.contains("AnnotationRealm")) {
            // id is a nullable Integer primary key, while contentId, spineIndex and spineProgress
            // are REQUIRED and so cannot hold null.
            schema.create("AnnotationRealm")
                    .addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
                    .addField("contentId", Integer.class, FieldAttribute.REQUIRED)
                    .addField("title", String.class)
                    .addField("msg", String.class)
                    .addField("spineIndex", Integer.class, FieldAttribute.REQUIRED)
                    .addField("spineProgress", Float.class, FieldAttribute.REQUIRED);
        }
    }

    /**
     * Replaces UserRealm's subscriptionRealmList with one accessPlanRealm link. The whole step is
     * skipped when AccessPlanRealm already exists, and users are converted only while the old list
     * field is still present.
     */
    private void migrateVersion4(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V4");

        // Migrate AccessPlanRealm
        if(!schema.contains("AccessPlanRealm")) {
            Log.d("TAG", "Migrating To AccessPlanRealm!");
            RealmObjectSchema accessPlanRealm = schema.create("AccessPlanRealm")
                    .addField("accessType", String.class)
                    .addField("displayName", String.class)
                    .addField("cancellable", boolean.class)
                    .addField("description", String.class)
                    .addField("paymentOperator", String.class)
                    .addField("expiration", Date.class)
                    .addField("status", int.class)
                    .addField("cancellableDesc", String.class);

            // Migrate UserRealm
            if (schema.get("UserRealm").hasField("subscriptionRealmList")) {
                schema.get("UserRealm")
                        .addRealmObjectField("accessPlanRealm", accessPlanRealm)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject obj) {
                                List<DynamicRealmObject> subscriptions = obj.getList("subscriptionRealmList");
                                // Creates one new AccessPlanRealm object per user in the migration
                                // Realm. A null or empty list gives a FREEMIUM plan with
                                // cancellable false. Otherwise only the first subscription is
                                // copied into a SUBSCRIPTION plan, and any further entries are not
                                // carried over.
                                DynamicRealmObject plan = realm.createObject("AccessPlanRealm");
                                if (subscriptions == null || subscriptions.isEmpty()) {
                                    plan.setString("accessType", "FREEMIUM");
                                    plan.setString("displayName", "FREEMIUM");
                                    plan.setBoolean("cancellable", false);
                                } else {
                                    DynamicRealmObject subscription = subscriptions.get(0);
                                    plan.setString("accessType", "SUBSCRIPTION");
                                    plan.setString("displayName", subscription.getString("displayName"));
                                    plan.setBoolean("cancellable", subscription.getBoolean("cancellable"));
                                    plan.setString("description", subscription.getString("description"));
                                    plan.setString("paymentOperator", subscription.getString("paymentOperator"));
                                    plan.setDate("expiration", subscription.getDate("expiration"));
                                    // cancellableDesc is filled from the subscription's
                                    // description field, the same value written to description.
                                    plan.setString("cancellableDesc", subscription.getString("description"));

                                }
                                // The link is set inside the transform, which runs before
                                // removeField on the chain, so each user's data is read from
                                // subscriptionRealmList before that field is dropped.
                                obj.setObject("accessPlanRealm", plan);
                            }
                        })
                        .removeField("subscriptionRealmList");
            }
        }
    }

    /**
     * Removes InAppItemRealm.signoutMessage if it is present. It also turns
     * ContentResponsesRealm's single answerId into a contentOptionsList, and the existence of
     * ContentOptionsRealm marks that second part as done.
     */
    private void migrateVersion5(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V5");

        // Migrate Inapp
        if(schema.contains("InAppItemRealm")) {
            RealmObjectSchema inAppItemRealm = schema.get("InAppItemRealm");
            if(inAppItemRealm.hasField("signoutMessage"))
                inAppItemRealm.removeField("signoutMessage");
        }

        // Migrate ContentResponses
        if(!schema.contains("ContentOptionsRealm")) {
            RealmObjectSchema contentOptionsRealm = schema.create("ContentOptionsRealm")
                    .addField("idOption", Integer.class)
                    .addField("idRelation", Integer.class);

            // ContentResponsesRealm is fetched without a contains check, so it must exist whenever
            // ContentOptionsRealm is still missing.
            schema.get("ContentResponsesRealm")
                    .addRealmListField("contentOptionsList", contentOptionsRealm)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            RealmList<DynamicRealmObject> contentOptions = new RealmList<>();
                            // Each response gets a one-element list whose option holds the old
                            // answer, for example answerId 7 becomes a list with one option of
                            // idOption 7. idRelation is left unset, and removeField only drops
                            // answerId after every response has been copied.
                            DynamicRealmObject contentOption = realm.createObject("ContentOptionsRealm");
                            contentOption.setInt("idOption", obj.getInt("answerId"));
                            contentOptions.add(contentOption);
                            obj.setList("contentOptionsList", contentOptions);
                        }
                    })
                    .removeField("answerId");
        }
    }

    private void migrateVersion6(RealmSchema schema){
        Log.d("TAG", "Migrating V6");

        // Migrate content
        RealmObjectSchema contentRealm = schema.get("ContentRealm");
        // The presence of checkpoint alone decides whether both REQUIRED fields are added, so a
        // schema with lastUpdate but no checkpoint would get lastUpdate added again. ContentRealm
        // is fetched without a contains check.
        if(!contentRealm.hasField("checkpoint")) {
            contentRealm
                    .addField("checkpoint", Integer.class, FieldAttribute.REQUIRED)
                    .addField("lastUpdate", Long.class, FieldAttribute.REQUIRED);
        }
    }

    /**
     * Adds FeaturedRealm.action and a REQUIRED FeaturedItemRealm.status, each only when its type
     * exists and lacks the field.
     */
    private void migrateVersion7(RealmSchema schema){
        Log.d("TAG", "Migrating V7");

        // Migrate featured
        if(schema.contains("FeaturedRealm")) {
            RealmObjectSchema featuredRealm = schema.get("FeaturedRealm");
            if (!featuredRealm.hasField("action"))
                featuredRealm
                        .addField("action", String.class);
        }

        // Migrate featuredItem
        if(schema.contains("FeaturedItemRealm")) {
            RealmObjectSchema featuredItemRealm = schema.get("FeaturedItemRealm");
            if (!featuredItemRealm.hasField("status"))
                featuredItemRealm
                        .addField("status", Integer.class, FieldAttribute.REQUIRED);
        }
    }

    /**
     * The two AnnotationRealm fields are checked separately, so a schema holding only one of them
     * gets just the other.
     */
    private void migrateVersion8(RealmSchema schema){
        Log.d("TAG", "Migrating V8");
        // Migrate AnnotationRealm
        if(schema.contains("AnnotationRealm")) {
            RealmObjectSchema annotationsRealm = schema.get("AnnotationRealm");
            if(!annotationsRealm.hasField("titleWithOffset"))
                annotationsRealm
                        .addField("titleWithOffset", String.class);
            if(!annotationsRealm.hasField("textNode"))
                annotationsRealm
                        .addField("textNode", String.class);
        }
    }

    /**
     * Adds an optional instructions text field to InAppItemRealm when that type exists and lacks
     * it.
     */
    private void migrateVersion9(RealmSchema schema){
        Log.d("TAG", "Migrating V9");

        // Migrate Inapp
        if (schema.contains("InAppItemRealm")) {
            RealmObjectSchema inAppItemRealm = schema.get("InAppItemRealm");
            if (!inAppItemRealm.hasField("instructions"))
                inAppItemRealm
                        .addField("instructions", String.class);

        }
    }

    /**
     * createdAt and assignDate are nullable Date fields, each checked and added on its own.
     */
    private void migrateVersion10(RealmSchema schema){
        Log.d("TAG", "Migrating V10");

        // Migrate ContentRealm
        if (schema.contains("ContentRealm")) {
            RealmObjectSchema contentRealm = schema.get("ContentRealm");
            if (!contentRealm.hasField("createdAt"))
                contentRealm
                        .addField("createdAt", Date.class);
            if (!contentRealm.hasField("assignDate"))
                contentRealm
                        .addField("assignDate", Date.class);
        }
    }

    /**
     * Only logs; crossing version 11 makes no schema change.
     */
    private void migrateVersion11(RealmSchema schema){
        Log.d("TAG", "Migrating V11");
    }

    private void migrateVersion12(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V12");

        // Migrate ContentRealm
        if (schema.contains("ContentRealm")){
            RealmObjectSchema contentRealm = schema.get("ContentRealm");
            // The transform sets showSubtitle to true on every existing content row; without it,
            // those rows would keep the false default of a newly added boolean field.
            if(!contentRealm.hasField("showSubtitle")) {
                contentRealm
                        .addField("showSubtitle", boolean.class)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject obj) {
                                obj.setBoolean("showSubtitle", true);
                            }
                        });
            }
        }

    }

    /**
     * Creates BookDataRealm and MarkRealm when they are absent, and adds price and renewPeriod to
     * AccessPlanRealm.
     */
    private void migrateVersion13(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V13");

        if (!schema.contains("BookDataRealm")){
            // id is a Long primary key; every other field is a REQUIRED Integer.
            schema.create("BookDataRealm")
                    .addField("id", Long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("contentId", Integer.class, FieldAttribute.REQUIRED)
                    .addField("orientation", Integer.class, FieldAttribute.REQUIRED)
                    .addField("margin", Integer.class, FieldAttribute.REQUIRED)
                    .addField("lineHeight", Integer.class, FieldAttribute.REQUIRED)
                    .addField("textSize", Integer.class, FieldAttribute.REQUIRED)
                    .addField("spineIndex", Integer.class, FieldAttribute.REQUIRED)
                    .addField("totalPages", Integer.class, FieldAttribute.REQUIRED);
        }

        // Migrate AccessPlanRealm
        if (schema.contains("AccessPlanRealm")){
            RealmObjectSchema accessPlanRealm = schema.get("AccessPlanRealm");
            // The presence of price marks the AccessPlanRealm part as done, so the transform and
            // the lastUpdate reset run only on the pass that first adds the fields.
            if (accessPlanRealm.getFieldNames().contains("price"))
                Log.d("TAG", "Migrating To AccessPlanRealm already done!");
            else {
                accessPlanRealm.addField("price", Double.class, FieldAttribute.REQUIRED)
                        .addField("renewPeriod", Integer.class, FieldAttribute.REQUIRED);
                SyncPreferences preferences = new SyncPreferences(context);
                // Sets every existing plan's price to 0.0 and renewPeriod to 0.
                accessPlanRealm.transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.setDouble("price", 0);
                        obj.setInt("renewPeriod", 0);
                    }
                });
                // The reset is written through SyncPreferences after the schema change, and only
                // inside this branch.
                preferences.edit().lastUpdate().put(0L).apply();
                Log.d("TAG", "Reset lastUpdate");
            }
        }

        // Migrate MarkRealm
        if (!schema.contains("MarkRealm")){
            schema.create("MarkRealm")
                    .addField("id", Long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("contentId", Integer.class, FieldAttribute.REQUIRED)
                    .addField("spineIndex", Integer.class, FieldAttribute.REQUIRED)
                    .addField("spineProgress", Float.class, FieldAttribute.REQUIRED);
        }
    }

    private void migrateVersion14(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V14");

        // Deletes AnnotationRealm together with all stored annotations and recreates it with a
        // REQUIRED titleIndex and without spineProgress, titleWithOffset or textNode. If the type
        // is absent, this step creates nothing.
        if (schema.contains("AnnotationRealm")) {
            schema.remove("AnnotationRealm");
            schema.create("AnnotationRealm")
                    .addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
                    .addField("contentId", Integer.class, FieldAttribute.REQUIRED)
                    .addField("title", String.class)
                    .addField("titleIndex", Integer.class, FieldAttribute.REQUIRED)
                    .addField("msg", String.class)
                    .addField("spineIndex", Integer.class, FieldAttribute.REQUIRED);
        }
    }

    private void migrateVersion15(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V15");

        // Migrate InAppItemRealm
        if (schema.contains("InAppItemRealm")) {
            RealmObjectSchema inAppItemRealm = schema.get("InAppItemRealm");
            // The absence of additionalImage gates both adding the field and resetting lastUpdate,
            // so the reset happens once.
            if (!inAppItemRealm.hasField("additionalImage")) {
                inAppItemRealm.addField("additionalImage", String.class);
                SyncPreferences preferences = new SyncPreferences(context);
                preferences.edit().lastUpdate().put(0L).apply();
                Log.d("TAG", "Reset lastUpdate");
            }
        }
    }

    private void migrateVersion16(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V16");

        // Migrate SectionRealm
        RealmObjectSchema sectionRealm = schema.get("SectionRealm");
        if (!sectionRealm.hasField("root")) {
            sectionRealm.addField("root", boolean.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("root", true);
                        }
                    })
                    .addRealmListField("sectionList", sectionRealm);
            SyncPreferences preferences = new SyncPreferences(context);
            preferences.edit().lastUpdate().put(0L).apply();
            Log.d("TAG", "Reset lastUpdate");
        }
    }

    private void migrateVersion18(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V18");

        // Migrate UserRealm
        RealmObjectSchema userRealm = schema.get("UserRealm");
        // UserRealm must exist. The absence of document gates both adding the field and the
        // one-time lastUpdate reset.
        if (!userRealm.hasField("document")) {
            userRealm.addField("document", String.class);
            SyncPreferences preferences = new SyncPreferences(context);
            preferences.edit().lastUpdate().put(0L).apply();
            Log.d("TAG", "Reset lastUpdate");
        }
    }

    /**
     * Changes no schema and resets lastUpdate to 0 without any check. An upgrade from below 19 to
     * 20 or more runs this step and the next one, so the value is reset twice in a row.
     */
    private void migrateVersion19(){
        Log.d("TAG", "Migrating V19");

        SyncPreferences preferences = new SyncPreferences(context);
        preferences.edit().lastUpdate().put(0L).apply();
    }

    /**
     * Like step 19, this step only resets lastUpdate, unconditionally.
     */
    private void migrateVersion20(){
        Log.d("TAG", "Migrating V20");

        SyncPreferences preferences = new SyncPreferences(context);
        preferences.edit().lastUpdate().put(0L).apply();
    }

    private void migrateVersion21(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V21");

        // Migrate AuthenticationMethodsRealm
        if (!schema.contains("AuthenticationMethodsRealm")) {
            schema.create("AuthenticationMethodsRealm")
                    .addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class)
                    .addField("image", String.class)
                    .addField("action", String.class)
                    .addField("actionParam", String.class)
                    .addField("signUpRequired", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("order", Integer.class, FieldAttribute.REQUIRED);
        }
    }

    private void migrateVersion22(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V22");

        // Migrate MarkPDFRealm
        if (!schema.contains("MarkPDFRealm")){
            // Created only when absent, so a second run leaves an existing MarkPDFRealm untouched.
            schema.create("MarkPDFRealm")
                .addField("id", Long.class, FieldAttribute.PRIMARY_KEY)
                .addField("contentId", Integer.class, FieldAttribute.REQUIRED)
                .addField("pageNumber", Integer.class, FieldAttribute.REQUIRED);
        }
    }

    private void migrateVersion23(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V23");

        // Migrate AnnotationPDFRealm
        if (!schema.contains("AnnotationPDFRealm")){
                // Created only when absent. startIndex and endIndex are REQUIRED Integers
                // alongside pageNumber.
                schema.create("AnnotationPDFRealm")
                .addField("id", Long.class, FieldAttribute.PRIMARY_KEY)
                .addField("contentId", Integer.class, FieldAttribute.REQUIRED)
                .addField("title", String.class)
                .addField("pageNumber", Integer.class, FieldAttribute.REQUIRED)
                .addField("msg", String.class)
                .addField("startIndex", Integer.class, FieldAttribute.REQUIRED)
                .addField("endIndex", Integer.class, FieldAttribute.REQUIRED);
        }
    }

    private void migrateVersion24(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V24");

        // Migrate AuthenticationMethodsRealm
        RealmObjectSchema authenticationMethodsRealm = schema.get("AuthenticationMethodsRealm");
        if (!authenticationMethodsRealm.hasField("root")) {
            authenticationMethodsRealm.addField("root", boolean.class);
            SyncPreferences preferences = new SyncPreferences(context);
            preferences.edit().lastUpdate().put(0L).apply();
            Log.d("TAG", "Reset lastUpdate");
        }
    }

    private void migrateVersion25(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V25");

        // Migrate ContentRealm
        RealmObjectSchema content = schema.get("ContentRealm");
        // finishDate alone decides whether both finishDate and metadata are added and lastUpdate
        // is reset.
        if (!content.hasField("finishDate")) {
            content.addField("finishDate", Date.class);
            content.addField("metadata", String.class);
            SyncPreferences preferences = new SyncPreferences(context);
            preferences.edit().lastUpdate().put(0L).apply();
            Log.d("TAG", "Reset lastUpdate");
        }
    }

    private void migrateVersion28(RealmSchema schema, DynamicRealm realm){
        Log.d("TAG", "Migrating V28");

        // StringRealm must exist before pageText can use it as its element type, so it is created
        // first.
        if (!schema.contains("StringRealm")){
            schema.create("StringRealm")
                    .addField("value", String.class);
        }

        if (schema.contains("BookDataRealm")){
            RealmObjectSchema bookDataRealm = schema.get("BookDataRealm");
            if (!bookDataRealm.hasField("pageText")) {
                bookDataRealm.addRealmListField("pageText", schema.get("StringRealm"));
                // Every stored BookDataRealm object is deleted right after pageText is added. This
                // happens only on the pass that adds the field.
                realm.where("BookDataRealm").findAll().deleteAllFromRealm();
            }
        }
    }

}
