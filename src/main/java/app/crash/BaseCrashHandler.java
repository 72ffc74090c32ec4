package app.crash;

import tc.l0_2;
import tc.s1_2;

public abstract class BaseCrashHandler extends s1_2 implements l0_2 {
    private BaseCrashHandler() {
    }

    /**
     * The marker argument is unused; this constructor only runs the private no-arg one.
     */
    public BaseCrashHandler(mc.e_2 defaultConstructorMarker) {
        this();
    }
}
