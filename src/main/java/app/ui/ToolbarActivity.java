/*
 * Base activity that sets the subclass's layout, installs its main_toolbar as the action bar and
 * makes the toolbar's home button close the screen.
 */
package app.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.evvazo.pearl.R;

import app.model.ScreenSecurity;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ToolbarActivity extends AppCompatActivity {
    private final int layoutResId;

    public ToolbarActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before setContentView, so the screen security setting is in place before any view
        // is shown.
        ScreenSecurity.companion.applyIfEnabled(this);
        setContentView(layoutResId);
        // The layout given to the constructor must contain a Toolbar with id main_toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the up-button setup is skipped.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Only the item with id 16908332 finishes the activity and consumes the event; every other
        // item goes to the superclass.
        if (!(item.getItemId() == 16908332)) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
