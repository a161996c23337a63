/*
 * Realm library module covering every model class in this project, for use in schema
 * configurations.
 */
package com.draroren.content.base.database;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class BaseModuleRealm {
}
