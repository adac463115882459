/*
 * Shows the preferences screen as a fragment that fills the activity's content. Its check-update
 * entry works as a button that starts a forced update check.
 */
package com.talrilio.wlp.gn7;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.talrilio.lib.utils.Constants;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the old fragment. replace swaps it out,
        // where add would stack a second copy.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    /**
     * The switches are stored in the default preferences, under the keys of Constants.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            findPreference(Constants.PREF_KEY_CHECK_UPDATE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new ApplicationData(getActivity()).checkUpdates(true);
                    // Returning true marks the click as handled, so the preference takes no
                    // default action of its own.
                    return true;
                }
            });
        }
    }
}
