/*
 * Checks for a newer release on a background thread and reports back on the Handler's thread. run
 * reads the first line of the version resource and compares it with the installed versionName
 * through isNewer. It then posts one Runnable that opens the update dialog or, when force is set,
 * toasts either the failure or the up-to-date message. force has to be set before start, because
 * run reads it.
 */
package com.talrilio.lib.runnables;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.talrilio.lib.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Off the main thread, reads the newest version name from the first line of update_version_url; a
 * newer one is offered in a dialog, and only a forced check tells that none is or that it failed.
 */
public class UpdateRunnable extends Thread {

    private AppCompatActivity activity;
    private Handler handler;
    private boolean force;

    public UpdateRunnable(AppCompatActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Returns this so the call can be chained between construction and start(). Without it force
     * stays false, which gives a silent check.
     */
    public UpdateRunnable force(boolean force) {
        this.force = force;
        return this;
    }

    @Override
    public void run() {
        String latest = null;
        boolean newer = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(this.activity.getString(R.string.update_version_url)).openStream()))) {
            latest = reader.readLine().trim();
            String installed = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
            newer = isNewer(latest, installed);
        } catch (Exception ex) {
            // Any failure ends here, including an empty response (readLine gives null) and a
            // non-numeric part in either version. Clearing latest is what makes the posted code
            // toast update_failed.
            latest = null;
        }
        // Final copies that the anonymous Runnable below can capture.
        final String version = latest;
        final boolean update = newer;
        // Dialogs and toasts are built in the posted Runnable on the handler's thread, never on
        // this worker.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (update) {
                    showUpdateDialog(version);
                } else if (force) {
                    Toast.makeText(activity, version == null ? R.string.update_failed : R.string.update_latest, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUpdateDialog(String version) {
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.update_title)
                .setMessage(this.activity.getString(R.string.update_message, version))
                .setPositiveButton(R.string.update_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_market_uri) + activity.getPackageName())));
                    }
                })
                .show();
    }

    /**
     * Compares dotted version names number by number, a missing number counting as 0: 1.10 is newer than 1.9.
     */
    public static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\.");
        String[] b = installed.split("\\.");
        // The loop runs to the longer length. For example, 2.0 against 1.7.3 returns true at the
        // first step, since 2 > 1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
