package camera;

import android.content.Context;

import cameracore.CameraInfo;

public final class ProviderFactory {
    static {
        // Reading the default factory initializes ProviderSource.
        ProviderSource defaultFactory = ProviderSource.DEFAULT_FACTORY;
    }

    /** Always returns null; no provider is available. */
    public static CameraProvider createProvider(
            CameraInfo camera,

            Context context) {
        // Every caller of the default factory receives null and must handle it.
        return null;
    }
}
