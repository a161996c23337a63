// Stand-in for Realm's RealmObjectSchema: in-memory replacement, the fields of one stored class.
// It is read from the model class's declared fields when the class is first used, and a migration
// edits it; adding, removing and renaming fields also changes the stored objects' values (a field
// the Java class lacks is kept beside the object), and transform runs over every stored object.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    /** One field: its Java type, the class it links to (object or list link) and its attributes. */
    static final class FieldDef {
        Class<?> type;
        RealmObjectSchema target;
        boolean list;
        boolean required;
    }

    /** Runs once per stored object of the class during transform. */
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final RealmStore store;
    final String className;
    /** The model class bound to this schema, or null for a class only the migration knows. */
    Class<?> javaClass;
    final Map<String, FieldDef> fields = new LinkedHashMap<>();
    String primaryKey;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Any field type and any name are accepted here, while Realm throws
        // IllegalArgumentException for a type it cannot store or an empty name.
        FieldDef def = new FieldDef();
        def.type = fieldType;
        List<FieldAttribute> given = Arrays.asList(attributes);
        def.required = fieldType.isPrimitive() || given.contains(FieldAttribute.REQUIRED)
                || given.contains(FieldAttribute.PRIMARY_KEY) && fieldType != String.class;
        synchronized (store) {
            if (given.contains(FieldAttribute.PRIMARY_KEY)) {
                if (primaryKey != null) {
                    throw new IllegalStateException("A primary key is already defined in '" + className + "'.");
                }
                primaryKey = fieldName;
            }
            put(fieldName, def, RealmStore.defaultValue(fieldType, def.required));
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        FieldDef def = new FieldDef();
        def.type = objectSchema.javaClass;
        def.target = objectSchema;
        synchronized (store) {
            put(fieldName, def, null);
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        FieldDef def = new FieldDef();
        def.type = RealmList.class;
        def.target = objectSchema;
        def.list = true;
        synchronized (store) {
            put(fieldName, def, null);
        }
        return this;
    }

    /** Adds the field; stored objects without a Java field of that name get the default value. */
    private void put(String fieldName, FieldDef def, Object initial) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, def);
        for (Object row : store.table(className)) {
            boolean javaField = !(row instanceof RealmStore.Record)
                    && RealmStore.fields(row.getClass()).containsKey(fieldName);
            if (!javaField) {
                store.write(row, fieldName, def.list ? new RealmList<>() : initial);
            }
        }
    }

    public RealmObjectSchema removeField(String fieldName) {
        synchronized (store) {
            checkExists(fieldName);
            fields.remove(fieldName);
            if (fieldName.equals(primaryKey)) {
                primaryKey = null;
            }
            for (Object row : store.table(className)) {
                store.clear(row, fieldName);
            }
        }
        return this;
    }

    /** Renames the field; each stored object's value moves with it. */
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        synchronized (store) {
            checkExists(currentFieldName);
            if (fields.containsKey(newFieldName)) {
                throw new IllegalArgumentException("Field already exists in '" + className + "': " + newFieldName);
            }
            Map<String, FieldDef> renamed = new LinkedHashMap<>();
            for (Map.Entry<String, FieldDef> entry : fields.entrySet()) {
                renamed.put(entry.getKey().equals(currentFieldName) ? newFieldName : entry.getKey(), entry.getValue());
            }
            fields.clear();
            fields.putAll(renamed);
            if (currentFieldName.equals(primaryKey)) {
                primaryKey = newFieldName;
            }
            for (Object row : store.table(className)) {
                Object value = store.read(row, currentFieldName);
                store.clear(row, currentFieldName);
                store.write(row, newFieldName, value);
            }
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        synchronized (store) {
            return fields.containsKey(fieldName);
        }
    }

    public Set<String> getFieldNames() {
        synchronized (store) {
            return new LinkedHashSet<>(fields.keySet());
        }
    }

    public RealmObjectSchema removePrimaryKey() {
        synchronized (store) {
            if (primaryKey == null) {
                throw new IllegalStateException(className + " doesn't have a primary key.");
            }
            primaryKey = null;
        }
        return this;
    }

    /** Calls the function for every stored object of this class. */
    public RealmObjectSchema transform(Function function) {
        List<Object> rows;
        synchronized (store) {
            rows = new ArrayList<>(store.table(className));
        }
        for (Object row : rows) {
            function.apply(new DynamicRealmObject(store, row));
        }
        return this;
    }

    private void checkExists(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
    }

    /** Binds a model class: its persisted fields that the schema lacks are added. */
    void bind(Class<?> modelClass) {
        javaClass = modelClass;
        for (Field field : RealmStore.fields(modelClass).values()) {
            if (fields.containsKey(field.getName())) {
                continue;
            }
            FieldDef def = new FieldDef();
            def.type = field.getType();
            // @Required is not read here, so boxed fields stay nullable. In Realm, @Required makes
            // them non-null.
            def.required = def.type.isPrimitive();
            if (List.class.isAssignableFrom(def.type)) {
                def.list = true;
                Class<?> element = elementType(field);
                if (element != null && RealmModel.class.isAssignableFrom(element)) {
                    def.target = store.schema.register(element);
                }
            } else if (RealmModel.class.isAssignableFrom(def.type)) {
                def.target = store.schema.register(def.type);
            }
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                primaryKey = field.getName();
            }
            fields.put(field.getName(), def);
        }
    }

    private static Class<?> elementType(Field field) {
        java.lang.reflect.Type type = field.getGenericType();
        if (type instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.Type argument = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return null;
    }
}
