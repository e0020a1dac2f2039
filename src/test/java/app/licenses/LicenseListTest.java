package app.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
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
    public void assetEntriesAreListedAndTheirLinkReported() {
        Context context = RuntimeEnvironment.getApplication();
        LicenseInfo[] items = LicenseInfo.Companion.loadFromAssets$default(LicenseInfo.Companion, context, "open-source.json", null, 4, null);
        assertEquals("Gson", items[4].getName());
        LicenseAdapter adapter = new LicenseAdapter(context, items, null);
        int[] clicked = {-1};
        adapter.setListener((position, item, type) -> clicked[0] = position);
        assertEquals(items.length, adapter.getItemCount());

        LicenseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 4);
        assertEquals("https://github.com/google/gson", ((TextView) holder.itemView.findViewById(R.id.uriView)).getText().toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.summaryView).getVisibility());
        holder.itemView.findViewById(R.id.linkView).performClick();
        assertEquals(4, clicked[0]);
    }

    @Test
    public void aMissingLicenseReadsAsApache() {
        LicenseInfo[] items = LicenseInfo.Companion.parseFromReader(new StringReader("[{\"name\":\"x\"}]"));
        assertEquals("Apache 2.0", items[0].getLicense());
        assertNull(items[0].getUri());
    }
}
