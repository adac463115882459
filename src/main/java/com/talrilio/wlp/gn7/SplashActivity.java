/*
 * Full-screen splash that sets the splash drawable as the background, decoded with
 * ApplicationData's RGB_565 options. It also sets metro.ttf on two labels and shows the cached
 * version. A background thread then waits three seconds and opens the welcome screen. onDestroy
 * interrupts that thread; the sleep then throws, and the catch only finishes the activity, so
 * leaving early opens nothing.
 */
package com.talrilio.wlp.gn7;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity {

    private ApplicationData appData;
    private Intent welcomeActivity;
    private Thread background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_activity_splash);

        //Instantiations of class variables
        this.appData = new ApplicationData(this.getApplicationContext());

        //Set views
        Bitmap bitmapImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.splash, this.appData.getBitmapOptions());
        RelativeLayout splashBackground = (RelativeLayout) this.findViewById(R.id.splashBackground);
        splashBackground.setBackground(new BitmapDrawable(this.getResources(), bitmapImage));

        TextView tvbeauty = (TextView) this.findViewById(R.id.beauty);
        TextView tvtitle = (TextView) this.findViewById(R.id.splashAppName);
        // Typeface.createFromAsset runs on each getFont call, so the font file is loaded twice
        // here.
        tvbeauty.setTypeface(this.appData.getFont("metro.ttf"));
        tvtitle.setTypeface(this.appData.getFont("metro.ttf"));

        TextView tvversion = (TextView)this.findViewById(R.id.splashVersion);
        // CURRENT_VERSION was set by the ApplicationData constructor just above, or was already
        // set earlier in this process.
        tvversion.setText("v" + ApplicationData.CURRENT_VERSION);

        // Keeps the splash visible for a fixed delay without blocking the UI thread, then replaces
        // this task with the welcome screen; onDestroy interrupts it when the user leaves first.
        background = new Thread() {
            @Override
            public void run() {
                try {
                    welcomeActivity = new Intent(getBaseContext(), WelcomeActivity.class);
                    welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    // Waits 3000 ms; an interrupt during the sleep throws InterruptedException,
                    // which lands in the catch below and skips startActivity.
                    sleep(3000);
                    startActivity(welcomeActivity);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    finish();
                }
            }
        };
        background.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        background.interrupt();
    }
}
