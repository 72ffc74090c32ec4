/*
 * Coroutine exception handler that forwards an exception to the platform's uncaught-exception
 * pre-handler, found by reflection, only on Android API levels 26 and 27; on other levels it does
 * nothing. The reflective Method is looked up once and cached in _preHandler, with the instance
 * itself as the marker for not looked up yet.
 */
package app.crash;

import android.os.Build;

import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class UncaughtExceptionDelegate extends kotlin.coroutines.AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {

    // this = not looked up yet; otherwise the cached Method, or null if unavailable
    private volatile Object _preHandler = this;

    public UncaughtExceptionDelegate() {
        // Registered under CoroutineExceptionHandler.Key, so a coroutine context finds this
        // element as its exception handler.
        super(CoroutineExceptionHandler.Key);
    }

    private Method findPreHandler() {
        Object value = _preHandler;
        Method result;

        // Concurrent first calls may each do the lookup, and the volatile write makes the stored
        // result visible to other threads.
        if (value != this) return (Method) value;   // return cached

        try {
            Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because it is invoked with a null receiver. A
            // method that is not, or any lookup error, caches null, so the lookup is never
            // retried.
            result = (Modifier.isPublic(m.getModifiers())
                    && Modifier.isStatic(m.getModifiers())) ? m : null;
        } catch (Throwable t) {
            result = null;
        }
        _preHandler = result;   // write results to cache regardless, null or Method
        return result;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method preHandler = findPreHandler();
            // invoke(null) needs a static method, which findPreHandler guarantees. Reflection
            // exceptions propagate to the caller, wrapped unchecked.
            Object obj;
            try {
                obj = (preHandler != null) ? preHandler.invoke(null) : null;
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            Thread.UncaughtExceptionHandler preHandlerCast =
                    (obj instanceof Thread.UncaughtExceptionHandler)
                            ? (Thread.UncaughtExceptionHandler) obj : null;

            // When the method is missing or returns something other than an
            // UncaughtExceptionHandler, the exception is not forwarded.
            if (preHandlerCast != null) {
                preHandlerCast.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
