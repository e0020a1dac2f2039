/*
 * Shows a fixed array of LicenseInfo entries as list rows. onCreateViewHolder inflates the row
 * layout and wraps it in a LicenseViewHolder. onBindViewHolder hands that holder the entry at its
 * position, the shared icon and the current click listener. The listener can be set at any time,
 * and each row only sees it on its next bind.
 */
package app.licenses;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvazo.pearl.R;

import app.license.LicenseInfo;
import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link RecyclerView.Adapter}
 * for {@link LicenseViewHolder} that simply displays the content of a
 * {@link LicenseInfo} object.
 */
public final class LicenseAdapter extends RecyclerView.Adapter<LicenseViewHolder> {

    /**
     * Stored as passed in, not copied, so later changes the caller makes to the array appear in
     * rows bound afterwards.
     */
    private final LicenseInfo[] items;
    private final Context context;
    private final Drawable icon;

    /**
     * Null until setListener runs. Bound holders keep the value they were given, so rows bound
     * earlier ignore clicks until they are rebound.
     */
    private ItemClickListener<LicenseInfo> listener;
    public LicenseAdapter(Context context, LicenseInfo[] items, Drawable icon) {
        this.context=context;
        this.items=items;
        this.icon=icon;
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(position, this.items[position], this.icon, this.listener);
    }

    @Override
    public LicenseViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout's params resolve against it.
        View view= LayoutInflater.from(this.context)
                .inflate(R.layout.opensource_license_listitem,parent,false);
        Intrinsics.checkNotNullExpressionValue(view, "view");

        return new LicenseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public void setListener( ItemClickListener<LicenseInfo> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener=listener;
    }
}
