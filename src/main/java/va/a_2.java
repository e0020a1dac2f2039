package va;

import bb.g_2;

import app.support.DefaultConstructorMarker;
import app.support.Intrinsics;

import java.io.EOFException;

import oa.v_2;

public final class a_2 {
   private final g_2 b;
   // Byte budget left for the lines still to be read.
   private long a;

   static {
      new a_3(null);
   }

   public a_2(g_2 source) {
      Intrinsics.g(source, "source");
      this.b = source;
      // The budget is 256 KiB (262144 = 256 * 1024) for the whole block of lines.
      this.a = 262144;
   }

   /**
    * Collects lines until the first empty one, which ends the block and is not added.
    */
   public final v_2 a() throws EOFException {
      v_2.a_2 result = new v_2.a_2();

      while(true) {
         String line = this.b();
         if (line.length() == 0) {
            return result.e();
         }

         result.c(line);
      }
   }

   public final String b() throws EOFException {
      String result = this.b.M(this.a);
      // Each line's length comes off the shared budget, so the limit caps the block's total.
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
