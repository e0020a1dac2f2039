/*
 * Collects the app version name and device build details once and caches them in a volatile static
 * instance. getOrCreate checks that instance without locking, then checks it again inside a lock
 * on the companion before constructing, so concurrent first calls build only one object. The
 * constructor reads the version name from the package manager and reads the manufacturer, product,
 * model, device and release from Build.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public final class DeviceInfo {
    public static final DeviceInfo.Companion companion = new DeviceInfo.Companion(null);
    /**
     * Through getOrCreate this only ever holds an object built from the application context.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static volatile DeviceInfo instance;
    /**
     * Field initializers run before the rest of the constructor body, so this is set even though
     * the body never assigns it.
     */
    private final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    private final String manufacturer;
    private final String deviceName;
    private final String release;
    private String versionName;

    private DeviceInfo(Context context) {
        try {
            Intrinsics.checkNotNullExpressionValue(context.getApplicationContext(), "context.applicationContext");
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String packageVersionName = pkgInfo.versionName;
            // A null versionName from the package makes construction throw.
            Intrinsics.checkNotNullExpressionValue(packageVersionName, "context.packageManager.g\u2026ckageName, 0).versionName");
            this.versionName = packageVersionName;
            this.release = Build.VERSION.RELEASE.toString();
            // Joined as product/model/device, separated by slashes.
            this.deviceName = Build.PRODUCT + '/' + Build.MODEL + '/' + Build.DEVICE;
            String buildManufacturer = Build.MANUFACTURER;
            Intrinsics.checkNotNullExpressionValue(buildManufacturer, "MANUFACTURER");
            this.manufacturer = buildManufacturer;
        } catch (Throwable thrown) {
            // sneakyThrow itself throws the caught exception unchanged. The throw keyword only
            // marks this path as ending, which lets the final fields count as definitely assigned.
            throw sneakyThrow(thrown);
        }
    }

    public DeviceInfo(Context context, kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
        this(context);
    }

    public static final DeviceInfo getInstance() {
        return instance;
    }

    /**
     * Replaces the cached instance directly, without the lock that getOrCreate takes.
     */
    public static final void setInstance(DeviceInfo deviceInfo) {
        instance = deviceInfo;
    }

    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    public final String getManufacturer() {
        return this.manufacturer;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final String getRelease() {
        return this.release;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final void setVersionName(String versionName) {
        Intrinsics.checkNotNullParameter(versionName, "<set-?>");
        this.versionName = versionName;
    }

    // Rethrows a checked exception (such as NameNotFoundException) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final DeviceInfo getOrCreate(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            DeviceInfo current = DeviceInfo.getInstance();
            // Fast path: once the instance is set, the volatile read returns it without locking.
            if (current != null) {
                return current;
            }
            DeviceInfo created;
            synchronized (this) {
                // Checks again under the lock, because another thread may have created the
                // instance between the first check and entering this block.
                created = DeviceInfo.getInstance();
                if (created == null) {
                    // The application context is stored instead of the given one, so an Activity
                    // passed here is not kept alive by the static field.
                    Context applicationContext = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                    created = new DeviceInfo(applicationContext, null);
                    DeviceInfo.setInstance(created);
                }
            }
            return created;
        }
    }
}
