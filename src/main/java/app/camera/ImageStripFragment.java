/*
 * Base guide page showing a title above one image, using the ids in `titleResId` and `imageResId`.
 * A title id of 0 means no title: the text and the image's content description are set to empty.
 * Otherwise the same string is used for both the title and the description.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import com.evvazo.pearl.R;

public class ImageStripFragment extends Fragment {
    /**
     * Both ids are Android resource ids, and 0 is the "none" value that `onCreateView` checks for.
     */
    private int titleResId;
    private int imageResId;

    @NonNull
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        Intrinsics.checkNotNullParameter(inflater, "inflater");
        final var view = inflater.inflate(R.layout.fragment_quickguide_image, container, false);

        final var title = view.<TextView>findViewById(R.id.title);
        final var imageView = view.<ImageView>findViewById(R.id.image);

        // Resource id 0 would not resolve, so this case is handled before calling `setText` or
        // `getString`.
        if (titleResId == 0) {
            title.setText("");
            imageView.setContentDescription("");
        } else {
            title.setText(titleResId);
            imageView.setContentDescription(getResources().getString(titleResId));
        }

        // Unlike the title, the image id is passed on without a zero check.
        imageView.setImageResource(imageResId);
        return view;
    }
}
