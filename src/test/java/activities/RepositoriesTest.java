/*
 * Exercises the local activity and photo repositories on a Robolectric application context.
 * Entries written by one repository instance are loaded back by a fresh instance over the same
 * file name. A saved photo's file differs from its source bytes yet decrypts back to them.
 * Clearing a day removes its photos of both kinds.
 */
package activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.model.Moment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void entriesAreReadBackByANewRepository() {
        Moment day = Moment.companion.fromComponents(2024, 3, 10, 0, 0, 0);
        ActivityRepository repository = FileActivityRepository.storage.createDefault(context, "activities.bin");
        repository.upsert(new ActivityEntry(day, day, null, PhysicalValue.FACTORY.create(12.5, 2.0), null,
                Boolean.TRUE, PeriodType.Heavy, Boolean.TRUE, null));
        repository.upsert(new ActivityEntry(day.plusDays(1), day, null, null, null, null, PeriodType.Light, null, Boolean.FALSE));

        // A second instance on the same file name, so the load reflects what the first instance
        // stored. The load starts two days after the first entry, and both entries must come back.
        List<ActivityEntry> loaded = FileActivityRepository.storage.createDefault(context, "activities.bin").load(day.plusDays(2), 30);

        assertEquals(2, loaded.size());
        // No order is relied on, so the first day's entry is picked by date.
        ActivityEntry first = loaded.get(0).getDate().isSameDay(day) ? loaded.get(0) : loaded.get(1);
        assertEquals(12.5, first.getLh().getMean(), 1e-9);
        assertEquals(PeriodType.Heavy, first.getMenstruation());
        assertEquals(Boolean.TRUE, first.getIntercourseActivity());
        assertNull(first.getPregnancy());
    }

    @Test
    public void photosAreStoredEncryptedAndListedForTheirDay() throws Exception {
        Moment day = Moment.companion.fromComponents(2024, 3, 10, 0, 0, 0);
        File source = new File(context.getCacheDir(), "capture.jpg");
        byte[] content = "jpeg bytes".getBytes("UTF-8");
        Files.write(source.toPath(), content);

        String stored = PhotoRepository.companion.create(context, false).saveLhImage(day, source.getPath(), CaptureKind.FinalResult);

        assertNotNull(stored);
        // The stored file's bytes differ from the source, but the secure storage's decrypting read
        // returns the original content.
        assertFalse(java.util.Arrays.equals(content, Files.readAllBytes(new File(stored).toPath())));
        assertArrayEquals(content, app.securestorage.SecureStorageProvider.factory.getOrCreateStorage(context).readDecrypted(new File(stored)));
        PhotoEntry entry = PhotoRepository.companion.create(context, false).loadEntry(day);
        assertNotNull(entry);
        // Only an LH image was saved, so the entry's text shows a filled LH list and a null FSH
        // list.
        assertFalse(entry.toString().contains("lhPhotos=null"));
        assertTrue(entry.toString().contains("fshPhotos=null"));
    }

    @Test
    public void clearingADayDeletesItsPhotosOfEveryType() throws Exception {
        Moment day = Moment.companion.fromComponents(2024, 3, 10, 0, 0, 0);
        File source = new File(context.getCacheDir(), "capture.jpg");
        Files.write(source.toPath(), "jpeg bytes".getBytes("UTF-8"));
        PhotoRepository photos = PhotoRepository.companion.create(context, false);
        photos.saveFshImage(day, source.getPath(), CaptureKind.FinalResult);
        photos.saveLhImage(day, source.getPath(), CaptureKind.FinalResult);

        // What the model host calls when a day's entry is emptied.
        assertTrue(photos.deleteAllImages(day));

        // Once deleteAllImages reports true, no entry at all remains for the day, although both an
        // FSH and an LH image were saved.
        assertNull(photos.loadEntry(day));
    }
}
