/*
 * Checks UncaughtExceptionDelegate as a kotlinx CoroutineExceptionHandler: ServiceLoader must find
 * it, it must be its own context element, and handleException must look up a pre-handler only when
 * Build.VERSION.SDK_INT is 26 or 27. Whether the lookup ran is read back from the private
 * _preHandler field by reflection. SDK_INT is overwritten for one call and restored in finally, so
 * later tests see the real level.
 */
package app.crash;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.ServiceLoader;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionDelegateTest {

    @Test
    public void kotlinxFindsItAsAnExceptionHandler() {
        boolean found = false;
        // Loads from CoroutineExceptionHandler's own class loader; other handlers may also be
        // registered, so the loop only checks that one of them is this type.
        for (CoroutineExceptionHandler handler : ServiceLoader.load(CoroutineExceptionHandler.class,
                CoroutineExceptionHandler.class.getClassLoader())) {
            found |= handler instanceof UncaughtExceptionDelegate;
        }
        assertTrue(found);
    }

    @Test
    public void forwardsOnlyOnApi26And27() {
        UncaughtExceptionDelegate delegate = new UncaughtExceptionDelegate();
        // Looking up CoroutineExceptionHandler.Key returns the delegate itself, so it acts as its
        // own context element.
        assertSame(delegate, delegate.get(CoroutineExceptionHandler.Key));
        delegate.handleException(EmptyCoroutineContext.INSTANCE, new RuntimeException("off 26-27"));
        // Off API 26-27 the pre-handler is never even looked up.
        assertSame(delegate, ReflectionHelpers.getField(delegate, "_preHandler"));

        int sdk = Build.VERSION.SDK_INT;
        // Forces level 27 for one call; finally restores the real value even if handleException
        // throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            delegate.handleException(EmptyCoroutineContext.INSTANCE, new RuntimeException("on 27"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The JVM's Thread has no getUncaughtExceptionPreHandler: the lookup is cached as null.
        assertNull(ReflectionHelpers.getField(delegate, "_preHandler"));
    }
}
