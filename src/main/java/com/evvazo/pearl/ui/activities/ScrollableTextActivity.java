/*
 * Displays a text resource, either plain or as HTML, in a scrolling view under a toolbar title.
 * The launching intent supplies the title, the format and the content resource id as extras, and
 * each extra has a default when it is absent. ContentLoader turns the content id into a string,
 * reading raw resources as UTF-8 files and other resources as string resources.
 */
package com.evvazo.pearl.ui.activities;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import app.ui.ToolbarActivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.evvazo.pearl.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class ScrollableTextActivity extends ToolbarActivity {
    public static final ContentLoader loader = new ContentLoader();
    private TextView contentView;

    public ScrollableTextActivity()
    {
        super(R.layout.activity_scrollable_text);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.contentView = (TextView) this.findViewById(R.id.scrollableContent);
        // The toolbar is installed as the action bar before getSupportActionBar is called below,
        // so the title lands on it.
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.main_toolbar));
        Bundle extras = this.getIntent().getExtras();
        int titleId = R.string.app_name;
        if (extras != null) {
            titleId = extras.getInt("com.evvazo.pearl.title_id", R.string.app_name);
        }

        // Only the exact value "html" renders markup; any other format, including the default
        // "text", is shown literally.
        String format = "text";
        Bundle formatExtras = this.getIntent().getExtras();
        if (formatExtras != null) {
            String value = formatExtras.getString("com.evvazo.pearl.format", "text");
            if (value != null) {
                format = value;
            }
        }

        // A missing content id stays 0, which the loader turns into an empty string.
        int contentId = 0;
        Bundle contentExtras = this.getIntent().getExtras();
        if (contentExtras != null) {
            contentId = contentExtras.getInt("com.evvazo.pearl.content_id", 0);
        }

        Resources resources = this.getResources();
        String content = loader.readResourceText(resources, contentId);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }

        CharSequence text;
        if (format.equals("html")) {
            // Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY.
            text = HtmlCompat.fromHtml(content, 0);
        } else {
            text = content;
        }

        this.contentView.setText(text);
    }

    public static final class ContentLoader {
        private ContentLoader() {
        }

        /**
         * Returns "" for id 0 without touching resources; any other id must exist, or the resource
         * lookups throw.
         */
        private final String readResourceText(Resources resources, int resourceId) {
            if (resourceId == 0) {
                return "";
            }

            // Resource names have the form package:type/entry, so ":raw/" picks out raw resources
            // by their type.
            String resourceName = resources.getResourceName(resourceId);
            // Raw resources hold the text as a file; anything else is a string resource
            if (resourceName.contains(":raw/")) {
                InputStream stream = resources.openRawResource(resourceId);
                Charset charset = Charsets.UTF_8;
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset), 8192);
                String text;
                // failure lets closeFinally close the reader without hiding an exception thrown by
                // readText; a failure on close is then attached to it as suppressed.
                Throwable failure = null;

                try {
                    text = TextStreamsKt.readText(reader);
                } catch (Throwable e) {
                    failure = e;
                    throw e;
                } finally {
                    CloseableKt.closeFinally(reader, failure);
                }

                return text;
            }

            String text = resources.getString(resourceId);
            return text;
        }
    }
}
