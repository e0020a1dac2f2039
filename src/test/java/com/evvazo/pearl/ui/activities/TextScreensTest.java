package com.evvazo.pearl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import app.notify.AppLinks;
import com.evvazo.pearl.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {
    private static String shown(Intent intent, ScrollableTextActivity[] out) {
        ScrollableTextActivity activity = Robolectric.buildActivity(ScrollableTextActivity.class, intent).setup().get();
        out[0] = activity;
        return ((TextView) activity.findViewById(R.id.scrollableContent)).getText().toString();
    }

    @Test
    public void eachTextPageShowsItsText() {
        ScrollableTextActivity[] activity = new ScrollableTextActivity[1];
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertTrue(shown(AppLinks.Companion.imprintIntent(context), activity).contains("Publisher"));
        assertEquals("Imprint", activity[0].getSupportActionBar().getTitle().toString());
        assertTrue(shown(AppLinks.Companion.privacyPolicyIntent(context), activity).contains("stay on this device"));
        assertTrue(shown(AppLinks.Companion.regulatoryIntent(context), activity).contains("doctor"));
        // the terms come from a raw resource, read whole; the markup is rendered, not shown
        String terms = shown(AppLinks.Companion.termsIntent(context), activity);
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
