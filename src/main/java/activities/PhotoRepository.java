/*
 * Stores photo files per day in a private folder, measurement_images, under the app's files
 * directory. Files are named <epochDay>_<type>_<kind label><extension>, where type is fsh, lh or
 * pdg. The save methods copy a source file in under that name, and the delete methods remove files
 * whose name starts with the day and type. loadEntry lists a day's files and groups them into a
 * PhotoEntry, and clearAll empties the folder. Instances come from Companion.create, which makes
 * sure the folder exists first.
 */
package activities;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import app.model.Moment;

import app.securestorage.SecureStorageProvider;

import kotlin.text.StringsKt;

import logging.CrashlyticsLogger;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public final class PhotoRepository {
   public static final Companion companion = new Companion();
   private final Context context;
   private final File directory;
   /**
    * When true, each file removed through the delete methods is passed to the media scanner.
    */
   private final boolean scanMedia;

   private PhotoRepository(Context context, File directory, boolean scanMedia) {
      this.context = context;
      this.directory = directory;
      this.scanMedia = scanMedia;
   }

   /**
    * Matches files starting with "<day>_<type>_", e.g. day 19000 and type lh give "19000_lh_".
    * Returns true if at least one file was deleted. It returns false without logging when
    * listFiles yields null, which happens when the folder cannot be read.
    */
   private final boolean deleteImagesOfType(Moment date, String type) {
      long epochId = companion.toEpochDay(date);
      File[] files = this.directory.listFiles(new PhotoRepository.PrefixFilter(epochId, type));
      if (files == null) {
         return false;
      } else {
         CrashlyticsLogger.Companion.logInfo("PhotoRepository", "Removing images for type: " + type + " at '" + date + '\'');
         int res = 0;

         for (File file : files) {
            // Each file's failure is caught on its own, so one failing delete does not stop the
            // rest.
            try {
               if (file.delete()) {
                  ++res;
                  Intrinsics.checkNotNullExpressionValue(file, "it");
                  // Only files that were actually deleted are scanned.
                  this.scanFile(file);
                  CrashlyticsLogger.Companion.logInfo("PhotoRepository", Intrinsics.stringPlus("Deleted image: ", file.getName()));
               } else {
                  Log.w("PhotoRepository", Intrinsics.stringPlus("Failed to delete file: ", file.getName()));
               }
            } catch (Throwable e) {
               CrashlyticsLogger.Companion.logError("PhotoRepository", Intrinsics.stringPlus("Failed to delete file: ", file.getName()), e);
            }
         }

         return res > 0;
      }
   }

   /**
    * The stored name takes the source's extension, so "/sdcard/a.JPG" for day 19000 and type fsh
    * becomes "19000_fsh_<label>.JPG". Returns the destination's absolute path after a successful
    * copy, and null otherwise; exceptions are logged and also give null.
    */
   private final String importFile(Moment date, String type, String srcPath, CaptureKind kind) {
      String file = companion.buildFileName(companion.toEpochDay(date), type, kind, companion.getExtension(srcPath));
      File destination = new File(this.directory, file);
      File source = new File(srcPath);
      String resolvedPath = null;

      try {
         // Paths are compared ignoring case. When they match, the path is returned without
         // copying, because the delete below would otherwise remove the source itself.
         if (StringsKt.equals(destination.getAbsolutePath(), source.getAbsolutePath(), true)) {
            Log.i("PhotoRepository", Intrinsics.stringPlus("Skipped importing, as source and destination file are the same: ", destination.getAbsolutePath()));
            return destination.getAbsolutePath();
         }

         // Any old file is removed first so the copy writes a fresh file; the result of delete is
         // not checked.
         if (destination.exists()) {
            Log.i("PhotoRepository", Intrinsics.stringPlus("Deleting existing local image file before importing: ", destination.getAbsolutePath()));
            destination.delete();
         }

         if (!source.exists()) {
            Log.i("PhotoRepository", Intrinsics.stringPlus("Source file to import doesn't exist: ", srcPath));
            return null;
         }

         // The copy is done by the storage object from SecureStorageProvider, and its boolean
         // result decides whether a path is returned.
         if (SecureStorageProvider.factory.getOrCreateStorage(this.context).copyFile(source, destination)) {
            file = destination.getAbsolutePath();
            resolvedPath = file;
         }
      } catch (Throwable e) {
         CrashlyticsLogger.Companion.logError("PhotoRepository", "Unable to import file: " + srcPath + " as " + file, e);
      }

      return resolvedPath;
   }

   private final void scanFile(File file) {
      if (this.scanMedia) {
         // The completion callback only logs the scanned path and URI.
         MediaScannerConnection.scanFile(this.context, new String[]{file.toString()}, null, (path, uri) -> onScanCompleted(path, uri));
      }

   }

   private static final void onScanCompleted(String f, Uri uri) {
      Log.i("PhotoRepository", "Scanned " + f + ":");
      Log.i("PhotoRepository", Intrinsics.stringPlus("-> uri=", uri));
   }

   // Deletes the stored images of all types for the date; returns whether any were deleted.
   public final boolean deleteAllImages(Moment date) {
      Intrinsics.checkNotNullParameter(date, "date");
      // The non-short-circuit | makes all three deletions run, even after an earlier one returns
      // true.
      return this.deleteFshImages(date) | this.deleteLhImages(date) | this.deletePdgImages(date);
   }

   // Deletes the stored fsh images for the date; returns whether any were deleted.
   public final boolean deleteFshImages(Moment date) {
      Intrinsics.checkNotNullParameter(date, "date");
      return this.deleteImagesOfType(date, "fsh");
   }

   // Deletes the stored lh images for the date; returns whether any were deleted.
   public final boolean deleteLhImages(Moment date) {
      Intrinsics.checkNotNullParameter(date, "date");
      return this.deleteImagesOfType(date, "lh");
   }

   // Deletes the stored pdg images for the date; returns whether any were deleted.
   public final boolean deletePdgImages(Moment date) {
      Intrinsics.checkNotNullParameter(date, "date");
      return this.deleteImagesOfType(date, "pdg");
   }

   /**
    * Returns the stored file's path, or null if the import did not happen.
    */
   public final String saveFshImage(Moment date, String path, CaptureKind kind) {
      Intrinsics.checkNotNullParameter(date, "date");
      Intrinsics.checkNotNullParameter(path, "path");
      Intrinsics.checkNotNullParameter(kind, "kind");
      return this.importFile(date, "fsh", path, kind);
   }

   public final String saveLhImage(Moment date, String path, CaptureKind kind) {
      Intrinsics.checkNotNullParameter(date, "date");
      Intrinsics.checkNotNullParameter(path, "path");
      Intrinsics.checkNotNullParameter(kind, "kind");
      return this.importFile(date, "lh", path, kind);
   }

   public final String savePdgImage(Moment date, String path, CaptureKind kind) {
      Intrinsics.checkNotNullParameter(date, "date");
      Intrinsics.checkNotNullParameter(path, "path");
      Intrinsics.checkNotNullParameter(kind, "kind");
      return this.importFile(date, "pdg", path, kind);
   }

   /**
    * Removes every regular file in the folder; subdirectories are left alone, delete failures are
    * ignored and no media scan runs.
    */
   public final void clearAll() {
      File[] files = this.directory.listFiles();
      if (files == null) {
         return;
      }

      CrashlyticsLogger.Companion.logInfo("PhotoRepository", "Removing all images from repository");
      int count = files.length;

      for(int i = 0; i < count; ++i) {
         File file = files[i];
         if (!file.isDirectory()) {
            file.delete();
         }
      }

   }

   public final PhotoEntry loadEntry(Moment date) {
      Intrinsics.checkNotNullParameter(date, "date");
      long epochId = companion.toEpochDay(date);
      // The entry and every item get this date rebuilt from the day number, not the caller's
      // value.
      Moment utcDate = Moment.companion.fromEpochDay(epochId);
      // The "<day>_" prefix matches files of every type for that day.
      File[] files = this.directory.listFiles(new PhotoRepository.PrefixFilter(epochId));
      if (files == null) {
         return null;
      } else {
         List<PhotoItem> fshList = new ArrayList<>();
         List<PhotoItem> lhList = new ArrayList<>();
         List<PhotoItem> pdgList = new ArrayList<>();
         int count = files.length;

         for(int i = 0; i < count; ++i) {
            File fl = files[i];
            String name = fl.getName();
            Intrinsics.checkNotNullExpressionValue(name, "it.name");
            // Groups are checked in the order fsh, lh, pdg with case-sensitive matching, and the
            // first match wins. A name containing more than one group name goes into the first
            // group checked.
            if (StringsKt.contains(name, "fsh", false)) {
               // appendPhoto skips files whose kind or MIME type cannot be derived from the name.
               companion.appendPhoto(fshList, utcDate, fl.getName());
            } else {
               name = fl.getName();
               Intrinsics.checkNotNullExpressionValue(name, "it.name");
               if (StringsKt.contains(name, "lh", false)) {
                  companion.appendPhoto(lhList, utcDate, fl.getName());
               } else {
                  name = fl.getName();
                  Intrinsics.checkNotNullExpressionValue(name, "it.name");
                  if (StringsKt.contains(name, "pdg", false)) {
                     companion.appendPhoto(pdgList, utcDate, fl.getName());
                  }
               }
            }
         }

         // Returns null when the folder is unreadable or when no file produced an item.
         if (fshList.size() <= 0 && lhList.size() <= 0 && pdgList.size() <= 0) {
            return null;
         }

         // Empty groups become null, following PhotoEntry's null-list convention; non-empty ones
         // are copied into new lists.
         return new PhotoEntry(utcDate, fshList.size() > 0 ? CollectionsKt.toList(fshList) : null, lhList.size() > 0 ? CollectionsKt.toList(lhList) : null, pdgList.size() > 0 ? CollectionsKt.toList(pdgList) : null);
      }
   }

   // Accepts file names that start with the given prefix.
   private static final class PrefixFilter implements FilenameFilter {
      private final String prefix;

      public PrefixFilter(String prefix) {
         super();
         Intrinsics.checkNotNullParameter(prefix, "prefix");
         this.prefix = prefix;
      }

      /**
       * For example, day 19000 and type pdg give "19000_pdg_". The null check on type runs only
       * after the prefix has been built.
       */
      public PrefixFilter(long epochId, String type) {
         this(PhotoRepository.companion.buildTypePrefix(epochId, type));
         Intrinsics.checkNotNullParameter(type, "type");
      }

      /**
       * The trailing underscore keeps day 19000 ("19000_") from matching files of day 190001.
       */
      public PrefixFilter(long epochId) {
         this(PhotoRepository.companion.buildPrefix(epochId));
      }

      public boolean accept(File dir, String name) {
         Intrinsics.checkNotNullParameter(dir, "dir");
         Intrinsics.checkNotNullParameter(name, "name");
         // Matching is case-sensitive.
         return StringsKt.startsWith(name, this.prefix, false);
      }
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Uses the application context and its files directory, with the folder name
       * measurement_images.
       */
      public final PhotoRepository create(Context context, boolean scanMedia) {
         Intrinsics.checkNotNullParameter(context, "context");
         Context applicationContext = context.getApplicationContext();
         Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
         File filesDir = context.getFilesDir();
         Intrinsics.checkNotNullExpressionValue(filesDir, "context.filesDir");
         return this.createRepository(applicationContext, filesDir, scanMedia, "measurement_images");
      }

      // Applies the default scanMedia = false when bit 2 of the mask is set.
      public static PhotoRepository create$default(PhotoRepository.Companion companion, Context context, boolean scanMedia, int mask, Object marker) {
         if ((mask & 2) != 0) {
            scanMedia = false;
         }

         return companion.create(context, scanMedia);
      }

      /**
       * The combined path in fd is used only in the log and error messages. If the folder is
       * missing and mkdirs fails, an IllegalAccessError is thrown.
       */
      private final PhotoRepository createRepository(Context context, File directory, boolean scanMedia, String folder) {
         String fd = directory.getAbsolutePath() + File.separator + folder;
         Log.d("PhotoRepository", Intrinsics.stringPlus("Creating at: ", fd));
         String absolutePath = directory.getAbsolutePath();
         File folderFile = new File(absolutePath, folder);
         if (!folderFile.exists() && !folderFile.mkdirs()) {
            throw new IllegalAccessError(Intrinsics.stringPlus("Unable to access required folder: ", fd));
         } else {
            // The repository keeps the application context rather than the context that was passed
            // in.
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
            return new PhotoRepository(applicationContext, folderFile, scanMedia);
         }
      }

      /**
       * Returns whether an item was added; loadEntry ignores the result.
       */
      private final boolean appendPhoto(List<PhotoItem> list, Moment date, String fileName) {
         PhotoItem photoItem = this.createPhotoItem(date, fileName);
         if (photoItem == null) {
            return false;
         } else {
            list.add(photoItem);
            return true;
         }
      }

      // File names have the form <epochId>_<type>_<kind label><extension>.
      private final String buildFileName(long epochId, String type, CaptureKind kind, String extension) {
         // For example, day 19000, type lh, a kind with label L and ".png" give "19000_lh_L.png".
         return epochId + "_" + type + "_" + kind.getLabel() + extension;
      }

      private final String buildPrefix(long epochId) {
         return epochId + "_";
      }

      private final String buildTypePrefix(long epochId, String type) {
         return epochId + "_" + type + "_";
      }

      /**
       * Naming, filtering and loading all use this one day number, so they stay in agreement.
       */
      private final long toEpochDay(Moment date) {
         return FileActivityRepository.storage.toEpochDay(date);
      }

      /**
       * The returned extension includes the dot: "a.tar.gz" gives ".gz". A name with no dot, or
       * one ending in a dot such as "a.", gives "". A leading dot counts, so ".bin" gives ".bin".
       */
      public final String getExtension(String name) {
         Intrinsics.checkNotNullParameter(name, "name");
         int index = name.lastIndexOf('.');
         String extension;
         if (index >= 0 && index < name.length() - 1) {
            extension = name.substring(index);
            Intrinsics.checkNotNullExpressionValue(extension, "(this as java.lang.String).substring(startIndex)");
         } else {
            extension = "";
         }

         return extension;
      }

      /**
       * Returns null when the name is null, holds no known kind label, or has an extension outside
       * the MIME table.
       */
      public final PhotoItem createPhotoItem(Moment date, String fileName) {
         Intrinsics.checkNotNullParameter(date, "date");
         if (fileName == null) {
            return null;
         } else {
            CaptureKind kind = this.kindFromName(fileName);
            if (kind == null) {
               return null;
            } else {
               String mimeType = this.mimeTypeFromName(fileName);
               return mimeType == null ? null : new PhotoItem(date, fileName, kind, mimeType);
            }
         }
      }

      /**
       * FinalResult's label is checked first, so a name holding both labels is FinalResult.
       * Matching is case-sensitive, and a name with neither label gives null.
       */
      public final CaptureKind kindFromName(String name) {
         Intrinsics.checkNotNullParameter(name, "name");
         CaptureKind finalResult = CaptureKind.FinalResult;
         if (StringsKt.contains(name, finalResult.getLabel(), false)) {
            return finalResult;
         }
         CaptureKind rawCapture = CaptureKind.RawCapture;
         return !StringsKt.contains(name, rawCapture.getLabel(), false) ? null : rawCapture;
      }

      public final String mimeTypeFromName(String name) {
         Intrinsics.checkNotNullParameter(name, "name");
         String extension = this.getExtension(name);
         String mime = null;
         // Extensions are compared ignoring case, so ".JPG" maps to image/jpeg. Any other
         // extension, such as ".jpeg", gives null, and loadEntry then drops the file.
         if (StringsKt.compareTo(extension, ".jpg", true) == 0) {
            mime = "image/jpeg";
         } else if (StringsKt.compareTo(extension, ".png", true) == 0) {
            mime = "image/png";
         } else if (StringsKt.compareTo(extension, ".txt", true) == 0) {
            mime = "text/plain";
         } else if (StringsKt.compareTo(extension, ".bin", true) == 0) {
            mime = "application/octet-stream";
         }

         return mime;
      }
   }
}
