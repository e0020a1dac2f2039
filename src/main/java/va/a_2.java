/*
 * Reads an HTTP header block line by line from an okio source, stopping at the first empty line,
 * with one budget of 262144 shared by all lines.
 */
package va;

import okio.BufferedSource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.EOFException;
import java.io.IOException;

import okhttp3.Headers;
import okhttp3.internal.Internal;

public final class a_2 {
   private final BufferedSource b;
   // Byte budget left for the lines still to be read.
   private long a;

   static {
      new a_3(null);
   }

   public a_2(BufferedSource source) {
      Intrinsics.checkNotNullParameter(source, "source");
      this.b = source;
      this.a = 262144;
   }

   public final Headers a() throws IOException {
      Headers.Builder result = new Headers.Builder();

      while(true) {
         String line = this.b();
         if (line.length() == 0) {
            return result.build();
         }

         // addLenient accepts lines without strict name and value checks.
         Internal.instance.addLenient(result, line);
      }
   }

   public final String b() throws IOException {
      // readUtf8LineStrict throws EOFException if the source ends or no newline appears within the
      // remaining budget; the line terminator is not subtracted.
      String result = this.b.readUtf8LineStrict(this.a);
      this.a -= (long)result.length();
      return result;
   }

   public static final class a_3 {
      private a_3() {
      }

      public a_3(DefaultConstructorMarker marker) {
         this();
      }
   }
}
