package app.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.camera.core.b0_2;

import r.l_2;
import r.q0_2;
import r.r0_2;
import r.t0_2;
import r.u_2;
import r.y0_2;

import u.f1_2;
import u.h1_2;
import u.i0_2;
import u.j0_2;
import u.k0_2;
import u.n_2;
import u.o_2;
import u.x0_2;

/**
 * Builds the network client from three factories. Only the converter factory depends on a Context.
 */
public final class ServiceFactory {

    @NonNull
    public static b0_2 createClient() {
        o_2.a_2 callAdapterFactory = l_2::new;
        n_2.a_2 interceptorFactory = u_2::new;
        // This is a method reference, so no provider below is created when createClient runs, only
        // once a Context is handed to the factory.
        f1_2.a_2 converterFactory = ServiceFactory::createConverterFactory;
        return new b0_2.a_2()
                .c(callAdapterFactory)
                .d(interceptorFactory)
                .g(converterFactory)
                .a();
    }

    // Registers one context-bound provider per config class.
    @NonNull
    private static f1_2 createConverterFactory(@NonNull Context context) {
        // All four providers share the single Context passed in.
        i0_2 jsonConverterFactory = new i0_2();
        jsonConverterFactory.b(j0_2.class, new q0_2(context));
        jsonConverterFactory.b(k0_2.class, new r0_2(context));
        jsonConverterFactory.b(h1_2.class, new y0_2(context));
        jsonConverterFactory.b(x0_2.class, new t0_2(context));
        return jsonConverterFactory;
    }
}
