/*
 * Starts and stops the paywall audio service through explicit intents that carry start and stop
 * action strings. It also opens the audio asset that matches whether the trial is enabled in
 * AppPreferences.
 */
package com.draroren.minutocarreira.custom;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import androidx.core.content.ContextCompat;

import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallAudioService;

import java.io.IOException;

public class PaymentWallPolicy {
    public static void startAudioService(Context context) {
        Intent startIntent = new Intent(context, PaymentWallAudioService.class);
        startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        // ContextCompat uses startForegroundService on Android 8.0 and later, which requires the
        // service to call startForeground soon after it starts. On older versions it uses
        // startService.
        ContextCompat.startForegroundService(context, startIntent);
    }

    public static void finishAudioService(Context context) {
        Intent startIntent = new Intent(context, PaymentWallAudioService.class);
        startIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        // The stop request is delivered as an ordinary startService call carrying the stop action.
        context.startService(startIntent);
    }

    public static AssetFileDescriptor getAssetFileDescriptor(Context context) {
        try {
            // A true trial flag selects the "com_gratuidade" file. A false flag selects the
            // "sem_gratuidade" file.
            boolean isTrialEnabled = new AppPreferences(context).isTrialEnabled().get();

            return context.getAssets().openFd(isTrialEnabled ? "audio_minutocarreira_com_gratuidade.wav" : "audio_minutocarreira_sem_gratuidade.wav");
        } catch (IOException e) {
            // Returns null when the asset cannot be opened, so callers must check for null.
            return null;
        }
    }
}
