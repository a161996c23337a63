// Stand-in for Realm's FieldAttribute: in-memory replacement, attributes of a field added through
// the migration schema.
package io.realm;

public enum FieldAttribute {
    /** The field's value identifies the object; copyToRealmOrUpdate matches on it. */
    PRIMARY_KEY,
    /** The field cannot hold null; new values start at 0 or false. */
    REQUIRED
}
