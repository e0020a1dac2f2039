/*
 * Tests the JSON sync-export parser. A shared helper feeds each JSON string to the default parser,
 * and the tests check three things: the typed entries and details it returns, relative date
 * strings resolved against today, and the exceptions raised for malformed input.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.measure.PeriodType;
import com.google.gson.JsonParseException;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonSupportTest {
    /**
     * Every case uses the same extra arguments, so the tests differ only in the JSON text.
     */
    private static SyncResponse parse(String json) {
        return JsonSupport.Parser.parseDefault(JsonSupport.parser, json, false, 2, null);
    }

    @Test
    public void entriesAndTheirDetailsAreRead() {
        SyncResponse response = parse("{\"metadata\":{},\"data\":[{\"date\":\"2024-03-05\",\"details\":["
                + "{\"type\":\"menstruation\",\"start\":true,\"value\":3},"
                + "{\"type\":\"lh\",\"value\":12.5,\"mean\":12.0,\"variance\":1.0},"
                + "{\"type\":\"intercourse\",\"value\":true}]}]}");
        SyncResponse.Entry entry = response.getData().get(0);
        assertEquals(new CalendarDate(2024, 3, 5), entry.getDate());
        List<SyncResponse.Detail> details = entry.getDetails();
        // Details keep their JSON order and come back as subtypes chosen by the type field; a
        // menstruation value of 3 reads as Heavy.
        SyncResponse.MenstruationDetail flow = (SyncResponse.MenstruationDetail) details.get(0);
        assertTrue(flow.isStart());
        assertEquals(PeriodType.Heavy, flow.getValue());
        // describe() prints the value with two decimals. The comma is swapped for a point so the
        // check also holds under a decimal-comma locale: 12.5 gives 12.50 or 12,50, and both
        // compare as 12.50.
        assertEquals("lh (12.50)", details.get(1).describe().replace(',', '.'));
        assertTrue(((SyncResponse.IntercourseDetail) details.get(2)).isValue());
    }

    @Test
    public void relativeDatesCountFromToday() {
        // NOW is today, and a leading minus or plus counts days back or forward, so on 10 March -3
        // gives 7 March and +2 gives 12 March.
        SyncResponse response = parse("{\"metadata\":{},\"data\":[{\"date\":\"NOW\"},{\"date\":\"-3\"},{\"date\":\"+2\"}]}");
        CalendarDate today = CalendarDate.today();
        assertEquals(today, response.getData().get(0).getDate());
        assertEquals(today.minusDays(3), response.getData().get(1).getDate());
        assertEquals(today.plusDays(2), response.getData().get(2).getDate());
    }

    @Test
    public void notAnExportIsRefused() {
        // Text without a metadata object is refused, and so is a detail of type weight. A relative
        // date with a non-numeric offset fails with NumberFormatException rather than a parse
        // error.
        assertThrows(JsonParseException.class, () -> parse("{\"data\":[]}"));
        assertThrows(JsonParseException.class, () -> parse("{\"metadata\":{},\"data\":[{\"date\":\"NOW\",\"details\":[{\"type\":\"weight\"}]}]}"));
        assertThrows(NumberFormatException.class, () -> parse("{\"metadata\":{},\"data\":[{\"date\":\"+x\"}]}"));
    }
}
