package app.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.evvazo.pearl.R;

import app.model.ScreenSecurity;

import app.support.h_2;

import f.d_2;

public class ToolbarActivity extends d_2 {
    private final int layoutResId;

    public ToolbarActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before the content view is set.
        ScreenSecurity.companion.apply(this);
        // Must come before findViewById, because the toolbar lives in this layout.
        setContentView(layoutResId);
        i0((Toolbar) findViewById(R.id.main_toolbar));
        f.a_2 actionBar = a0();
        // With no action bar, the up-navigation setup is skipped.
        if (actionBar == null) {
            return;
        }
        actionBar.s(true);
        actionBar.y(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        h_2.f(item, "item");
        // Only this item id closes the activity and consumes the event. Every other item goes to
        // the superclass.
        if (!(item.getItemId() == 16908332)) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
