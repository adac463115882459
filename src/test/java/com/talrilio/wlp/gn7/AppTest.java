/*
 * Robolectric tests that drive the app end to end: they build and click activities, then read
 * started intents from the shadow application and dialogs, toasts and notifications from their
 * shadows. Network tests start a local HttpServer that serves a folder plus a fixed version text,
 * and stopHost tears it down after each test. waitFor awaits background work by sleeping and
 * draining the main looper, so posted Runnables and AsyncTask callbacks run. idleFor advances the
 * looper clock for delayed posts.
 */
package com.talrilio.wlp.gn7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import com.talrilio.lib.runnables.UpdateRunnable;
import com.talrilio.lib.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The application's shadow queues each activity started from it and holds the granted
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File stubHost = new File("stubs/host");
    private HttpServer host;

    @After
    public void stopHost() {
        // Tests that never start the host leave this null.
        if (host != null) {
            host.stop(0);
        }
    }

    /** The stand-in host on the port that the app's settings name: the files under root, and version as the version file. */
    private void startHost(File root, String version) throws Exception {
        // Binding the fixed port fails while an earlier host still holds it, which is why stopHost
        // runs after every test.
        host = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        host.createContext("/", exchange -> {
            // The request path is resolved under root, so /a/b.png maps to root/a/b.png.
            File file = new File(root, exchange.getRequestURI().getPath());
            // Any path ending in version.txt gets the given version text. Other existing files are
            // served as they are, and everything else becomes a 404.
            byte[] body = file.getName().equals("version.txt") ? version.getBytes() : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // A length of -1 tells HttpServer there is no body, which suits the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        host.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s. On timeout it returns quietly, so the
        // assertion after it reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Runs what workers posted to the main looper, which would not run while the test
            // thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private WelcomeActivity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private Intent clickCard(WelcomeActivity activity, int position) {
        ((GridView) activity.findViewById(R.id.gridView)).performItemClick(null, position, position);
        return shadowOf(app).getNextStartedActivity();
    }

    private PreferenceFragment settings() {
        // setup takes the activity through resume, so the fragment transaction from onCreate has
        // run and the fragment is found under android.R.id.content.
        return (PreferenceFragment) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void launcherOpensSplashWhichOpensWelcomeAfterThreeSeconds() throws Exception {
        Robolectric.buildActivity(BouncerActivity.class).setup();
        assertEquals(SplashActivity.class.getName(), nextStarted());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.7", ((TextView) splash.findViewById(R.id.splashVersion)).getText().toString());
        // Nothing starts at once. The next screen follows only after the splash's delay.
        assertNull(shadowOf(app).peekNextStartedActivity());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), nextStarted());
        // A second splash is destroyed before its delay ends. Sleeping past three seconds then
        // shows it started nothing.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        Thread.sleep(3500);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void laterLaunchesCheckForUpdatesUntilTheSettingsSwitchesChangeThem() throws Exception {
        // Version 2.0 is newer than the installed one, so any check finds an update.
        startHost(stubHost, "2.0");
        welcome().findViewById(R.id.floatAction).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        // The intro dialog from this first welcome is kept, so that a later update dialog can be
        // told apart from it.
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        welcome();
        // Advances the looper clock 2 s so anything the welcome screen scheduled has run. waitFor
        // then lets the update thread's posted dialog arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != intro);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_title), shadowOf(update).getTitle());

        PreferenceFragment settings = settings();
        ((SwitchPreference) settings.findPreference(Constants.PREF_KEY_DISPLAY_SPLASH)).setChecked(false);
        ((SwitchPreference) settings.findPreference(Constants.PREF_KEY_NOTIFY_UPDATE)).setChecked(false);
        Robolectric.buildActivity(BouncerActivity.class).setup();
        // With the splash switch off, the launcher goes straight to the welcome screen.
        assertEquals(WelcomeActivity.class.getName(), nextStarted());
        welcome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Gives any check time to finish, so an unchanged latest dialog proves none was shown.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void welcomeShowsSixCardsWithCyclingTitleColours() {
        GridView grid = (GridView) welcome().findViewById(R.id.gridView);
        String[] colors = app.getResources().getStringArray(R.array.title_background_colors);
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            View card = grid.getAdapter().getView(i, null, grid);
            TextView title = (TextView) card.findViewById(R.id.titleText);
            assertEquals(app.getResources().getStringArray(R.array.titles)[i], title.getText().toString());
            assertEquals(app.getResources().getStringArray(R.array.descriptions)[i], ((TextView) card.findViewById(R.id.descText)).getText().toString());
            // Title colours repeat every four cards: card 4 gets colour 0 and card 5 gets colour
            // 1.
            assertEquals(Color.parseColor(colors[i % 4]), ((ColorDrawable) title.getBackground()).getColor());
        }
    }

    @Test
    public void cardsOpenTheirPages() {
        WelcomeActivity activity = welcome();
        // Card positions: 0 wallpapers, 1 this app's store page, 2 other apps, 3 social page, 4
        // e-mail, 5 exit.
        assertEquals(WallpapersActivity.class.getName(), clickCard(activity, 0).getComponent().getClassName());
        assertEquals("market://details?id=com.talrilio.wlp.gn7", clickCard(activity, 1).getDataString());
        assertEquals(app.getString(R.string.view_other_apps_uri), clickCard(activity, 2).getDataString());
        // The e-mail card starts a chooser, so the mail intent sits in its EXTRA_INTENT.
        Intent email = clickCard(activity, 4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{app.getString(R.string.dev_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void facebookCardPicksTheUriByTheAppsVersion() {
        WelcomeActivity activity = welcome();
        String url = app.getString(R.string.join_facebook_url);
        assertEquals(url, clickCard(activity, 3).getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = Constants.PKG_NAME_FACEBOOK;
        // Version 3002850 and above puts join_facebook_uri_new in front of the page URL. 3002849,
        // one below, gets the fixed older URI.
        facebook.versionCode = 3002850;
        // Installing again under the same package name replaces the earlier record.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals(app.getString(R.string.join_facebook_uri_new) + url, clickCard(activity, 3).getDataString());
        facebook.versionCode = 3002849;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals(app.getString(R.string.join_facebook_uri), clickCard(activity, 3).getDataString());
    }

    @Test
    public void exitCardAndTwoQuickBackPressesCloseTheScreen() {
        WelcomeActivity activity = welcome();
        clickCard(activity, 5);
        assertTrue(activity.isFinishing());
        activity = welcome();
        // The first back press only toasts a hint. A second one right after finishes the screen.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.app_exit_click), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reports the interstitial as loaded, but only in the test whose Config names this shadow.
     */
    @Implements(InterstitialAd.class)
    public static class ShadowLoadedAd {
        @Implementation
        protected boolean isLoaded() {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowLoadedAd.class, instrumentedPackages = "com.google.android.gms.ads")
    public void twoQuickBackPressesShowALoadedAdOnTheOpenScreen() {
        WelcomeActivity activity = welcome();
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyTheFirstRunShowsTheIntroAndTheRateNotification() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        welcome();
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.first_run_title), shadowOf(intro).getTitle());
        // Advances the looper 5 s so that anything the first run posts with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Unwraps the notification's PendingIntent to the saved Intent, to check where a tap
        // leads.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(ApplicationData.NOTIFICATION_ID_RATE).contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.talrilio.wlp.gn7", tap.getDataString());

        // Cleared so that the size check below counts only what the second run posts.
        notifications.cancelAll();
        welcome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The same dialog object as before proves the second run showed no intro.
        assertSame(intro, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, shadowOf(notifications).size());
    }

    private WallpapersActivity wallpapers(int position) {
        WallpapersActivity activity = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        ((GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, position, position);
        return activity;
    }

    private File saved(String name) {
        // The folder name has to match the app_name string that WallpapersActivity uses for its
        // folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Plain Wallpapers/" + name);
    }

    @Test
    public void wallpaperTapAsksForStorageThenSavesTheHostsFile() throws Exception {
        startHost(stubHost, "1.7");
        WallpapersActivity activity = wallpapers(1);
        // Without the grant, the tap only requests the permission and writes no file.
        assertArrayEquals(new String[]{Constants.PERMISSION_WRITE_EXTERNAL}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(saved("wallpaper_2.png").exists());

        shadowOf(app).grantPermissions(Constants.PERMISSION_WRITE_EXTERNAL);
        // Simulates the user's answer. 0 is PERMISSION_GRANTED, and 1 is the activity's
        // REQUEST_STORAGE.
        activity.onRequestPermissionsResult(1, new String[]{Constants.PERMISSION_WRITE_EXTERNAL}, new int[]{0});
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved to " + saved("wallpaper_2.png"), ShadowToast.getTextOfLatestToast());
        // The saved bytes must equal the file the host serves from that folder.
        assertArrayEquals(Files.readAllBytes(new File(stubHost, "plain-wallpapers/wallpapers/wallpaper_2.png").toPath()), Files.readAllBytes(saved("wallpaper_2.png").toPath()));
    }

    @Test
    public void wallpaperTheHostLacksEndsInTheFailureToast() throws Exception {
        // An empty temporary root makes every wallpaper request a 404.
        startHost(Files.createTempDirectory("empty").toFile(), "1.7");
        shadowOf(app).grantPermissions(Constants.PERMISSION_WRITE_EXTERNAL);
        wallpapers(2);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // The failure comes at the status check, before the output file would be opened.
        assertFalse(saved("wallpaper_3.png").exists());
    }

    @Test
    public void checkNowAnswersFromTheHost() throws Exception {
        // 1.10 against 1.7 needs the numeric comparison, since as text 1.10 sorts below 1.7.
        startHost(stubHost, "1.10");
        Preference checkNow = settings().findPreference(Constants.PREF_KEY_CHECK_UPDATE);
        checkNow.getOnPreferenceClickListener().onPreferenceClick(checkNow);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Version 1.10 is out.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The port must be freed before a second host can bind it.
        host.stop(0);
        startHost(stubHost, "1.7");
        checkNow.getOnPreferenceClickListener().onPreferenceClick(checkNow);
        // A forced check with no newer version toasts instead of staying silent.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(UpdateRunnable.isNewer("1.10", "1.9"));
        // A missing trailing part counts as 0, so equal versions are not newer.
        assertFalse(UpdateRunnable.isNewer("1.7", "1.7.0"));
    }
}
