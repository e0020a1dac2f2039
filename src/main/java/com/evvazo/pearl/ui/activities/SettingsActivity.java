/*
 * Hosts the settings screen by placing a SettingsFragment into the layout's pref_container.
 */
package com.evvazo.pearl.ui.activities;

import app.preference.dialog.SettingsFragment;
import app.ui.ToolbarActivity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evvazo.pearl.R;

public final class SettingsActivity extends ToolbarActivity {
    public SettingsActivity()
    {
        super(R.layout.activity_settings);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fragment is added only on a fresh start. On recreation the fragment manager restores
        // the existing one, and adding again would stack a second copy.
        if (bundle == null) {
            SettingsFragment settingsFragment = new SettingsFragment();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.pref_container, settingsFragment);
            transaction.commit();
        }

    }
}
