/*
 * Builds the app's home screen: a six-tile grid whose taps open the wallpaper list, the store
 * page, other apps, a Facebook page, an email to the developer, or exit. onCreate sets up the
 * analytics tracker, helper data, first-run handling and ads, then binds the grid through the
 * inner GridAdapter, which pairs each position with a title, description, icon and cycling colour.
 * Both exit paths, the last tile and a double back press, show the loaded interstitial or else
 * finish. Screen-view hits are sent on start and stop, and onDestroy ends the whole process.
 */
package com.talrilio.wlp.gn7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talrilio.lib.helpers.AdsHelper;
import com.talrilio.lib.helpers.NotificationHelper;
import com.talrilio.lib.utils.Constants;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("ALL")
public class WelcomeActivity extends AppCompatActivity {

    //-----<All variable declaration>-----
    private long appExit;
    /**
     * Held as an array because Intent.EXTRA_EMAIL expects a String[] of recipients.
     */
    private String[] devEmail;
    //-----<Interstitial ad>-----
    private InterstitialAd adInterstitial;
    //-----<Floating action button>-----
    private FloatingActionButton fabSettings;
    //-----<Grid view>-----
    private GridView gridView;
    /**
     * Index positions in these arrays must match the position cases handled in the grid click
     * listener.
     */
    private GridAdapter gridAdapter;
    private String[] gridTitles;
    private String[] gridDescriptions;
    private String[] gridColors;
    /**
     * Reused for each tile tap; it only holds the last intent that was started.
     */
    private Intent gridOnClickIntent;
    private ApplicationData appData;
    //-----<Grid icons>-----
    private int[] gridIcons = {R.drawable.home_view_wallpapers, R.drawable.home_rate_this, R.drawable.home_view_other, R.drawable.home_join_facebook, R.drawable.home_email_dev, R.drawable.home_exit};
    //-----<App Preferences>-----
    private SharedPreferences appPreferences;
    private Tracker mTracker;
    //-----</ All variable declaration>-----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag only exists from KitKat on, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.layout_activity_welcome);
        // This cast only works if the manifest declares CommonApplication (or a subclass) as the
        // application class.
        CommonApplication application = (CommonApplication) getApplication();
        mTracker = application.getDefaultTracker();
        //-----<Instance creating>-----
        appData = new ApplicationData(this);
        // appData must exist before checkFirstRun, which reads its package name and schedules work
        // on it.
        devEmail = new String[]{getString(R.string.dev_email)};
        //-----</ Instance creating>-----
        checkFirstRun();
        // Loads ads before the grid is wired, so adInterstitial is already set when the exit tile
        // or back button is used.
        loadAds();
        //-----<Grid data>-----
        gridTitles = getResources().getStringArray(R.array.titles);
        gridDescriptions = getResources().getStringArray(R.array.descriptions);
        gridColors = getResources().getStringArray(R.array.title_background_colors);
        //-----</Grid data>-----
        gridAdapter = new GridAdapter(this, gridTitles, gridDescriptions, gridIcons, gridColors);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (position == 0) {
                    gridOnClickIntent = new Intent(WelcomeActivity.this, WallpapersActivity.class);
                    startActivity(gridOnClickIntent);
                } else if (position == 1) {
                    // The market URI prefix is joined with the package name to open this app's own
                    // store listing.
                    gridOnClickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_market_uri) + appData.getPackageName()));
                    startActivity(gridOnClickIntent);
                } else if (position == 2) {
                    gridOnClickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.view_other_apps_uri)));
                    startActivity(gridOnClickIntent);
                } else if (position == 3) {
                    String fbUrl = getResources().getString(R.string.join_facebook_url);
                    String fbUri = getResources().getString(R.string.join_facebook_uri);
                    // As used here, index 0 is 1 when the Facebook app is installed and index 1
                    // holds its version code.
                    ArrayList<Integer> fb = appData.isPackageExists(Constants.PKG_NAME_FACEBOOK, true);
                    // Facebook app installed: pick the URI form by its version code
                    if (fb.get(0) == 1) {
                        if (fb.get(1) >= 3002850) {
                            // Newer app versions take the web URL wrapped in the
                            // join_facebook_uri_new prefix, while older ones get the fixed fbUri.
                            gridOnClickIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.join_facebook_uri_new) + fbUrl));
                        } else {
                            gridOnClickIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(fbUri));
                        }
                    } else {
                        gridOnClickIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(fbUrl));
                    }
                    startActivity(gridOnClickIntent);
                } else if (position == 4) {
                    Intent emailActivity = new Intent(Intent.ACTION_SEND);
                    emailActivity.putExtra(Intent.EXTRA_EMAIL, devEmail);
                    emailActivity.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The message/rfc822 type limits the chooser to apps that handle email
                    // messages.
                    emailActivity.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailActivity, getString(R.string.app_complete_action)));
                } else if (position == 5) {
                    // The activity is finished here only when no interstitial is ready; if one is
                    // shown, this branch does not call finish.
                    if (adInterstitial.isLoaded()) {
                        adInterstitial.show();
                    } else {
                        finish();
                    }
                }
            }
        });
        //-----<Setting floating action setup>-----
        fabSettings = (FloatingActionButton) findViewById(R.id.floatAction);
        fabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, SettingsActivity.class));
            }
        });
        //-----</ Setting floating action setup>-----
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One screen-view hit each time the screen becomes visible.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Built the same way as in onStart, then tagged so analytics closes the session.
        Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
        // Ends the analytics session
        hit.put("&sc", "end");
        mTracker.send(hit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kills the whole app process, not just this activity, so any other activity and pending
        // Handler callbacks die with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms; e.g. a press at 10000 ms stores appExit, then a
        // press at 11500 exits (12000 > 11500) but one at 12500 only shows the toast again and
        // restarts the window. appExit starts at 0, so the first press always shows the toast.
        if (appExit + 2000 > System.currentTimeMillis()) {
            if (adInterstitial.isLoaded()) {
                adInterstitial.show();
            } else {
                finish();
            }
        } else {
            Toast.makeText(WelcomeActivity.this, getString(R.string.app_exit_click), Toast.LENGTH_SHORT).show();
            appExit = System.currentTimeMillis();
        }
    }

    /**
     * On first launch shows an explanation dialog, stores the flag and schedules a rate
     * notification after 5 s; on later launches schedules an update check after 2 s when the user
     * has update notices enabled.
     */
    private void checkFirstRun() {
        // The preference file is named after the upper-cased package name; changing this name
        // resets the first-run flag for existing installs.
        String prefsName = appData.getPackageName().toUpperCase();
        // Defaults to true, so a missing key counts as a first run.
        boolean firstRun = getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(Constants.PREF_KEY_FIRST_RUN, true);
        Handler handler = new Handler();
        if (firstRun) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(WelcomeActivity.this);
            alertDialog.setTitle(R.string.first_run_title);
            alertDialog.setMessage(R.string.first_run_desc);
            alertDialog.setIcon(R.drawable.ic_simp_question);
            alertDialog.setNeutralButton(getString(R.string.app_got_it), null).show();
            // commit writes synchronously, so the flag is stored before the method goes on; the
            // dialog shown just before does not wait for the user.
            getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(Constants.PREF_KEY_FIRST_RUN, false).commit();
            // The Runnable runs on this thread's Looper, so it fires after onCreate returns;
            // getApplicationContext keeps the notification independent of this activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper floatingNotification = new NotificationHelper(getApplicationContext());
                    floatingNotification.createNotification(ApplicationData.NOTIFICATION_ID_RATE, appData.getPackageName());
                }
            }, 5000);
        } else {
            // Reads the default shared preferences, a different file from the package-named one
            // that holds the first-run flag.
            appPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // A missing setting counts as enabled, so update checks run until the user turns them
            // off.
            if (appPreferences.getBoolean(Constants.PREF_KEY_NOTIFY_UPDATE, true)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes false to checkUpdates, as the call made at startup.
                        appData.checkUpdates(false);
                    }
                }, 2000);
            }
        }
    }

    private void loadAds() {
        AdsHelper adsHelper = new AdsHelper(this);
        // The banner is placed into the adViewHome view with an empty string as its second
        // argument.
        adsHelper.loadBannerAd(R.id.adViewHome, "");
        // The returned interstitial is kept for the exit tile and back-button handling.
        adInterstitial = adsHelper.loadInterstitialAd(getString(R.string.ad_unit_id_interstitial));
    }

    /**
     * Binds each grid position to a card view; its fields cache the last row and views looked up,
     * so it is not meant for concurrent use.
     */
    class GridAdapter extends ArrayAdapter<String> {
        Context context;
        LayoutInflater inflater;
        int icons[];
        String titles[];
        String descriptions[];
        String colors[];
        View row;
        ImageView icon;
        TextView title, description;

        GridAdapter(Context context, String title[], String description[], int icon[], String color[]) {
            // Titles back the ArrayAdapter, so the tile count equals titles.length and
            // descriptions and icons must be at least that long.
            super(context, R.layout.layout_item_card, R.id.titleText, title);
            this.context = context;
            this.titles = title;
            this.descriptions = description;
            this.icons = icon;
            this.colors = color;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            row = convertView;
            // Reuses a recycled card when the GridView supplies one and inflates a new one only
            // when convertView is null.
            if (row == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.layout_item_card, parent, false);
            }
            icon = (ImageView) row.findViewById(R.id.imageView);
            title = (TextView) row.findViewById(R.id.titleText);
            // Colours repeat every four tiles, e.g. position 5 uses colors[1], so the colour array
            // needs at least four entries.
            title.setBackgroundColor(Color.parseColor(colors[position % 4]));
            description = (TextView) row.findViewById(R.id.descText);
            // Icons, titles and descriptions are indexed directly by position, unlike colours.
            icon.setImageResource(icons[position]);
            title.setText(titles[position]);
            description.setText(descriptions[position]);
            return row;
        }
    }
}
