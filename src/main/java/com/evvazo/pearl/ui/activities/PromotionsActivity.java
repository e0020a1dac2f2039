/*
 * Runs the screen where promotions are added by name and removed by swipe. A typed name is
 * submitted either by the keyboard's done action or by the toolbar add item, and both routes end
 * in applyPromoFromInput. That method asks the adapter to add the promotion, then confirms it with
 * a toast or shows an info dialog. Swipes and adapter delete requests both go through the one
 * DeleteOnSwipeCallback built in onCreate. The adapter reports removals and restores back through
 * PromotionListener, and the shared model is refreshed only when the affected promotion is
 * selected.
 */
package com.evvazo.pearl.ui.activities;

import app.timeline.DeleteOnSwipeCallback;
import app.timeline.PromotionAdapter;
import app.model.AppSettings;
import app.chart.ModelProvider;
import app.tooltip.InfoDialog;
import group.GroupItem;
import app.ui.ToolbarActivity;
import app.util.Toaster;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvazo.pearl.R;

public final class PromotionsActivity extends ToolbarActivity
        implements PromotionAdapter.PromotionListener {
    private PromotionAdapter adapter;
    private EditText promoNameEdit;
    private RecyclerView recyclerView;
    private DeleteOnSwipeCallback swipeHelper;

    public PromotionsActivity()
    {
        super(R.layout.activity_promotions);
    }

    @Override
    public void onDelete(GroupItem promotion, RecyclerView.ViewHolder viewHolder) {
        // Routes a delete that the adapter starts through the same callback a real swipe uses, so
        // both paths share the undo message and action it was built with. swipeHelper is set in
        // onCreate, so this must not run before it; the direction argument is passed as 0.
        swipeHelper.onSwiped(viewHolder, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        this.promoNameEdit = (EditText) this.findViewById(R.id.editTextNewPromoName);
        this.promoNameEdit.setOnEditorActionListener((view, actionId, event) -> {
            // 6 is the IME "done" action
            if (actionId == 6) {
                this.applyPromoFromInput();
            }

            // Returns true for every editor action, not only done, so the action is always
            // consumed here.
            return true;
        });
        AppSettings settings = AppSettings.Companion.getInstance(this);
        this.adapter = new PromotionAdapter(this, settings);
        this.adapter.setListener(this);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerList);
        RecyclerView list = this.recyclerView;

        // The list's own size does not depend on how many promotions the adapter holds, which lets
        // RecyclerView skip relayout of the list itself when items change.
        list.setHasFixedSize(true);
        Context dividerContext = list.getContext();
        // 1 is DividerItemDecoration.VERTICAL, matching the vertical LinearLayoutManager set next.
        list.addItemDecoration(new DividerItemDecoration(dividerContext, 1));
        Context layoutContext = list.getContext();
        list.setLayoutManager(new LinearLayoutManager(layoutContext));
        list.setAdapter(this.adapter);
        View rootLayout = this.findViewById(R.id.rootLayout);
        // The callback gets the adapter, the root layout and the undo strings, and is kept in a
        // field so onDelete can reuse the same instance.
        this.swipeHelper = new DeleteOnSwipeCallback(this.adapter, rootLayout, R.string.promotions_message_undo, R.string.promotions_action_undo);

        ItemTouchHelper touchHelper = new ItemTouchHelper(this.swipeHelper);
        touchHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.promotions_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_add:
                this.applyPromoFromInput();
                handled = true;
                break;
            // The toolbar's up arrow simply closes this activity.
            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onRestored(GroupItem promotion) {
        this.refreshForPromo(promotion);
    }

    @Override
    public void onRemoved(GroupItem promotion) {
        this.refreshForPromo(promotion);
    }

    /**
     * A null result from addPromotion means nothing was added. In that case the typed text stays
     * in the field so it can be corrected, and the not-found dialog is shown instead of the toast.
     */
    private final void applyPromoFromInput() {
        GroupItem promo = this.adapter.addPromotion(this.promoNameEdit.getText().toString());
        if (promo != null) {
            this.promoNameEdit.setText("");
        }

        if (promo != null) {
            // Formats the added promotion's own title resource into the enabled message.
            String message = this.getResources().getString(R.string.promotions_message_enabled,
                    this.getResources().getString(promo.getTitleRes()));
            Toaster.showMessage(this, message);
        } else {
            InfoDialog.Companion.showInfoFromActivity$default(InfoDialog.Companion, this, R.string.app_name,
                    R.string.promotions_message_not_found, null, 0, android.R.attr.alertDialogIcon, 24, null);
        }

    }

    /**
     * A removed or restored promotion triggers a model refresh only when it is selected; changes
     * to unselected promotions leave the model untouched.
     */
    private final void refreshForPromo(GroupItem promo) {
        if (promo.isSelected()) {
            ModelProvider.registry.getOrCreate(this).refresh();
        }
    }
}
