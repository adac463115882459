/*
 * Wraps a Context to give activities app-level helpers: the version name, installed-package
 * lookups, asset fonts, bitmap decode options, update checks and wallpaper downloads. The
 * constructor caches the package name and the download host string. It fills the static
 * CURRENT_VERSION only while that is still null, so later instances reuse the first value.
 * checkUpdates and downloadWallpaper cast the stored Context to AppCompatActivity, so they need an
 * instance built from an activity. SplashActivity passes the application context and uses only the
 * font, bitmap and version parts.
 */
package com.talrilio.wlp.gn7;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talrilio.lib.async.DownloadAsync;
import com.talrilio.lib.runnables.UpdateRunnable;

import java.util.ArrayList;

/**
 * ApplicationData
 */

public class ApplicationData {

    public static String CURRENT_VERSION;
    public static final boolean ADS = true;
    private final String TAG = "ApplicationData";
    public static final int NOTIFICATION_ID_RATE = 23953;
    private Context mContext;
    private BitmapFactory.Options bitmapOptions;
    private String wallpaperDownloadUrl;
    private String packageName;

    ApplicationData(Context mContext) {
        this.mContext = mContext;
        this.bitmapOptions = new BitmapFactory.Options();
        this.packageName = mContext.getPackageName();
        this.wallpaperDownloadUrl = this.mContext.getString(R.string.download_wallpaper_host_url);

        // Static, so only the first instance in a process reads the version; if the lookup fails,
        // "0" is stored instead.
        if (ApplicationData.CURRENT_VERSION == null) {
            ApplicationData.CURRENT_VERSION = this.getVersionName();
        }
    }

    private String getVersionName() {
        String versionName;
        try {
            versionName = mContext
                    .getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            versionName = "0";
        }
        return versionName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Returns [1], or [1, versionCode] when returnVersion is true, for an installed package, and
     * [0] when it is not found; for example, an installed com.facebook.katana with returnVersion
     * true yields [1, its versionCode].
     */
    public ArrayList<Integer> isPackageExists(String targetPackage, boolean returnVersion) {
        ArrayList<Integer> packageData = new ArrayList<>();
        PackageManager pm = this.mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            packageData.add(1);
            if (returnVersion) {
                packageData.add(info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            packageData.add(0);
        }
        return packageData;
    }

    public Typeface getFont(String filename) {
        return Typeface.createFromAsset(this.mContext.getAssets(), filename);
    }

    /**
     * Sets and returns the same Options object on every call: dithered RGB_565, which uses 2 bytes
     * per pixel against ARGB_8888's 4, with no density scaling, so a decoded resource keeps its
     * pixel size.
     */
    public BitmapFactory.Options getBitmapOptions() {
        this.bitmapOptions.inDither = true;
        this.bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.bitmapOptions.inScaled = false;
        return this.bitmapOptions;
    }

    /**
     * The stored Context must be an AppCompatActivity, or the cast throws ClassCastException
     * before UpdateRunnable is built.
     */
    public void checkUpdates(boolean force) {
        new UpdateRunnable((AppCompatActivity)this.mContext, new Handler())
                .force(force)
                .start();
    }

    /**
     * Builds the host string plus the lowercased app name with spaces turned into hyphens; for
     * example, an app name "My App" gives host + "my-app/wallpapers/".
     */
    public String getDownloadUrl() {
        return this.wallpaperDownloadUrl
                + this.mContext.getResources().getString(R.string.app_name)
                .replace(" ", "-")
                .toLowerCase() + "/wallpapers/";
    }

    /**
     * fileName is replaced by the full URL before it is logged and handed, with the target path,
     * to DownloadAsync.
     */
    public void downloadWallpaper(String fileName, String absolutePath) {
        fileName = this.getDownloadUrl() + fileName;
        Log.i(TAG, "Downloading 4K image from  " + fileName);
        new DownloadAsync((AppCompatActivity)this.mContext, fileName, absolutePath).execute();
    }

    public boolean isStoragePermissionGrantedFor(String permission) {
        // Runtime permissions exist from API 23 (M); below that the method returns true without
        // checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
