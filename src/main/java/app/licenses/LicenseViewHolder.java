/*
 * Holds one license row's views and forwards clicks on its link view. The constructor finds the
 * six child views once. bind fills the texts, sets the optional badge, shows or hides the summary,
 * and keeps the position, item and listener. onClick then reports those three values, because the
 * click callback itself gets only the view.
 */
package app.licenses;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvazo.pearl.R;

import app.license.LicenseInfo;
import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link RecyclerView.ViewHolder} that displays the content of a
 * {@link LicenseInfo} object.
 */
public final class LicenseViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    private final TextView nameText;
    private final TextView licenseText;
    private final TextView uriText;
    private final TextView summaryText;
    private final ImageView imageView;
    private final View linkView;

    private int position;
    private LicenseInfo item;
    private ItemClickListener<LicenseInfo> listener;

    /**
     * Creates the holder and looks up its views.
     *
     * @param itemView Root view of the list item.
     */
    public LicenseViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        this.nameText=itemView.findViewById(R.id.nameView);
        this.licenseText=itemView.findViewById(R.id.licenseNameView);
        this.uriText=itemView.findViewById(R.id.uriView);
        this.summaryText=itemView.findViewById(R.id.summaryView);
        this.imageView=itemView.findViewById(R.id.imageView);
        this.linkView=itemView.findViewById(R.id.linkView);
    }

    public void bind(int position, LicenseInfo details, Drawable badge,
              ItemClickListener<LicenseInfo> listener) {
        Intrinsics.checkNotNullParameter(details, "details");
        nameText.setText(details.getName());
        licenseText.setText(details.getLicense());
        uriText.setText(details.getUri());
        // With a null badge the image is left untouched, so a recycled holder keeps whatever
        // drawable an earlier bind set.
        if (badge != null) {
            imageView.setImageDrawable(badge);
        }
        // A null or empty summary hides the view. The text is also cleared so a recycled holder
        // carries no stale summary.
        if (details.getSummary() != null && details.getSummary().length()!=0) {
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(details.getSummary());
        } else {
            summaryText.setVisibility(View.GONE);
            summaryText.setText("");
        }
        // These three fields are overwritten on each bind and are what onClick reports. They must
        // be set before the listener below can fire.
        this.position = position;
        this.item = details;
        this.listener = listener;
        details.getUri();
        // Only the link view receives clicks, not the whole row.
        linkView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // With no listener the click is ignored. The item was stored by bind, so a click before
        // any bind fails the check that follows.
        if (this.listener!=null) {
            Intrinsics.checkNotNull(this.item);
            listener.onItemClick(this.position, this.item, 0);
        }
    }

    /**
     * Same functionality as {@link #onClick(View)}.
     */
    @Override
    public boolean onLongClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        onClick(v);
        // Returns false, so the long click is not reported as consumed.
        return false;
    }
}
