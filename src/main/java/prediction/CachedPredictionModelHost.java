/*
 * Stores calendar measurements in a file-backed activity repository and their pictures in a photo
 * repository, on top of the in-memory handling of PredictionModelHost. The in-memory list starts
 * empty, so the first model update, started from the constructor, reads the stored entries through
 * measurementsSupplier. onMeasurementsChanged then replaces the list with a mutable copy.
 * saveMeasurement writes to the stores before the base class updates the list. The three picture
 * hooks save media through imageStore and build PhotoItem lists from the names it returns.
 */
package prediction;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import activities.ActivityEntry;
import activities.ActivityLoader;
import activities.ActivityRepository;
import activities.CaptureKind;
import activities.FileActivityRepository;
import activities.PhotoItem;
import activities.PhotoRepository;

import app.evrilix.MediaRef;

import app.model.Moment;

import logging.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link PredictionModelHost} that stores the measurements in an {@link ActivityRepository}
 * and their pictures in a {@link PhotoRepository}.
 */
public final class CachedPredictionModelHost extends PredictionModelHost
{
    /**
     * Durable copy of the measurements: non-empty entries are upserted, empty ones are removed,
     * clear wipes it, and it is read back whenever the in-memory list is empty.
     */
    private final ActivityRepository measurementStore;
    /**
     * Holds the saved pictures; saveMeasurement deletes all pictures of a date whose entry became
     * empty.
     */
    private final PhotoRepository imageStore;
    /**
     * In-memory list that the base class adds to, removes from and sorts, so it has to stay
     * mutable.
     */
    private List<ActivityEntry> measurements;

    public CachedPredictionModelHost(Context context)
    {
        // Mask 2 makes the base constructor use true for createEmptyCache, so an empty state cache
        // over the displayed range exists before the first update completes.
        super(context, false, 2, null);

        this.measurementStore = FileActivityRepository.FileStorage.createDefault$default(FileActivityRepository.storage, context, null, 2, null);
        this.imageStore = PhotoRepository.Companion.create$default(PhotoRepository.companion, context, false, 2, null);
        this.measurements = new ArrayList<ActivityEntry>();

        // Runs only after both stores are assigned, because the supplier built for this update
        // reads measurementStore while the list is still empty.
        updateModel();
    }

    /**
     * Saves each media reference through nameResolver and wraps each returned name in a PhotoItem.
     * A null name skips that item, and a name with no known mime type gets
     * application/octet-stream. Null items give null, and an empty list gives an empty list.
     * Example: three references where the resolver returns null for the second give a list of two
     * items, in input order.
     */
    private final List<PhotoItem> buildImageItems(Moment date, List<MediaRef> items, Function3<? super Moment, ? super String, ? super CaptureKind, String> nameResolver)
    {
        if (items == null)
        {
            return null;
        }

        List<PhotoItem> photoItems = new ArrayList<PhotoItem>();
        Iterator<MediaRef> iterator = items.iterator();
        while(iterator.hasNext())
        {
            MediaRef item = iterator.next();
            String pathName = nameResolver.invoke(date, item.getPath(), item.getKind());

            PhotoItem itemObj = null;
            if (pathName != null)
            {
                String mimeType = PhotoRepository.companion.mimeTypeFromName(pathName);
                String safeMimeType = mimeType == null ? "application/octet-stream" : mimeType;

                itemObj = new PhotoItem(date, pathName, item.getKind(), safeMimeType);
            }

            if(itemObj != null)
            {
                photoItems.add(itemObj);
            }
        }

        return photoItems;
    }

    @Override
    public void clear()
    {
        // The stores are cleared before super.clear, whose rebuild sees an empty list and loads
        // from measurementStore. Clearing afterwards would let old entries return.
        measurementStore.clear();
        imageStore.clearAll();

        super.clear();
    }

    @Override
    protected List<ActivityEntry> getMeasurements()
    {
        return measurements;
    }

