package app.crash;

import android.os.Build;

import dc.g_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import tc.a0_2;

public final class UncaughtExceptionDelegate extends dc.a_2
        implements a0_2 {

    // this = not looked up yet; otherwise the cached Method, or null if unavailable
    private volatile Object _preHandler = this;

    public UncaughtExceptionDelegate() {
        super(a0_2.p);
    }

    /**
     * The lookup happens once. A lookup failure, or a method that is not both public and static,
     * caches null, so reflection is not retried. Concurrent first calls may each look up and store
     * the same result.
     */
    private Method findPreHandler() {
        Object value = _preHandler;
        Method result;

        if (value != this) return (Method) value;   // return cached

        try {
            Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            result = (Modifier.isPublic(m.getModifiers())
                    && Modifier.isStatic(m.getModifiers())) ? m : null;
        } catch (Throwable t) {
            result = null;
        }
        _preHandler = result;   // write results to cache regardless, null or Method
        return result;
    }

    @Override
    public void B0(g_2 context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        // Forwarding applies only on API 26 and 27 (O inclusive, P exclusive); on every other
        // level this method does nothing.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method preHandler = findPreHandler();
            // invoke(null) needs a static method, which findPreHandler guarantees. Reflection
            // exceptions propagate to the caller.
            Object obj = (preHandler != null) ? preHandler.invoke(null) : null;
            Thread.UncaughtExceptionHandler preHandlerCast =
                    (obj instanceof Thread.UncaughtExceptionHandler)
                            ? (Thread.UncaughtExceptionHandler) obj : null;

            if (preHandlerCast != null) {
                preHandlerCast.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
