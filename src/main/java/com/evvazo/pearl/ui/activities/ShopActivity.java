/*
 * Shows the shop layout and adds no behaviour beyond the base toolbar activity.
 */
package com.evvazo.pearl.ui.activities;

import com.evvazo.pearl.R;

import app.ui.ToolbarActivity;

public final class ShopActivity extends ToolbarActivity {
    public ShopActivity() {
        super(R.layout.activity_shop);
    }
}
