/*
 * Launcher step that reads the display-splash preference and starts either the splash or the
 * welcome screen, then finishes itself. Both intents carry NEW_TASK with CLEAR_TASK, so the target
 * becomes the root of a fresh task and this activity leaves no back-stack entry.
 */
package com.talrilio.wlp.gn7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.talrilio.lib.utils.Constants;

public class BouncerActivity extends AppCompatActivity {

    private SharedPreferences appPreferences;
    private Intent welcomeActivity;
    private Intent splashActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.welcomeActivity = new Intent(this.getBaseContext(), WelcomeActivity.class);
        this.welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        this.splashActivity = new Intent(this.getBaseContext(), SplashActivity.class);
        this.splashActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.splashActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.splashActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // These are the app-wide default preferences, so the splash key must be written to this
        // same store to have any effect.
        this.appPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        // A missing key reads as true, so a first launch shows the splash.
        if (this.appPreferences.getBoolean(Constants.PREF_KEY_DISPLAY_SPLASH, true)) {
            this.startActivity(this.splashActivity);
            this.finish();
        } else {
            this.startActivity(this.welcomeActivity);
            this.finish();
        }
    }
}
