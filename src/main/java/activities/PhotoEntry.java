/*
 * A day's stored photos, as a date plus three optional lists of PhotoItem for the groups fsh, lh
 * and pdg, passed between Android components as a Parcelable. writeToParcel writes the date and
 * then, for each list in that order, a presence flag, the size and every item. PhotoEntryCreator
 * reads the same sequence back in the same order, so the two must always be changed together.
 * equals, hashCode and toString use all four fields and allow null lists.
 */
package activities;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import app.model.Moment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PhotoEntry implements Parcelable {
   /**
    * Android finds this static field by name when rebuilding a PhotoEntry from a Parcel; it
    * delegates to PhotoEntryCreator.
    */
   public static final Parcelable.Creator<PhotoEntry> CREATOR = new PhotoEntryCreator();
   private final Moment date;
   /**
    * Each list may be null, meaning no photos of that group; loadEntry passes null rather than an
    * empty list.
    */
   private final List<PhotoItem> fshPhotos;
   private final List<PhotoItem> lhPhotos;
   private final List<PhotoItem> pdgPhotos;

   /**
    * Only the date is checked for null. The lists are kept as the same objects the caller passed,
    * so later changes to them show through this entry.
    */
   public PhotoEntry(Moment date, List<? extends PhotoItem> fshPhotos, List<? extends PhotoItem> lhPhotos, List<? extends PhotoItem> pdgPhotos) {
      super();
      Intrinsics.checkNotNullParameter(date, "date");
      this.date = date;
      // The cast only changes the static element type; no copy is made.
      this.fshPhotos = (List<PhotoItem>)fshPhotos;
      this.lhPhotos = (List<PhotoItem>)lhPhotos;
      this.pdgPhotos = (List<PhotoItem>)pdgPhotos;
   }

   public int describeContents() {
      return 0;
   }

   /**
    * Equality is by value of all four fields; Intrinsics.areEqual treats two nulls as equal, so
    * two entries with the same missing lists compare equal.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PhotoEntry)) {
         return false;
      } else {
         PhotoEntry entry = (PhotoEntry)other;
         if (!Intrinsics.areEqual(this.date, entry.date)) {
            return false;
         } else if (!Intrinsics.areEqual(this.fshPhotos, entry.fshPhotos)) {
            return false;
         } else if (!Intrinsics.areEqual(this.lhPhotos, entry.lhPhotos)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.pdgPhotos, entry.pdgPhotos);
         }
      }
   }

   public int hashCode() {
      // Each field is folded in with multiplier 31, and a null list adds 0, which keeps the hash
      // consistent with equals. For example, a date hash of 1 with all lists null gives
      // ((1*31+0)*31+0)*31+0 = 29791.
      int result = this.date.hashCode() * 31;
      result = (result + (this.fshPhotos == null ? 0 : this.fshPhotos.hashCode())) * 31;
      result = (result + (this.lhPhotos == null ? 0 : this.lhPhotos.hashCode())) * 31;
      return result + (this.pdgPhotos == null ? 0 : this.pdgPhotos.hashCode());
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("PhotoEntry(date=");
      builder.append(this.date);
      builder.append(", fshPhotos=");
      builder.append(this.fshPhotos);
      builder.append(", lhPhotos=");
      builder.append(this.lhPhotos);
      builder.append(", pdgPhotos=");
      builder.append(this.pdgPhotos);
      builder.append(")");
      return builder.toString();
   }

   public void writeToParcel(Parcel out, int flags) {
      Intrinsics.checkNotNullParameter(out, "out");
      this.date.writeToParcel(out, flags);
      List<PhotoItem> photos = this.fshPhotos;
      // Flag 0 marks a null list; flag 1 is followed by the size and the items. This lets the
      // reader tell null apart from an empty list.
      if (photos == null) {
         out.writeInt(0);
      } else {
         out.writeInt(1);
         out.writeInt(photos.size());
         Iterator<PhotoItem> iterator = photos.iterator();

         while(iterator.hasNext()) {
            // writeParcelable records the item's class name before its contents, so the reader
            // needs a class loader that can resolve PhotoItem.
            out.writeParcelable(iterator.next(), flags);
         }
      }

      photos = this.lhPhotos;
      if (photos == null) {
         out.writeInt(0);
      } else {
         out.writeInt(1);
         out.writeInt(photos.size());
         Iterator<PhotoItem> iterator = photos.iterator();

         while(iterator.hasNext()) {
            out.writeParcelable(iterator.next(), flags);
         }
      }

      photos = this.pdgPhotos;
      if (photos == null) {
         out.writeInt(0);
      } else {
         out.writeInt(1);
         out.writeInt(photos.size());
         Iterator<PhotoItem> iterator = photos.iterator();

         while(iterator.hasNext()) {
            out.writeParcelable(iterator.next(), flags);
         }
      }

   }

   private static final class PhotoEntryCreator implements Parcelable.Creator<PhotoEntry> {
      public final PhotoEntry createFromParcel(Parcel parcel) {
         Intrinsics.checkNotNullParameter(parcel, "parcel");
         // The reads must follow the write order exactly: date, then flag, size and items for fsh,
         // lh and pdg.
         Moment date = Moment.CREATOR.createFromParcel(parcel);
         ArrayList<PhotoItem> fshPhotos;
         // A written empty list (flag 1, size 0) comes back as an empty ArrayList, not null.
         if (parcel.readInt() == 0) {
            fshPhotos = null;
         } else {
            int size = parcel.readInt();
            fshPhotos = new ArrayList<>(size);

            // The size comes from the parcel; with size 0 the loop adds nothing.
            for (int i = 0; i != size; ++i) {
               // PhotoEntry's class loader is used to resolve the PhotoItem class name written by
               // writeParcelable.
               fshPhotos.add(parcel.readParcelable(PhotoEntry.class.getClassLoader()));
            }
         }

         ArrayList<PhotoItem> lhPhotos;
         if (parcel.readInt() == 0) {
            lhPhotos = null;
         } else {
            int size = parcel.readInt();
            lhPhotos = new ArrayList<>(size);

            for (int i = 0; i != size; ++i) {
               lhPhotos.add(parcel.readParcelable(PhotoEntry.class.getClassLoader()));
            }
         }

         // Same scheme as the two lists above, with null as the starting value instead of an else
         // branch.
         ArrayList<PhotoItem> pdgPhotos = null;
         if (parcel.readInt() != 0) {
            int size = parcel.readInt();
            pdgPhotos = new ArrayList<>(size);

            for (int i = 0; i != size; ++i) {
               pdgPhotos.add(parcel.readParcelable(PhotoEntry.class.getClassLoader()));
            }
         }

         return new PhotoEntry(date, fshPhotos, lhPhotos, pdgPhotos);
      }

      public PhotoEntry[] newArray(int size) {
         return new PhotoEntry[size];
      }
   }
}
