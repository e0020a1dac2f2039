package com.evvazo.pearl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.evvazo.pearl.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {
    /** The extras AppLinks puts on its imprint, privacy, regulatory and terms intents. */
    private static String shownText(int titleId, int contentId, ScrollableTextActivity[] out) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollableTextActivity.class)
                .putExtra("com.evvazo.pearl.title_id", titleId)
                .putExtra("com.evvazo.pearl.format", "html")
                .putExtra("com.evvazo.pearl.content_id", contentId);
        ScrollableTextActivity activity = Robolectric.buildActivity(ScrollableTextActivity.class, intent).setup().get();
        out[0] = activity;
        return ((TextView) activity.findViewById(R.id.scrollableContent)).getText().toString();
    }

    @Test
    public void eachTextPageShowsItsText() {
        ScrollableTextActivity[] activity = new ScrollableTextActivity[1];
        assertTrue(shownText(R.string.activity_title_imprint, R.string.imprint_content, activity).contains("Publisher"));
        assertEquals("Imprint", activity[0].getSupportActionBar().getTitle().toString());
        assertTrue(shownText(R.string.activity_title_privacy, R.string.privacy_policy_content, activity).contains("stay on this device"));
        assertTrue(shownText(R.string.activity_title_regulatory, R.string.regulatory_content, activity).contains("doctor"));
        // the terms come from a raw resource, read whole; the markup is rendered, not shown
        String terms = shownText(R.string.activity_title_terms, R.raw.strings_terms, activity);
        assertTrue(terms.contains("not a method of contraception"));
        assertTrue(!terms.contains("<p>"));
    }

    @Test
    public void noContentGivesAnEmptyPageUnderTheAppName() {
        ScrollableTextActivity activity = Robolectric.buildActivity(ScrollableTextActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScrollableTextActivity.class)).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.scrollableContent)).getText().toString());
        assertEquals("Pearl", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void shopScreenStarts() {
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.shop_message),
                ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.main_toolbar).getParent()).getChildAt(1)).getText().toString());
    }
}
