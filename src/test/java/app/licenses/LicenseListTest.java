/*
 * Loads the bundled list of open-source licences and checks it both as data and as shown in
 * OpenSourceLicensesActivity. The first test finds an entry, lays out the list so rows are bound,
 * and follows the entry's link. The second parses a minimal JSON entry to check the defaults for
 * missing fields.
 */
package app.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.evvazo.pearl.ui.activities.OpenSourceLicensesActivity;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import android.widget.TextView;
import app.license.LicenseInfo;
import com.evvazo.pearl.R;
import java.io.StringReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseListTest {
    @Test
    public void assetEntriesAreListedAndALinkOpens() {
        Context context = RuntimeEnvironment.getApplication();
        // Loads the entries from the open-source.json asset; the fifth entry is expected to be
        // Gson.
        LicenseInfo[] items = LicenseInfo.Companion.loadFromAssets$default(LicenseInfo.Companion, context, "open-source.json", null, 4, null);
        assertEquals("Gson", items[4].getName());
        OpenSourceLicensesActivity activity = Robolectric.buildActivity(OpenSourceLicensesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mainListView);
        assertEquals(items.length, list.getAdapter().getItemCount());
        // A manual measure and layout make the RecyclerView bind its rows. The 4000-pixel height
        // is tall enough for position 4 to have a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        View row = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("https://github.com/google/gson", ((TextView) row.findViewById(R.id.uriView)).getText().toString());
        // An entry with no summary hides the summary view.
        assertEquals(View.GONE, row.findViewById(R.id.summaryView).getVisibility());
        row.findViewById(R.id.linkView).performClick();
        // Clicking the link starts a VIEW intent for the entry's URI.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://github.com/google/gson", opened.getDataString());
    }

    @Test
    public void aMissingLicenseReadsAsApache() {
        // The entry gives only a name, so the licence gets the Apache 2.0 default and the URI
        // stays null.
        LicenseInfo[] items = LicenseInfo.Companion.parseFromReader(new StringReader("[{\"name\":\"x\"}]"));
        assertEquals("Apache 2.0", items[0].getLicense());
        assertNull(items[0].getUri());
    }
}
