/*
 * Base for tooltip popups tied to an anchor view: a subclass supplies the content view and may set
 * gravity, width and the horizontal offset before show. show builds a focusable PopupWindow around
 * that view, styles it, makes a touch on the content dismiss it, and places it just above the
 * anchor. dismiss acts on the window from the latest show, so show must run first.
 */
package app.tooltip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import java.util.Objects;

import com.evvazo.pearl.R;

public class TooltipPopup {
  protected Context context;

  private PopupWindow popup;
  private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
  private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

  private int gravity = Gravity.TOP | Gravity.END;
  /**
   * When true, the popup is shifted horizontally by the padding; otherwise x is 0.
   */
  private boolean offsetEnabled = true;

  protected final Context getContext() {
    return context;
  }

  /**
   * Subclasses must override this; the base version throws NullPointerException.
   */
  protected View createContentView(LayoutInflater inflater) {
    throw null;
  }

  protected final void setOffsetEnabled(boolean offsetEnabled) {
    this.offsetEnabled = offsetEnabled;
  }

  protected final void setContext(Context context) {
    this.context = context;
  }

  protected final void setGravity(int gravity) {
    this.gravity = gravity;
  }

  protected final void setWidth(int width) {
    this.width = width;
  }

  private static final boolean dismissOnTouch(TooltipPopup tooltip, View view, MotionEvent event) {
    PopupWindow popupWindow = tooltip.popup;
    popupWindow.dismiss();
    return true;
  }

  @SuppressLint("ClickableViewAccessibility")
  public final void show(Context context, View anchor) {
    setContext(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = createContentView(inflater);

    // Focusable and outside-touchable together let a touch outside the window close it.
    popup = new PopupWindow(contentView, width, height, true);

    PopupWindow popupWindow = popup;

    popupWindow.setOutsideTouchable(true);

    popupWindow = popup;

    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.tooltip_background);
    // Fails at once if the background drawable cannot be loaded.
    Objects.requireNonNull(drawable);
    popupWindow.setBackgroundDrawable(drawable);

    popupWindow = popup;

    popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

    // setElevation exists only from API 21.
    if (Build.VERSION.SDK_INT >= 21) {
      popupWindow = popup;

      popupWindow.setElevation(20f);
    }

    // Any touch on the content dismisses the popup and consumes the event.
    if (contentView != null) {
      final TooltipPopup tooltip = this;
      contentView.setOnTouchListener((view, event) -> dismissOnTouch(tooltip, view, event));
    }

    int[] location = new int[2];
    anchor.getLocationOnScreen(location);

    // 8 dp in pixels. At density 2.0 this is 16 px, which gives y = anchor top − 16 − 8 = anchor
    // top − 24, and x = 16 when the offset is on.
    int paddingPx = (int) TypedValue
      .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.getResources().getDisplayMetrics());

    popupWindow = popup;

    // Places the popup one and a half paddings above the anchor's top edge.
    popupWindow.showAtLocation(anchor, gravity, offsetEnabled ? paddingPx : 0, location[1] - paddingPx - paddingPx / 2);
  }

  public final void dismiss() {
    PopupWindow popupWindow = popup;

    popupWindow.dismiss();
  }
}