    @Override
    protected Function0<List<ActivityEntry>> measurementsSupplier()
    {
        // With nothing in memory, as right after construction or clear, the model is built from
        // the stored entries instead of the empty list; otherwise the base supplier reads the
        // in-memory list.
        if (getMeasurements().isEmpty())
        {
            return new Function0<List<ActivityEntry>>()
            {
                @Override
                public List<ActivityEntry> invoke()
                {
                    return (List<ActivityEntry>) ActivityLoader.LoadDefaults.load$default(
                            measurementStore,
                            null,
                            200,
                            1,
                            null
                    );
                }
            };
        }

        return super.measurementsSupplier();
    }

    @Override
    public void onMeasurementsChanged(List<ActivityEntry> measurements, Moment date)
    {
        Intrinsics.checkNotNullParameter(measurements, "measurementActivities");
        // A mutable copy is kept so that later add, remove and sort calls in saveMeasurement work
        // on it and leave the caller's list untouched.
        setMeasurements(kotlin.collections.CollectionsKt.toMutableList(measurements));
    }

    @Override
    protected List<PhotoItem> buildBleedingItems(Moment date, List<MediaRef> items)
    {
        // Bleeding media are saved with saveFshImage; notifyChanges passes the resulting items to
        // the listener together with an Fsh change.
        return buildImageItems(date, items, new Function3<Moment, String, CaptureKind, String>()
        {
            @Override
            public String invoke(Moment dt, String path, CaptureKind kind)
            {
                Intrinsics.checkNotNullParameter(dt, "dt");
                Intrinsics.checkNotNullParameter(path, "path");
                Intrinsics.checkNotNullParameter(kind, "kind");
                return imageStore.saveFshImage(dt, path, kind);
            }
        });
    }

    @Override
    protected List<PhotoItem> buildSymptomItems(Moment date, List<MediaRef> items)
    {
        // Symptom media are saved with saveLhImage; notifyChanges passes the resulting items to
        // the listener together with an Lh change.
        return buildImageItems(date, items, new Function3<Moment, String, CaptureKind, String>()
        {
            @Override
            public String invoke(Moment dt, String path, CaptureKind kind)
            {
                Intrinsics.checkNotNullParameter(dt, "dt");
                Intrinsics.checkNotNullParameter(path, "path");
                Intrinsics.checkNotNullParameter(kind, "kind");
                return imageStore.saveLhImage(dt, path, kind);
            }
        });
    }

    @Override
    protected List<PhotoItem> buildOtherItems(Moment date, List<MediaRef> items)
    {
        // Other media are saved with savePdgImage; notifyChanges passes the resulting items to the
        // listener together with a Pdg change.
        return buildImageItems(date, items, new Function3<Moment, String, CaptureKind, String>()
        {
            @Override
            public String invoke(Moment dt, String path, CaptureKind kind)
            {
                Intrinsics.checkNotNullParameter(dt, "dt");
                Intrinsics.checkNotNullParameter(path, "path");
                Intrinsics.checkNotNullParameter(kind, "kind");
                return imageStore.savePdgImage(dt, path, kind);
            }
        });
    }

    @Override
    protected void saveMeasurement(int index, ActivityEntry measurement)
    {
        Intrinsics.checkNotNullParameter(measurement, "measurement");

        // An empty entry means the day was cleared: it is removed from the store and every picture
        // for its date is deleted. A non-empty entry is inserted or replaced.
        if(measurement.isEmpty())
        {
            measurementStore.remove(measurement);

            CrashlyticsLogger.Companion.logWarning(
                    "PredictionModelHost",
                    "Menstruation empty, scheduling images for deletion (at: '" + measurement.getDate() + "')"
            );

            imageStore.deleteAllImages(measurement.getDate());
        } else
        {
            ActivityRepository measurementStore = this.measurementStore;
            measurementStore.upsert(measurement);
        }

        // The base call runs last and updates the in-memory list at index, so the store already
        // holds the change when the list shows it.
        super.saveMeasurement(index, measurement);
    }

    static {
        new Companion(null);
    }

    public void setMeasurements(List<ActivityEntry> measurements)
    {
        Intrinsics.checkNotNullParameter(measurements, "<set-?>");
        this.measurements = measurements;
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }
    }
}
