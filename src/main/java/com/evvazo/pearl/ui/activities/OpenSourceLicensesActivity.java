/*
 * Shows the open-source licenses loaded from the bundled "open-source.json" asset in a vertical
 * list. The activity registers itself as the adapter's click listener. When a row is tapped, it
 * starts the intent that AppLinks builds for that item's URI.
 */
package com.evvazo.pearl.ui.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.licenses.ItemClickListener;
import app.licenses.LicenseAdapter;
import app.license.LicenseInfo;
import app.notify.AppLinks;
import app.ui.ToolbarActivity;

import com.evvazo.pearl.R;

import imaging.ImageScaling;

public final class OpenSourceLicensesActivity extends ToolbarActivity implements ItemClickListener<LicenseInfo> {
    private RecyclerView listView;
    private LicenseAdapter adapter;

    public OpenSourceLicensesActivity() {
        super(R.layout.activity_opensource_licenses);
    }

    @Override
    public void onItemClick(int position, LicenseInfo item, int actorType) {
        // Rows whose URI is null or empty ignore taps, so no intent is started for them.
        if (item.getUri() == null || item.getUri().length() <= 0) {
            return;
        }
        startActivity(AppLinks.Companion.viewUriIntent(item.getUri()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = findViewById(R.id.mainListView);
        RecyclerView recyclerView = (RecyclerView) view;
        this.listView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The globe icon is loaded and tinted with the primary color once here, then handed to the
        // adapter together with the license array.
        Drawable tintedDrawable = ImageScaling.Companion.loadTintedDrawableFromColorRes(this, R.drawable.ic_globe_black_24dp, R.color.colorPrimary);
        LicenseInfo[] licenses = LicenseInfo.Companion.loadFromAssets$default(LicenseInfo.Companion, this, "open-source.json", null, 4, null);
        this.adapter = new LicenseAdapter(this, licenses, tintedDrawable);
        this.adapter.setListener(this);
        this.listView.setAdapter(this.adapter);
    }
}
