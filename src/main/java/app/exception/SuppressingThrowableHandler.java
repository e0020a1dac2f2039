package app.exception;

import app.support.h_2;

import x9.a_2;

public class SuppressingThrowableHandler extends a_2 {
    @Override // x9.a_2
    public void a(Throwable cause, Throwable exception) {
        h_2.f(cause, "cause");
        h_2.f(exception, "exception");
        cause.addSuppressed(exception);
    }
}
