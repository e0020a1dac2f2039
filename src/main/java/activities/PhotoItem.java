/*
 * One stored photo file: its date, file name, capture kind and MIME type. The values are mapped to
 * fixed JSON keys for Gson and carried through Parcels. writeToParcel writes date, name, kind and
 * MIME type, and PhotoItemCreator reads them back in that order.
 */
package activities;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import app.model.Moment;

import com.google.gson.annotations.SerializedName;

public class PhotoItem implements Parcelable {
   public static final Parcelable.Creator<PhotoItem> CREATOR = new PhotoItemCreator();
   /**
    * The JSON keys are fixed by these annotations, so renaming a field does not change the JSON
    * form.
    */
   @SerializedName("date")
   private final Moment date;
   @SerializedName("name")
   private final String name;
   @SerializedName("kind")
   private final CaptureKind kind;
   @SerializedName("mimeType")
   private final String mimeType;

   /**
    * All four values are required; each null check throws before any field is set.
    */
   public PhotoItem(Moment date, String name, CaptureKind kind, String mimeType) {
      super();
      Intrinsics.checkNotNullParameter(date, "date");
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(kind, "kind");
      Intrinsics.checkNotNullParameter(mimeType, "mimeType");
      this.date = date;
      this.name = name;
      this.kind = kind;
      this.mimeType = mimeType;
   }

   public final CaptureKind getKind() {
      return this.kind;
   }

   public final String getMimeType() {
      return this.mimeType;
   }

   public final String getName() {
      return this.name;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel out, int flags) {
      Intrinsics.checkNotNullParameter(out, "out");
      this.date.writeToParcel(out, flags);
      out.writeString(this.name);
      // The kind is written as its enum constant name. createFromParcel rebuilds it with valueOf,
      // which throws IllegalArgumentException if the name matches no constant.
      out.writeString(this.kind.name());
      out.writeString(this.mimeType);
   }

   private static final class PhotoItemCreator implements Parcelable.Creator<PhotoItem> {
      public final PhotoItem createFromParcel(Parcel parcel) {
         Intrinsics.checkNotNullParameter(parcel, "parcel");
         // Java evaluates arguments left to right, so the three readString calls consume name,
         // kind and MIME type in the order writeToParcel wrote them.
         return new PhotoItem(Moment.CREATOR.createFromParcel(parcel), parcel.readString(), CaptureKind.valueOf(parcel.readString()), parcel.readString());
      }

      public PhotoItem[] newArray(int size) {
         return new PhotoItem[size];
      }
   }
}
