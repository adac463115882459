/*
 * Walks the app's chain of screens from the launch intent and prints what each one shows. Each
 * intent is built into a full activity with setup, and its whole view tree is printed. The walk
 * then waits for the next activity that screen starts and repeats with that intent. It stops once
 * a screen starts nothing within about 5 s.
 */
package com.talrilio.wlp.gn7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host: opens the launcher activity, follows each activity
 * that it starts and prints each screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.talrilio.wlp.gn7");
        while (intent != null) {
            // The intent goes to the builder, so each screen sees the extras it was started with.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // Polls up to 50 times at 100 ms. When a screen starts several activities, only the
            // first is followed.
            for (int i = 0; i < 50 && (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) == null; i++) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * Prints each TextView's text and expands an AdapterView by building every item view. Any
     * other group is recursed into, and other views print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
