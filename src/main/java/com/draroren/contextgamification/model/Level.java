package com.draroren.contextgamification.model;

import com.draroren.content.base.base.BaseLevel;

/**
 * A gamification level: the user reaches it at minPoints points; power is its rank, 1 for the
 * first level.
 */
public class Level extends BaseLevel {

    /**
     * Immutable once built. LevelRealmConverter copies these five fields into LevelRealm, so a new
     * field must be added there as well.
     */
    private final int id;
    private final String name;
    private final String image;
    private final int power;
    private final int minPoints;

    public Level(int id, String name, String image, int power, int minPoints) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.power = power;
        this.minPoints = minPoints;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getPower() {
        return power;
    }

    public int getMinPoints() {
        return minPoints;
    }
}
