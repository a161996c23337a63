// Stand-in for Realm's RealmConfiguration: in-memory replacement. It names the in-memory store (the
// files dir given to Realm.init plus the realm name) and carries its key, schema version, module
// classes and migration.
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the settings fixed by its Builder: the store's directory and name, a copy of the key, the
 * schema version, the migration and the model classes listed by the given modules.
 */
public class RealmConfiguration {

    static final String DEFAULT_REALM_NAME = "default.realm";
    private static final int KEY_LENGTH = 64;

    private final String directory;
    private final String name;
    final byte[] key;
    final long schemaVersion;
    final RealmMigration migration;
    /** The classes listed by the modules; modules with allClasses add theirs as they are used. */
    final List<Class<?>> moduleClasses;

    private RealmConfiguration(Builder builder) {
        directory = builder.directory;
        name = builder.name;
        key = builder.key;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
        moduleClasses = Collections.unmodifiableList(new ArrayList<>(builder.moduleClasses));
    }

    String path() {
        return new File(directory, name).getAbsolutePath();
    }

    public static class Builder {
        private final String directory;
        private String name = DEFAULT_REALM_NAME;
        private byte[] key;
        private long schemaVersion;
        private RealmMigration migration;
        private final List<Class<?>> moduleClasses = new ArrayList<>();

        /** Needs Realm.init(Context) first: the store lives under the context's files dir. */
        public Builder() {
            directory = Realm.filesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            name = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (key.length != KEY_LENGTH) {
                throw new IllegalArgumentException(String.format(
                        "The provided key must be %s bytes. Yours was: %s", KEY_LENGTH, key.length));
            }
            this.key = Arrays.copyOf(key, key.length);
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException(
                        "Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** Each module must be an instance of a class annotated with @RealmModule. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            moduleClasses.clear();
            addModule(baseModule);
            if (additionalModules != null) {
                for (Object module : additionalModules) {
                    addModule(module);
                }
            }
            return this;
        }

        private void addModule(Object module) {
            if (module == null) {
                throw new IllegalArgumentException("A non-null module must be provided");
            }
            RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(module.getClass().getCanonicalName()
                        + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            // Only the classes listed in the annotation are taken, and allClasses and the other
            // module flags are not read here, whereas Realm builds the schema from all the app's
            // model classes when allClasses is set.
            moduleClasses.addAll(Arrays.asList(annotation.classes()));
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
