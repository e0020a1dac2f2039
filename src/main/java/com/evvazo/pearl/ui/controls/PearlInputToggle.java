/*
 * A vertical compound control made of a ToggleButton above a caption, inflated from a layout and
 * styled from XML attributes. Tapping anywhere on the control flips the button. Every change to
 * the checked state, from a tap or from setChecked, marks the caption selected to match and then
 * notifies the single CheckedChangeListener, if one is set. The companion's linkPair and
 * linkTriple join two or three instances into a group in which turning one on turns the others
 * off, by installing a PairCheckListener or TripleCheckListener on each. setupViews must run
 * before applyAttributes, as the constructor does, because the attributes are applied to the
 * inflated children.
 */
package com.evvazo.pearl.ui.controls;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvazo.pearl.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;



public final class PearlInputToggle extends LinearLayout
{
    public static final Companion Companion = new Companion(null);
    private ToggleButton toggle;
    private TextView caption;
    /**
     * Only one listener is held, and a new one replaces the old. linkPair and linkTriple use this
     * same slot for their group listeners.
     */
    private CheckedChangeListener listener;

    public PearlInputToggle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        setupViews();
        applyAttributes(attrs);
    }

    private final void applyAttributes(AttributeSet attrs)
    {
        // The styleable indexes read below are: 0 caption text, 1 button background, 2 color list
        // for the tint and the caption text, 3 button height, 4 button width.
        TypedArray file = getContext().obtainStyledAttributes(attrs, R.styleable.PearlInputToggle, 0, 0);
        Intrinsics.checkNotNullExpressionValue(file, "context.obtainStyledAttr…e.PearlInputToggle, 0, 0)");
        try 
        {
            if (toggle == null) 
            {
                Intrinsics.throwUninitializedPropertyAccessException("toggle");
            }

            toggle.setBackground(file.getDrawable(1));

            if (toggle == null) 
            {
                Intrinsics.throwUninitializedPropertyAccessException("toggle");
            }

            ViewGroup.LayoutParams lp = toggle.getLayoutParams();

            // Width and height fall back to dimension resources when the attributes are absent.
            // getDimension returns pixels, which are truncated to int here.
            lp.width  = (int)file.getDimension(4, getResources().getDimension(R.dimen.input_toggle_size_heart_width));
            lp.height = (int)file.getDimension(3, getResources().getDimension(R.dimen.input_toggle_size_heart_height));

            if (toggle == null) 
            {
                Intrinsics.throwUninitializedPropertyAccessException("toggle");
            }

            // The params must be set back for the layout to pick up the new size.
            toggle.setLayoutParams(lp);

            if (caption == null) 
            {
                Intrinsics.throwUninitializedPropertyAccessException("caption");
            }

            caption.setText(file.getText(0));

            // When a color list is given, it both tints the button background and colors the
            // caption, so the two follow the same states. When it is absent, the layout's own
            // colors stay.
            ColorStateList list = file.getColorStateList(2);

            if (list != null)
            {
                if (toggle == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("toggle");
                }

                toggle.setBackgroundTintList(list);

                TextView textView = caption;
                if (textView == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("caption");
                } 

                textView.setTextColor(list);
            }
        } 
        finally 
        {
            // Recycling in finally releases the TypedArray even if a step above throws.
            file.recycle();
        }
    }

    /**
     * Makes the control inert. It removes the internal check handler and the click handlers, and
     * turns off clicking, focus and the enabled state on both the button and this layout.
     * Afterwards the listener is no longer called, because onToggleChecked is detached, but
     * setChecked still updates both the button and the caption.
     */
    public final void clearListeners()
    {
        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }

        toggle.setOnCheckedChangeListener(null);

        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }
        toggle.setOnClickListener(null);

        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }
        toggle.setClickable(false);

        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }
        toggle.setFocusable(false);

        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }
        toggle.setEnabled(false);

        this.setOnClickListener(null);
        this.setFocusable(false);
        this.setClickable(false);
        this.setEnabled(false);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void setupViews()
    {
        ToggleButton toggleButton = null;
        setOrientation(VERTICAL);

        // Passing this as the root attaches the inflated children directly to this layout, so
        // findViewById below finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.pearltoggle_master, (ViewGroup) this);

        // Both lambdas pass this explicitly to static handlers.
        ToggleButton.OnCheckedChangeListener compoundButtonListener = (compoundButton, isChecked) -> onToggleChecked(this, compoundButton, isChecked);

        View.OnClickListener viewListener = v -> onViewClicked(this, v);

        View view = findViewById(R.id.toggleView);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.toggleView)");
        toggle = (ToggleButton) view;

        view = findViewById(R.id.captionView);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.captionView)");
        caption = (TextView) view;

        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }
        toggle.setOnCheckedChangeListener(compoundButtonListener);

        // The click listener is on the whole layout, so a tap on the caption or on the padding
        // also flips the button through onViewClicked.
        this.setOnClickListener(viewListener);

        // The loaded state list animator is attached to the button, so it runs on the button's
        // state changes.
        StateListAnimator stateListAnimator = AnimatorInflater.loadStateListAnimator(getContext(), R.xml.animate_bubble_scale);

        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }
        else
        {
            toggleButton = toggle;
        }

        toggleButton.setStateListAnimator(stateListAnimator);
    }

    /**
     * Only this layout's own state is frozen and thawed. The children, which carry the same ids in
     * every instance, are skipped, so the framework does not restore the button's checked state
     * and owners must set it again.
     */
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
    {
        super.dispatchThawSelfOnly(container);
    }

    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
    {
        super.dispatchFreezeSelfOnly(container);
    }

    public final boolean isChecked()
    {
        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }
        
        return toggle.isChecked();
    }

    private static void onToggleChecked(PearlInputToggle pearlInputToggle, CompoundButton compoundButton, boolean isChecked)
    {
        Intrinsics.checkNotNullParameter(pearlInputToggle, "this$0");
        Intrinsics.checkNotNullParameter(compoundButton, "$noName_0");

        TextView textView = pearlInputToggle.caption;
        if (textView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("caption");
        }

        // The caption is updated before the listener runs, so a listener that reads the caption
        // sees the new state.
        textView.setSelected(isChecked);

        CheckedChangeListener listener = pearlInputToggle.listener;
        if (listener != null)
        {
            listener.onCheckedChanged(pearlInputToggle, isChecked);
        }
    }

    private static void onViewClicked(PearlInputToggle pearlInputToggle, View view)
    {
        Intrinsics.checkNotNullParameter(pearlInputToggle, "this$0");

        // This check limits flipping to clicks delivered to this layout itself.
        if (Intrinsics.areEqual(view, pearlInputToggle))
        {
            ToggleButton toggleButton = pearlInputToggle.toggle;
            if (toggleButton == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("toggle");
            }

            // toggle() flips the button, which fires onToggleChecked, and that updates the caption
            // and the listener.
            toggleButton.toggle();
        }
    }

    public final void setChecked(boolean toCheck)
    {

        if (toggle == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
        }

        // This is a no-op when the state already matches, so no listener is notified. Otherwise
        // the listener is told just as for a tap. The caption is also set here so it stays correct
        // after clearListeners has removed the internal handler.
        if (toggle.isChecked() != toCheck)
        {
            TextView textView = caption;
            if (textView == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("caption");
            }
            textView.setSelected(toCheck);

            ToggleButton toggleButton = toggle;
            if (toggleButton == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("toggle");
            }

            toggleButton.setChecked(toCheck);
        }
    }

    public final void setOnCheckedChangeListener(CheckedChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * The listener receives the control, not the inner button, along with the new checked state.
     */
    public interface CheckedChangeListener
    {
        void onCheckedChanged(PearlInputToggle toggleView, boolean isChecked);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////


    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }

        private final void attachPairListener(PearlInputToggle toggle, PearlInputToggle otherToggle, Function2<? super PearlInputToggle, ? super Boolean, Unit> function2)
        {
            toggle.setOnCheckedChangeListener(new PairCheckListener(otherToggle, function2, toggle));
        }

        private final void attachTripleListener(PearlInputToggle toggle, PearlInputToggle other1, PearlInputToggle other2, Function2<? super PearlInputToggle, ? super Boolean, Unit> function2)
        {
            toggle.setOnCheckedChangeListener(new TripleCheckListener(other1, other2, function2, toggle));
        }

        /**
         * The order matters. Listeners are cleared first, so the initial setChecked calls neither
         * uncheck the others nor reach the callback. Then the states are set. Then each toggle
         * gets a TripleCheckListener naming the other two. The initial values are applied as
         * given, so passing more than one true leaves several toggles checked until one is next
         * turned on. function2 may be null, in which case the listeners only keep the toggles
         * exclusive.
         */
        public final void linkTriple(PearlInputToggle toggle1, PearlInputToggle toggle2, PearlInputToggle toggle3, boolean check1, boolean check2, boolean check3, Function2<? super PearlInputToggle, ? super Boolean, Unit> function2)
        {
            Intrinsics.checkNotNullParameter(toggle1, "toggle1");
            Intrinsics.checkNotNullParameter(toggle2, "toggle2");
            Intrinsics.checkNotNullParameter(toggle3, "toggle3");

            // removeListeners
            toggle1.setOnCheckedChangeListener(null);
            toggle2.setOnCheckedChangeListener(null);
            toggle3.setOnCheckedChangeListener(null);

            // + set checked status
            toggle1.setChecked(check1);
            toggle2.setChecked(check2);
            toggle3.setChecked(check3);

            // + set new handlers
            attachTripleListener(toggle1, toggle2, toggle3, function2);
            attachTripleListener(toggle2, toggle1, toggle3, function2);
            attachTripleListener(toggle3, toggle1, toggle2, function2);
        }

        /**
         * Pair form of linkTriple, with the same order of steps. Example: linkPair(a, b, true,
         * false, cb) checks a without notifying anyone. A later tap on b fires b's listener, which
         * unchecks a, so cb gets (a, false) and then (b, true).
         */
        public final void linkPair(PearlInputToggle toggle1, PearlInputToggle toggle2, boolean check1, boolean check2, Function2<? super PearlInputToggle, ? super Boolean, Unit> function2)
        {
            Intrinsics.checkNotNullParameter(toggle1, "toggle1");
            Intrinsics.checkNotNullParameter(toggle2, "toggle2");
            toggle1.setOnCheckedChangeListener(null);
            toggle2.setOnCheckedChangeListener(null);
            toggle1.setChecked(check1);
            toggle2.setChecked(check2);
            attachPairListener(toggle1, toggle2, function2);
            attachPairListener(toggle2, toggle1, function2);
        }
    }
}
