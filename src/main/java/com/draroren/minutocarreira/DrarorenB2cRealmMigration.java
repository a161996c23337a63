/*
 * Upgrades the app's Realm database schema through a DynamicRealm, after first calling the base
 * CustomRealmMigration. migrate makes sure FavoriteRealm exists, then runs each versioned step
 * whose version lies in the range being crossed, in ascending order. A jump from 16 to 25
 * therefore runs the 17, 21 and 25 steps one after another. Each schema step checks for the class
 * or field before creating it, so rerunning a step on a schema that already has it changes
 * nothing. Steps 17 and 25 also reset the sync preference lastUpdate when they add fields.
 */
package com.draroren.minutocarreira;

import android.content.Context;
import android.util.Log;

import com.draroren.content.base.CustomRealmMigration;
import com.draroren.content.base.SyncPreferences;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class DrarorenB2cRealmMigration extends CustomRealmMigration {

    /**
     * Set to true only after migrate has run all of its steps without throwing.
     */
    boolean madeMigration = false;
    /**
     * Used to build SyncPreferences in steps 17 and 25; the 15 to 16 step uses the application
     * instance instead.
     */
    private Context context;


    public DrarorenB2cRealmMigration(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        super.migrate(realm,oldVersion,newVersion);
        Log.d("TAG", "Custom Migrating");
        // Read after super.migrate has returned, so the steps below see the schema with the base
        // class's changes applied.
        RealmSchema schema = realm.getSchema();
        // Runs for every upgrade and before the versioned steps, because steps 17 and 25 call
        // schema.get("FavoriteRealm") and need the class to exist.
        migrateFavorite(schema);
        // Matches only that exact pair of versions; an upgrade from 15 straight to 17 or later
        // skips this step.
        if(oldVersion == 15 && newVersion == 16){
            Log.d("TAG", "Custom Migrating");
            SyncPreferences syncPreferences = new SyncPreferences(DrarorenB2cApplication.getInstance());
            syncPreferences.lastUpdate().put(1l);
        }
        // Each gate runs when the upgrade crosses its version: 20 to 25 skips step 17, runs step
        // 21 because 20 < 21 and 25 >= 21, then runs step 25.
        if(oldVersion <17 && newVersion >= 17)
        {
            Log.d("TAG", "17 Migrating");
            migrateVersion17(schema,realm);
        }
        if(oldVersion <21 && newVersion >= 21)
        {
            migrateVersion21(schema,realm);
        }
        if(oldVersion <25 && newVersion >= 25)
        {
            migrateVersion25(schema,realm);
        }
        madeMigration = true;
    }

    private void migrateFavorite(RealmSchema schema) {
        if (!schema.contains("FavoriteRealm")) {
            Log.d("TAG", "Migrating To FavoriteRealm!");
            schema.create("FavoriteRealm")
                    .addField("type", String.class)
                    .addField("title", String.class)
                    .addField("status", int.class)
                    .addField("image", String.class)
                    .addField("order", int.class)
                    .addField("action", String.class)
                    .addField("parameters", String.class);
        }
    }
    private void migrateVersion17(RealmSchema schema,DynamicRealm realm)
    {
        RealmObjectSchema favoriteSchema = schema.get("FavoriteRealm");
        // The field check ties the lastUpdate reset to the run where subtitle is actually added;
        // if the column already exists, nothing changes.
        if(!favoriteSchema.hasField("subtitle")) {
            favoriteSchema.addField("subtitle", String.class);
            SyncPreferences syncPreferences = new SyncPreferences(context);
            syncPreferences.edit().lastUpdate().put(0l).apply();
        }
    }
    private void migrateVersion21(RealmSchema schema,DynamicRealm realm)
    {
        Log.d("TAG", "Migrating V21");
        if (!schema.contains("BrandRealm")) {
            Log.d("TAG", "Migrating BrandRealm");
            // Both list fields link to the IntRealm class, which must already be in the schema
            // when this step runs.
            schema.create("BrandRealm")
                    .addField("id", int.class)
                    .addField("name", String.class)
                    .addField("description", String.class)
                    .addField("image", String.class)
                    .addField("order", int.class)
                    .addRealmListField("sectionList", schema.get("IntRealm"))
                    .addRealmListField("categoriesList", schema.get("IntRealm"));
        }
        if (!schema.contains("CarreiraContentRealm")) {
            Log.d("TAG", "Migrating CarreiraContentRealm");
            // Held in a local so the schema can be passed to its own contentList field, making
            // each content link to a list of other contents.
            final RealmObjectSchema carreiraContentRealm = schema.create("CarreiraContentRealm");
            carreiraContentRealm
                    .addField("id", int.class)
                    .addField("type", String.class)
                    .addField("name", String.class)
                    .addField("description", String.class)
                    .addField("image", String.class)
                    .addRealmListField("sectionList", schema.get("IntRealm"))
                    .addRealmListField("contentList", carreiraContentRealm)
                    .addField("order", int.class)
                    .addField("status", int.class)
                    .addField("expirationDate", Date.class)
                    .addField("progress", int.class)
                    .addField("synced", boolean.class)
                    .addField("filename", String.class)
                    .addRealmListField("contentPointsList", schema.get("ContentPointsRealm"))
                    .addRealmListField("userPointsList", schema.get("UserPointsRealm"))
                    .addField("createdAt", Date.class)
                    .addField("assignDate", Date.class)
                    .addField("slideTime", int.class)
                    .addRealmListField("prerequisites", schema.get("IntRealm"))
                    .addRealmListField("contentAttemptsList", schema.get("ContentAttemptsRealm"))
                    .addField("maxAttempts", int.class)
                    .addField("minScore", int.class)
                    .addField("scoreMandatory", boolean.class)
                    .addField("taskId", int.class)
                    .addField("targetType", int.class)
                    .addField("destination", String.class)
                    .addField("mandatory", boolean.class)
                    .addRealmListField("categoryList", schema.get("IntRealm"))
                    .addField("consumablePortion", int.class)
                    .addField("consumablePortionType", String.class)
                    .addField("spineIndex", int.class)
                    .addField("spineProgress", float.class)
                    .addField("checkpoint", int.class)
                    .addField("lastUpdate", long.class)
                    .addField("brand", int.class);
        }
        if (!schema.contains("AnnotationRealm")) {
            // The boxed Integer id is the primary key, and REQUIRED makes contentId, spineIndex
            // and spineProgress non-nullable despite their boxed types.
            schema.create("AnnotationRealm")
                    .addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
                    .addField("contentId", Integer.class, FieldAttribute.REQUIRED)
                    .addField("title", String.class)
                    .addField("msg", String.class)
                    .addField("spineIndex", Integer.class, FieldAttribute.REQUIRED)
                    .addField("spineProgress", Float.class, FieldAttribute.REQUIRED);

        }
    }
    private void migrateVersion25(RealmSchema schema,DynamicRealm realm)
    {
        Log.d("TAG", "Migrating V25");
        RealmObjectSchema carreiraContentRealm = schema.get("CarreiraContentRealm");
        // Only finishDate is checked, but metadata is added in the same block, so the two columns
        // always appear together.
        if(!carreiraContentRealm.hasField("finishDate")) {
            carreiraContentRealm.addField("finishDate", Date.class);
            carreiraContentRealm.addField("metadata", String.class);
            SyncPreferences syncPreferences = new SyncPreferences(context);
            syncPreferences.edit().lastUpdate().put(0l).apply();
            Log.d("TAG", "Reset lastUpdate");
        }
        RealmObjectSchema favoriteSchema = schema.get("FavoriteRealm");
        // Also adds subtitle when step 17 did not; on a 16 to 25 upgrade, step 17 adds it first
        // and this check finds it present.
        if(!favoriteSchema.hasField("subtitle"))
            favoriteSchema.addField("subtitle", String.class);
    }
}
