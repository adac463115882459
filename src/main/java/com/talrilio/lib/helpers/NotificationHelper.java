/*
 * Posts a notification asking the user to rate the app. Tapping it opens the store page, whose URI
 * is the app_market_uri prefix followed by a package name.
 */
package com.talrilio.lib.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrilio.lib.R;

public class NotificationHelper {

    private Context mContext;

    public NotificationHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Posts the rate notification under id; a tap opens the store page of packageName and clears it.
     */
    public void createNotification(int id, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.mContext.getString(R.string.app_market_uri) + packageName));
        Notification notification = new Notification.Builder(this.mContext)
                .setSmallIcon(R.drawable.home_rate_this)
                .setContentTitle(this.mContext.getString(R.string.notification_rate_title))
                .setContentText(this.mContext.getString(R.string.notification_rate_text))
                .setContentIntent(PendingIntent.getActivity(this.mContext, id, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying again with the same id replaces the earlier notification rather than adding a
        // second one.
        manager.notify(id, notification);
    }
}
