package com.draroren.contextgamification.model;

import io.realm.annotations.RealmModule;

/**
 * Library module with the Realm classes of the gamification context, added by the app to its
 * Realm configuration.
 */
@RealmModule(library = true, classes = {LevelRealm.class})
public class GamificationModuleRealm {
}
