package com.draroren.epublib.model;

import io.realm.annotations.RealmModule;

/**
 * Declares a Realm library module covering every Realm model class in this library, such as
 * AnnotationRealm and BookDataRealm.
 */
@RealmModule(allClasses = true, library = true)
public class AnnotationModuleRealm {
}
