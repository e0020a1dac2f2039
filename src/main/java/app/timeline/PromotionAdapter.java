/*
 * Shows the active promotions from the app settings as deletable rows, and lets one removal at a
 * time be undone. The list is a copy of the settings' active promotions. Removal disables a
 * promotion in the settings immediately, and undo enables it again. addPromotion looks up a
 * promotion by name and puts it at the top, then drops rows that are no longer visible. Each
 * change to the list also notifies the adapter and, when set, the listener.
 */
package app.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AppSettings;
import group.GroupItem;

import com.evvazo.pearl.R;

import java.util.List;

public final class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> implements UndoableAdapter {
    private final AppSettings settings;
    private final List<GroupItem> promotions;
    private final Context context;
    private int pendingPosition;
    /**
     * Null with pendingPosition -1 means nothing can be undone.
     */
    private GroupItem pendingPromotion;
    private PromotionListener listener;

    public PromotionAdapter(Context context, AppSettings settings) {
        this.context = context;
        this.settings = settings;
        // A copy, so adding and removing rows does not change the list held by the settings.
        this.promotions = new java.util.ArrayList<>(settings.getPromotions().getActivePromotions());
        this.pendingPosition = -1;
    }

    public final GroupItem addPromotion(String promotionName) {
        // Any pending undo is dropped first: inserting at the top shifts every index, so a stored
        // position would point one row too high.
        this.pendingPromotion = null;
        this.pendingPosition = -1;
        GroupItem promotion = this.settings.getPromotions().findPromotion(promotionName);
        // An unknown name adds nothing and returns null, but the prune below still runs.
        if (promotion != null) {
            this.promotions.add(0, promotion);
            PromotionAdapter.this.notifyItemInserted(0);
            PromotionListener promotionListener = this.listener;
            if (promotionListener != null) {
                promotionListener.onRestored(promotion);
            }
        }
        // Drop the items that are no longer visible, from the end of the list
        int size = this.promotions.size() - 1;
        if (0 <= size) {
            while (true) {
                int n = size - 1;
                GroupItem item = this.promotions.get(size);
                // This can drop the promotion just added, so the listener may get onRestored and
                // then onRemoved for the same item.
                if (!item.isVisible()) {
                    this.promotions.remove(size);
                    PromotionAdapter.this.notifyItemRemoved(size);
                    PromotionListener promotionListener2 = this.listener;
                    if (promotionListener2 != null) {
                        promotionListener2.onRemoved(item);
                    }
                }
                if (n < 0) {
                    break;
                }
                size = n;
            }
        }
        return promotion;
    }

    @Override
    public void onBindViewHolder(final PromotionViewHolder holder, int position) {
        GroupItem data = this.promotions.get(position);
        String summary = data.getSummary();
        String headerText = getContext().getString(data.getTitleRes());
        holder.setHeader(headerText);
        // A null summary is replaced with the string looked up from the item's getIconRes id.
        if (summary == null) {
            summary = getContext().getString(data.getIconRes());
        }
        holder.setDescription(summary);
        holder.setDeleteClickListener(view -> {
            PromotionListener promotionListener = this.listener;
            if (promotionListener != null) {
                // The position is read at click time because rows may have moved since binding;
                // NO_POSITION means the row is no longer laid out, so the click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only reports the request; removal happens if something calls removeAt.
                promotionListener.onDelete(this.promotions.get(adapterPosition), holder);
            }
        });
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        View inflate = from.inflate(R.layout.listitem_promotion, parent, false);
        return new PromotionViewHolder(inflate);
    }

    public final void setListener(PromotionListener listener) {
        this.listener = listener;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public boolean undoRemove() {
        final GroupItem promotion = this.pendingPromotion;
        if (promotion != null) {
            final int idx = this.pendingPosition;
            this.pendingPromotion = null;
            this.pendingPosition = -1;
            this.promotions.add(idx, promotion);
            // Enables the promotion in the settings again, reversing the disable done in removeAt.
            this.settings.getPromotions().enablePromotion(promotion);
            PromotionAdapter.this.notifyItemInserted(idx);
            final PromotionListener promotionListener = this.listener;
            if (promotionListener != null) {
                promotionListener.onRestored(promotion);
            }
            return true;
        }
        return false;
    }

    @Override
    public Object removeAt(int position) {
        // An out-of-range position clears the pending slot and returns null.
        if (position >= 0 && position < this.promotions.size()) {
            // A new removal overwrites any earlier pending one, which then stays disabled with no
            // undo.
            this.pendingPosition = position;
            this.pendingPromotion = this.promotions.remove(position);
            // Disabled in the settings right away, before any confirmation; undoRemove enables it
            // again.
            this.settings.getPromotions().disablePromotion(this.pendingPromotion);
            PromotionAdapter.this.notifyItemRemoved(position);
            final PromotionListener promotionListener = this.listener;
            if (promotionListener != null) {
                GroupItem pendingPromotion = this.pendingPromotion;
                promotionListener.onRemoved(pendingPromotion);
            }
        }
        else {
            this.pendingPromotion = null;
            this.pendingPosition = -1;
        }
        return this.pendingPromotion;
    }

    @Override
    public boolean hasPendingRemoval() {
        return this.pendingPromotion != null;
    }

    @Override
    public void refreshItem(int position) {
        // Rebinds the row, e.g. to show a row again after a swipe was not completed.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // One row per promotion, with no extra rows.
        return this.promotions.size();
    }

    /**
     * Callbacks for a delete request from a row's button, a promotion restored or added, and a
     * promotion removed.
     */
    public interface PromotionListener {
        void onDelete(GroupItem promotion, RecyclerView.ViewHolder viewHolder);
        void onRestored(GroupItem promotion);
        void onRemoved(GroupItem promotion);
    }

    /**
     * Looks up the header, description and delete button once when the row is created.
     */
    public static final class PromotionViewHolder extends RecyclerView.ViewHolder {
        private final TextView header;
        private final TextView description;
        private final ImageButton deleteButton;

        public PromotionViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.headerView);
            this.header = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.descriptionView);
            this.description = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.deleteButton);
            this.deleteButton = (ImageButton) findViewById3;
        }

        public final void setDescription(CharSequence value) {
            this.description.setText(value);
        }

        public final void setHeader(CharSequence value) {
            this.header.setText(value);
        }

        public final void setDeleteClickListener(View.OnClickListener listener) {
            this.deleteButton.setOnClickListener(listener);
        }

    }
}
