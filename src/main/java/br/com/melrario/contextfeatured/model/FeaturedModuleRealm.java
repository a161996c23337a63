package br.com.melrario.contextfeatured.model;

import io.realm.annotations.RealmModule;

/**
 * Library module with the Realm classes of the featured context, added by the app to its Realm
 * configuration.
 */
@RealmModule(library = true, classes = {FeaturedRealm.class, FeaturedItemRealm.class})
public class FeaturedModuleRealm
{
}
