package v9;

import ca.Function2;

import r9.Unit;

import u9.Continuation;

/**
 * Static entry points that forward their arguments unchanged to c_2 and d_2.
 */
public final class b_2 extends d_2 {
   public static <R, T> Continuation<Unit> a(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
      return c_2.a(block, receiver, completion);
   }

   public static <T> Continuation<T> b(Continuation<? super T> continuation) {
      return c_2.b(continuation);
   }

   public static Object c() {
      return d_2.c();
   }
}
