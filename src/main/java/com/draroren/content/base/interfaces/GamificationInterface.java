package com.draroren.content.base.interfaces;

import com.draroren.content.base.base.BaseLevel;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.Points;

import java.util.Date;
import java.util.List;

/**
 * Points and levels; L is the app's level subtype.
 */
public interface GamificationInterface<L extends BaseLevel> {

    /**
     * The points a content awards, from its point rules, for finishing at the given date with the
     * given score (0 for contents without a score).
     */
    List<Points> calc(List<ContentPoints> contentPointsList, Date date, int score);

    /**
     * Replaces the stored levels; null leaves them untouched.
     */
    void setLevelList(List<L> levels);

    /**
     * Empties what this interface stores, including the levels given through setLevelList.
     */
    void clearDatabase();
}
