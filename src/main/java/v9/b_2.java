/*
 * Thin static wrappers over Kotlin's coroutine intrinsics: they create an unintercepted coroutine,
 * wrap a continuation with its interceptor, and fetch the suspension marker.
 */
package v9;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points that forward their arguments unchanged to kotlin's IntrinsicsKt.
 */
public final class b_2 {
   public static <R, T> Continuation<Unit> a(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
      return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
   }

   public static <T> Continuation<T> b(Continuation<? super T> continuation) {
      return IntrinsicsKt.intercepted(continuation);
   }

   public static Object c() {
      // Suspending functions return this marker to signal that they suspended instead of
      // finishing.
      return IntrinsicsKt.getCOROUTINE_SUSPENDED();
   }
}
