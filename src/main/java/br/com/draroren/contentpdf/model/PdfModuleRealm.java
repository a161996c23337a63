/*
 * Declares a library Realm module that takes in all Realm model classes of this library.
 */
package br.com.draroren.contentpdf.model;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, allClasses = true)
public class PdfModuleRealm {
}
