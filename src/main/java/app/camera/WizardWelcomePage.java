/*
 * Welcome page of a setup wizard that will not let the user move on until its switch is on.
 * onCreateView binds the switch and two text views. It turns the first text from HTML into text
 * whose links open the privacy policy screen, and makes the second text toggle the switch.
 * isModelValid shows a warning and returns false while the switch is off; otherwise it defers to
 * the base page. The switch state is saved under "state_welcome_check1" and restored in
 * onCreateView, after which the host is notified.
 */
package app.camera;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.model.WizardModel;

import app.notify.AppLinks;

import androidx.core.text.HtmlCompat;

import app.tooltip.InfoDialog;

import com.evvazo.pearl.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.CrashlyticsLogger;

public final class WizardWelcomePage extends WizardPage {

    public static final LinkTextHelper companion = new LinkTextHelper(null);
    /**
     * Assigned in onCreateView. Any read before that throws through
     * throwUninitializedPropertyAccessException, reported under the name check1.
     */
    private SwitchCompat welcomeCheck;
    private TextView privacyText;
    private TextView linkText;

    public WizardWelcomePage() {
        super();
        setTitleRes(R.string.wizard_welcome_title);
        setFooterRes(R.string.button_get_started);
        setSubtitleRes(-1);
    }

    /**
     * Click handler for the second text: it flips the switch to the opposite of its current state,
     * so tapping the text acts like tapping the switch.
     */
    private static final void onCreateView$lambda$0(WizardWelcomePage this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        SwitchCompat switchCompat = this$0.welcomeCheck;
        if (switchCompat == null) {
            Intrinsics.throwUninitializedPropertyAccessException("check1");
            switchCompat = null;
        }
        SwitchCompat target = switchCompat;
        SwitchCompat switchCompat2 = this$0.welcomeCheck;
        if (switchCompat2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("check1");
            switchCompat2 = null;
        }
        target.setChecked(!switchCompat2.isChecked());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        SwitchCompat switchCompat = this.welcomeCheck;
        if (switchCompat == null) {
            Intrinsics.throwUninitializedPropertyAccessException("check1");
            switchCompat = null;
        }
        // Written after the base state. onCreateView reads the same key back, with false as the
        // default.
        outState.putBoolean("state_welcome_check1", switchCompat.isChecked());
    }

    @Override
    public boolean isModelValid(WizardModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        SwitchCompat switchCompat = this.welcomeCheck;
        if (switchCompat == null) {
            Intrinsics.throwUninitializedPropertyAccessException("check1");
            switchCompat = null;
        }
        if (!switchCompat.isChecked()) {
            // Mask 40 (bits 3 and 5) leaves the fourth and sixth arguments at their defaults.
            // Returning false keeps the wizard on this page.
            InfoDialog.Companion.showInfoFromFragment$default(InfoDialog.Companion, this, R.string.wizard_welcome_warning_title, R.string.wizard_welcome_warning_message, null, R.string.button_ok, 0, 40, null);
            return false;
        }
        return super.isModelValid(model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View rootView = inflater.inflate(R.layout.fragment_wizard_welcome, container, false);
        View findViewById = rootView.findViewById(R.id.check1);
        Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.check1)");
        this.welcomeCheck = (SwitchCompat) findViewById;
        View findViewById2 = rootView.findViewById(R.id.textView1);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "rootView.findViewById(R.id.textView1)");
        this.privacyText = (TextView) findViewById2;
        View findViewById3 = rootView.findViewById(R.id.textView2);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "rootView.findViewById(R.id.textView2)");
        this.linkText = (TextView) findViewById3;
        // Any failure while setting up the texts is logged and swallowed, so the page still shows
        // and the switch restore below still runs.
        try {
            TextView textView = this.privacyText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textView1");
                textView = null;
            }
            // Mode 0 is HtmlCompat.FROM_HTML_MODE_LEGACY. The HTML anchors become URLSpans, which
            // linkify then replaces.
            textView.setText(HtmlCompat.fromHtml(getResources().getString(R.string.wizard_welcome_privacy_policy), 0));
            LinkTextHelper linkTextHelper = companion;
            TextView textView2 = this.privacyText;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textView1");
                textView2 = null;
            }
            // The URL handed to the listener is ignored, so every link in this text opens the
            // privacy policy intent.
            LinkTextHelper.linkify(linkTextHelper, textView2, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Fragment fragment = WizardWelcomePage.this;
                    Context requireContext = fragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    fragment.startActivity(AppLinks.Companion.privacyPolicyIntent(requireContext));
                    return Unit.INSTANCE;
                }
            });
            TextView textView3 = this.linkText;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textView2");
                textView3 = null;
            }
            textView3.setClickable(true);
            TextView textView4 = this.linkText;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textView2");
                textView4 = null;
            }
            WizardWelcomePage page = this;
            textView4.setOnClickListener(view -> onCreateView$lambda$0(page, view));
        } catch (Throwable t) {
            CrashlyticsLogger.Companion.logException("WizardWelcomePage", t);
        }
        // Runs only on recreation: the switch takes the saved value, and notifyHost is called even
        // when that value is false.
        if (savedInstanceState != null) {
            SwitchCompat switchCompat = this.welcomeCheck;
            if (switchCompat == null) {
                Intrinsics.throwUninitializedPropertyAccessException("check1");
                switchCompat = null;
            }
            switchCompat.setChecked(savedInstanceState.getBoolean("state_welcome_check1", false));
            notifyHost();
        }
        return rootView;
    }

    /**
     * Stateless helper held in the static companion field. linkify is its static entry point and
     * forwards to applyLinks.
     */
    public static final class LinkTextHelper {
        private LinkTextHelper() {
        }

        public LinkTextHelper(DefaultConstructorMarker marker) {
            this();
        }

        public static final void linkify(LinkTextHelper helper, TextView textView, Function1 function1) {
            helper.applyLinks(textView, function1);
        }

        // Replaces every URLSpan in the text with a span that reports the URL to the listener.
        private final void applyLinks(TextView tv, Function1<? super String, Unit> function1) {
            // Works on a builder copy of the text, so the view only sees the new spans once
            // setText runs below.
            SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(tv.getText());
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            Intrinsics.checkNotNullExpressionValue(urlSpans, "getSpans(0, length, URLSpan::class.java)");
            for (URLSpan it : urlSpans) {
                int start = spannable.getSpanStart(it);
                int end = spannable.getSpanEnd(it);
                // Start and end are read before the old span is removed, since a removed span has
                // no position. SPAN_EXCLUSIVE_EXCLUSIVE leaves text typed at the edges out of the
                // link.
                spannable.setSpan(new UrlClickSpan(function1, it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.removeSpan(it);
            }
            Unit unit = Unit.INSTANCE;
            tv.setText(spannable);
            // LinkMovementMethod lets touches on the text reach the ClickableSpans; without it the
            // links would not respond.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Keeps the replaced URLSpan only to read its URL at click time. A null listener makes the
         * click do nothing.
         */
        static final class UrlClickSpan extends ClickableSpan {
            private final Function1<String, Unit> listener;
            private final URLSpan span;

            UrlClickSpan(Function1<? super String, Unit> function1, URLSpan span) {
                this.listener = (Function1<String, Unit>) function1;
                this.span = span;
            }

            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                Function1<String, Unit> function1 = this.listener;
                if (function1 != null) {
                    String url = this.span.getURL();
                    Intrinsics.checkNotNullExpressionValue(url, "it.url");
                    function1.invoke(url);
                }
            }
        }
    }
}
