/*
 * Keeps activity entries in one in-memory list, read once from a file in the app's database
 * directory at construction and rewritten whole after each change. Every query and mutation holds
 * one lock; clear, upsert and remove change the list and then call saveEntries, which serialises
 * through FileStorage and goes through SecureStorage when encrypted is set. Entries are keyed by
 * day: upsert and remove match on start-of-day millis, and upsert stores the date normalised to
 * that value. If an existing file cannot be read, the repository starts empty and read-only. The
 * file holds a short version 1, an entry count, and for each entry two millisecond longs, a flag
 * int and only the fields whose bit is set.
 */
package activities;

import android.content.Context;
import android.util.Log;

import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.model.Moment;
import app.model.NumberFormatKt;
import app.securestorage.SecureStorage;
import app.securestorage.SecureStorageProvider;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.CrashlyticsLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class FileActivityRepository implements ActivityRepository {
    /**
     * Shared stateless helper for file I/O and day conversion, used by every instance.
     */
    public static final FileStorage storage = new FileStorage(null);
    private final boolean encrypted;
    /**
     * Guarded by lock. upsert re-sorts the list whenever it appends a new day.
     */
    private final List<ActivityEntry> entries;
    private final String fileName;
    /**
     * Set once in the constructor. It is true when loading returned null, and from then on
     * saveEntries writes nothing.
     */
    private final boolean readOnly;
    private final Object lock;
    /**
     * The application context, so holding it does not keep a shorter-lived Context reachable.
     */
    private final Context appContext;

    public FileActivityRepository(Context context, String str, boolean encrypted) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(str, "databaseName");
        this.fileName = str;
        this.encrypted = encrypted;
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.lock = new Object();
        // Loading, including any decryption, runs synchronously here. A missing file yields an
        // empty list and leaves the repository writable; only an empty stream, an unsupported
        // version or a read failure yields null.
        List<ActivityEntry> loadEntries = loadEntries();
        if (loadEntries != null) {
            this.readOnly = false;
        } else {
            // Loading failed: keep an empty list and never overwrite the existing file
            readOnly = true;
            loadEntries = new ArrayList<>();
        }
        this.entries = loadEntries;
    }

    /**
     * Defaulting form: bit 2 of i selects the name "activities.bin", and bit 4 selects encrypted =
     * true, overriding whatever values were passed.
     */
    public FileActivityRepository(Context context, String str, boolean encrypted, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? "activities.bin" : str, (i & 4) != 0 ? true : encrypted);
    }

    private final List<ActivityEntry> loadEntries() {
        FileStorage fileStorage = storage;
        Context context = this.appContext;
        Intrinsics.checkNotNullExpressionValue(context, "context");
        String str = this.fileName;
        // getDatabasePath resolves the name inside the app's database directory, and readFile and
        // writeFile then use that File directly.
        File databasePath = this.appContext.getDatabasePath(str);
        Intrinsics.checkNotNullExpressionValue(databasePath, "context.getDatabasePath(databaseName)");
        return FileStorage.loadFromFile(fileStorage, context, databasePath, this.encrypted);
    }

    private final boolean saveEntries() {
        if (this.readOnly) {
            Log.i("ActivitiesFileRepo", "Skipped activities-database save due to write-protection");
            return false;
        }
        FileStorage fileStorage = storage;
        Context context = this.appContext;
        Intrinsics.checkNotNullExpressionValue(context, "context");
        String str = this.fileName;
        File databasePath = this.appContext.getDatabasePath(str);
        Intrinsics.checkNotNullExpressionValue(databasePath, "context.getDatabasePath(databaseName)");
        // Returns false when read-only or when writing fails. The in-memory change stays either
        // way.
        return FileStorage.saveToFile(fileStorage, context, databasePath, this.entries, this.encrypted);
    }

    @Override // activities.ActivityRepository
    public void clear() {
        Object obj = this.lock;
        synchronized (obj) {
            // Clearing also rewrites the file with zero entries, unless the repository is
            // read-only.
            this.entries.clear();
            saveEntries();
        }
    }

    @Override // activities.ActivityLoader
    public List<ActivityEntry> load(Moment moment, int i) {
        Intrinsics.checkNotNullParameter(moment, "startDay");
        // The exclusive upper bound is the start of the day after startDay, so entries on startDay
        // itself are included.
        Moment startOfDay = moment.plusDays(1).startOfDay();
        FileStorage fileStorage = storage;
        long longValue = fileStorage.toMillis(startOfDay);
        // Math.abs makes a negative range behave like its positive value.
        Moment plusDays = startOfDay.plusDays(-Math.abs(i));
        // The lower bound goes back a further getDayOfWeek() days from that earlier day. Example:
        // range 30 reaches the day 29 days before startDay; if that day reports day-of-week 3, the
        // window opens at the start of the day 32 days before startDay.
        long longValue2 = fileStorage.toMillis(plusDays.plusDays(-plusDays.toDateTime().getDayOfWeek()));
        Object obj = this.lock;
        synchronized (obj) {
            ArrayList arrayList = new ArrayList();
            for (Object obj2 : this.entries) {
                boolean z = true;
                // Both bounds are start-of-day millis, while entry dates are compared as stored;
                // upsert stores them at start of day.
                if (!(longValue2 <= ((ActivityEntry) obj2).getDate().toMillis() && ((ActivityEntry) obj2).getDate().toMillis() < longValue)) {
                    z = false;
                }
                if (z) {
                    arrayList.add(obj2);
                }
            }
            // Returns a new list sorted by date millis, so a caller can keep it after the lock is
            // released without seeing later changes to the list.
            return CollectionsKt.sortedWith(arrayList, new ByDateComparator());
        }
    }

    @Override // activities.ActivityRepository
    public void upsert(ActivityEntry activityEntry) {
        Intrinsics.checkNotNullParameter(activityEntry, "entry");
        // The date is reduced to start-of-day millis, so two entries on the same day collide. The
        // stored copy gets that normalised date through withDate.
        long longValue = storage.toMillis(activityEntry.getDate());
        Moment fromMillis = Moment.Companion.fromMillis(longValue);
        Object obj = this.lock;
        synchronized (obj) {
            Iterator<ActivityEntry> it = this.entries.iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                }
                ActivityEntry next = it.next();
                // Stops at the first stored entry whose date equals the normalised millis, which
                // is a same-day match because stored dates are normalised.
                if (Intrinsics.areEqual(next.getDate().toMillis() == longValue, true)) {
                    break;
                }
                i++;
            }
            if (i >= 0) {
                // Replacing in place keeps the list order, because the date stays on the same day.
                this.entries.set(i, activityEntry.withDate(fromMillis));
            } else {
                this.entries.add(activityEntry.withDate(fromMillis));
                List<ActivityEntry> list = this.entries;
                if (list.size() > 1) {
                    // Only a newly appended day can be out of order, so the list is re-sorted,
                    // here by the date's getSeconds value.
                    CollectionsKt.sortWith(list, new ByLocalDateComparator());
                }
            }
            // Every upsert rewrites the whole file.
            saveEntries();
        }
    }

    @Override // activities.ActivityRepository
    public void remove(ActivityEntry activityEntry) {
        Intrinsics.checkNotNullParameter(activityEntry, "entry");
        // Matches by day only and ignores every other field of the passed entry. When no entry
        // falls on that day, nothing is saved.
        long longValue = storage.toMillis(activityEntry.getDate());
        Object obj = this.lock;
        synchronized (obj) {
            Iterator<ActivityEntry> it = this.entries.iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                }
                if (Intrinsics.areEqual(it.next().getDate().toMillis() == longValue, true)) {
                    break;
                }
                i++;
            }
            if (i >= 0) {
                this.entries.remove(i);
                saveEntries();
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Orders by date millis, ascending; load uses it for its results.
     */
    public static final class ByDateComparator<T> implements Comparator<ActivityEntry> {
        public final int compare(ActivityEntry activityEntry, ActivityEntry activityEntry2) {
            return Long.compare(activityEntry.getDate().toMillis(), activityEntry2.getDate().toMillis());
        }
    }

    /**
     * Orders by the date's getSeconds value; upsert uses it to keep the list sorted after an
     * append.
     */
    public static final class ByLocalDateComparator<T> implements Comparator<ActivityEntry> {
        public final int compare(ActivityEntry activityEntry, ActivityEntry activityEntry2) {
            return ComparisonsKt.compareValues(activityEntry.getDate().getSeconds(), activityEntry2.getDate().getSeconds());
        }
    }

    public static final class FileStorage {
        private FileStorage() {
        }

        public /* synthetic */ FileStorage(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final List<ActivityEntry> loadFromFile(FileStorage fileStorage, Context context, File file, boolean z) {
            return fileStorage.readFile(context, file, z);
        }

        public static final boolean saveToFile(FileStorage fileStorage, Context context, File file, List<ActivityEntry> entries, boolean z) {
            return fileStorage.writeFile(context, file, entries, z);
        }

        /**
         * Bit 2 of i replaces the name with "activities.bin"; nothing else has a default.
         */
        public static /* synthetic */ ActivityRepository createDefault$default(FileStorage fileStorage, Context context, String str, int i, Object obj) {
            if ((i & 2) != 0) {
                str = "activities.bin";
            }
            return fileStorage.createDefault(context, str);
        }

        /**
         * Reads the count and then each entry in the order writeEntries produced. A negative count
         * reads nothing, and a stream that ends early throws, which readFile turns into a null
         * result.
         */
        private final List<ActivityEntry> readEntries(DataInputStream dataInputStream) throws IOException {
            ArrayList arrayList = new ArrayList();
            int readInt = dataInputStream.readInt();
            Log.i("ActivitiesFileRepo", "Loading: " + readInt + " entries");
            for (int i = 0; i < readInt; i++) {
                Moment.Companion companion = Moment.Companion;
                Moment fromMillis = companion.fromMillis(dataInputStream.readLong());
                Moment fromMillis2 = companion.fromMillis(dataInputStream.readLong());
                // Bit flags tell which optional fields follow
                int readInt2 = dataInputStream.readInt();
                // Each present reading is two doubles, the mean and then the variance, as
                // writeEntries writes them.
                PhysicalValue create = NumberFormatKt.hasFlags(readInt2, 1) ? PhysicalValue.Companion.create(dataInputStream.readDouble(), dataInputStream.readDouble()) : null;
                PhysicalValue create2 = NumberFormatKt.hasFlags(readInt2, 2) ? PhysicalValue.Companion.create(dataInputStream.readDouble(), dataInputStream.readDouble()) : null;
                PhysicalValue create3 = NumberFormatKt.hasFlags(readInt2, 4) ? PhysicalValue.Companion.create(dataInputStream.readDouble(), dataInputStream.readDouble()) : null;
                Boolean intercourseActivity = NumberFormatKt.hasFlags(readInt2, 16) ? Boolean.valueOf(dataInputStream.readBoolean()) : null;
                // menstruation is stored as the byte from PeriodType.getCode and mapped back with
                // fromByte.
                PeriodType fromByte2 = NumberFormatKt.hasFlags(readInt2, 32) ? PeriodType.Companion.fromByte(dataInputStream.readByte()) : null;
                Boolean valueOf = NumberFormatKt.hasFlags(readInt2, 64) ? Boolean.valueOf(dataInputStream.readBoolean()) : null;
                Boolean valueOf2 = NumberFormatKt.hasFlags(readInt2, 128) ? Boolean.valueOf(dataInputStream.readBoolean()) : null;
                arrayList.add(new ActivityEntry(fromMillis, fromMillis2, create, create2, create3, intercourseActivity, fromByte2, valueOf, valueOf2));
            }
            return arrayList;
        }

        private final int readVersion(DataInputStream dataInputStream) throws IOException {
            // Needs more than two bytes, so a stream that holds only the header, or less, yields
            // -1, which readFile treats as an unsupported version.
            if (dataInputStream.available() > 2) {
                return dataInputStream.readShort();
            }
            Log.i("ActivitiesFileRepo", "Not enough input data to deserialize repositories header");
            return -1;
        }

        /**
         * Returns an empty list for a missing file, and null when the stream is empty, the version
         * is not 1, or reading throws; otherwise it returns the parsed list. The constructor turns
         * null into read-only mode.
         */
        private final List<ActivityEntry> readFile(Context context, File file, boolean z) {
            try {
                Log.i("ActivitiesFileRepo", "Loading activities-database content from " + (z ? "encrypted" : "raw") + " stream");
                if (!file.exists()) {
                    return new ArrayList<>();
                }
                DataInputStream dataInputStream = null;
                List<ActivityEntry> list;
                try {
                    InputStream inputStream;
                    if (z) {
                        // Encrypted files are decrypted whole into memory first, so available()
                        // below reports the full payload size.
                        byte[] readDecrypted = SecureStorageProvider.factory.getOrCreateStorage(context).readDecrypted(file);
                        inputStream = new ByteArrayInputStream(readDecrypted);
                    } else {
                        inputStream = new FileInputStream(file);
                    }
                    if (inputStream.available() == 0) {
                        Log.i("ActivitiesFileRepo", "Unable to deserialize activities-database from empty stream");
                        inputStream.close();
                        return null;
                    }
                    dataInputStream = new DataInputStream(inputStream);
                    int readVersion = readVersion(dataInputStream);
                    if (readVersion == 1) {
                        list = readEntries(dataInputStream);
                    } else {
                        Log.i("ActivitiesFileRepo", Intrinsics.stringPlus("Unsupported activities-database version found: ", Integer.valueOf(readVersion)));
                        list = null;
                    }
                } catch (Throwable th) {
                    // Any failure, decryption included, is logged, the data stream is closed if it
                    // was opened, and the result is null.
                    try {
                        CrashlyticsLogger.Companion.logException("ActivitiesFileRepo", th);
                    } finally {
                        if (dataInputStream != null) {
                            dataInputStream.close();
                        }
                    }
                    return null;
                }
                dataInputStream.close();
                return list;
            } catch (Throwable thrown) {
                // Throwables that escape the inner handling, such as one from close, are rethrown
                // unchanged instead of being wrapped.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Returns true only after the bytes have been handed to the file. A null parent path
         * returns false, and any throwable is logged and returns false.
         */
        private final boolean writeFile(Context context, File file, List<ActivityEntry> entries, boolean z) {
            try {
                Log.i("ActivitiesFileRepo", "Saving activities-database content as " + (z ? "encrypted" : "raw") + " stream (" + entries.size() + " entries)");
                DataOutputStream dataOutputStream = null;
                try {
                    File parentFile = file.getParentFile();
                    if (parentFile == null) {
                        return false;
                    }
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // The whole payload is built in memory first, so the file is written in one
                    // call with complete data.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    writeVersion(dataOutputStream, 1);
                    writeEntries(dataOutputStream, entries);
                    // In encrypted mode the bytes go to SecureStorage, which writes the file
                    // itself.
                    if (z) {
                        SecureStorage create = SecureStorageProvider.factory.getOrCreateStorage(context);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        Intrinsics.checkNotNullExpressionValue(byteArray, "ba.toByteArray()");
                        create.writeEncrypted(file, byteArray);
                    } else {
                        byte[] byteArray2 = byteArrayOutputStream.toByteArray();
                        Intrinsics.checkNotNullExpressionValue(byteArray2, "ba.toByteArray()");
                        FilesKt.writeBytes(file, byteArray2);
                    }
                } catch (Throwable th) {
                    try {
                        CrashlyticsLogger.Companion.logException("ActivitiesFileRepo", th);
                    } finally {
                        if (dataOutputStream != null) {
                            dataOutputStream.close();
                        }
                    }
                    return false;
                }
                dataOutputStream.close();
                return true;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        private final void writeEntries(DataOutputStream dataOutputStream, List<ActivityEntry> list) throws IOException {
            dataOutputStream.writeInt(list.size());
            for (ActivityEntry activityEntry : list) {
                dataOutputStream.writeLong(activityEntry.getDate().toMillis());
                dataOutputStream.writeLong(activityEntry.getCreationDate().toMillis());
                // Builds the presence mask: bit 1 for fsh, 2 for lh, 4 for pdg, 16 for
                // intercourseActivity, 32 for menstruation, 64 for menstruationStart and 128 for
                // pregnancy. These bits must mirror the hasFlags checks in readEntries. Example:
                // an entry with only lh and pregnancy gets 2 + 128 = 130, and only those two
                // values follow.
                int flagIf = NumberFormatKt.setFlagIf(NumberFormatKt.setFlagIf(NumberFormatKt.setFlagIf(NumberFormatKt.setFlagIf(NumberFormatKt.setFlagIf(NumberFormatKt.setFlagIf(NumberFormatKt.setFlagIf(0, activityEntry.getFsh() != null, 1), activityEntry.getLh() != null, 2), activityEntry.getPdg() != null, 4), activityEntry.getIntercourseActivity() != null, 16), activityEntry.getMenstruation() != null, 32), activityEntry.getMenstruationStart() != null, 64), activityEntry.getPregnancy() != null, 128);
                dataOutputStream.writeInt(flagIf);
                if (activityEntry.getFsh() != null) {
                    dataOutputStream.writeDouble(activityEntry.getFsh().getMean());
                    dataOutputStream.writeDouble(activityEntry.getFsh().getVariance());
                }
                if (activityEntry.getLh() != null) {
                    dataOutputStream.writeDouble(activityEntry.getLh().getMean());
                    dataOutputStream.writeDouble(activityEntry.getLh().getVariance());
                }
                if (activityEntry.getPdg() != null) {
                    dataOutputStream.writeDouble(activityEntry.getPdg().getMean());
                    dataOutputStream.writeDouble(activityEntry.getPdg().getVariance());
                }
                if (activityEntry.getIntercourseActivity() != null) {
                    dataOutputStream.writeBoolean(activityEntry.getIntercourseActivity().booleanValue());
                }
                if (activityEntry.getMenstruation() != null) {
                    dataOutputStream.writeByte(activityEntry.getMenstruation().getCode());
                }
                if (activityEntry.getMenstruationStart() != null) {
                    dataOutputStream.writeBoolean(activityEntry.getMenstruationStart().booleanValue());
                }
                if (activityEntry.getPregnancy() != null) {
                    dataOutputStream.writeBoolean(activityEntry.getPregnancy().booleanValue());
                }
            }
        }

        private final void writeVersion(DataOutputStream dataOutputStream, int i) throws IOException {
            // Written as a 2-byte short, which readVersion reads back with readShort.
            dataOutputStream.writeShort(i);
        }

        public final ActivityRepository createDefault(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(str, "databaseName");
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
            // Bit 4 of the mask makes the defaulting constructor use encrypted = true, so the
            // false passed here is replaced and the repository is encrypted.
            return new FileActivityRepository(applicationContext, str, false, 4, null);
        }

        public final long toEpochDay(Moment moment) {
            // floorDiv rounds toward negative infinity, so a start of day before the epoch maps to
            // the earlier day. Example: -3,600,000 ms gives -1, where plain division would give 0.
            return Math.floorDiv(toMillis(moment), 86400000L);
        }

        public final long toMillis(Moment moment) {
            Intrinsics.checkNotNullParameter(moment, "date");
            // Truncates to the start of the day, so any two moments on the same day give the same
            // value. upsert, remove and load rely on this key.
            return moment.startOfDay().toMillis();
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked under type erasure, so the original throwable is thrown
            // unchanged. The RuntimeException return type only lets callers write throw
            // sneakyThrow(...).
            throw (T) thrown;
        }
    }
}
