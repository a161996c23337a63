/*
 * Connects the gamification manager to the app; a level-up only logs the new power value and opens
 * no screen.
 */
package com.draroren.minutocarreira.initializer.gamification;

import android.content.Context;
import android.util.Log;

import com.draroren.contextgamification.GamificationManager;

public class GamificationModel extends GamificationManager {
    public GamificationModel(Context context) {
        super(context);
    }

    @Override
    public void openLevelUpActivity(int newPower) {
        Log.d("TAG", "Open Level Up Activity " + newPower);
    }
}
