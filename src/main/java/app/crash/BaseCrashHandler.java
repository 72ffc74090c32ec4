/*
 * Abstract main-thread coroutine dispatcher that also supports Delay, built through its
 * DefaultConstructorMarker constructor.
 */
package app.crash;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class BaseCrashHandler extends MainCoroutineDispatcher implements Delay {
    private BaseCrashHandler() {
    }

    public BaseCrashHandler(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
