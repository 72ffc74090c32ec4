package camera;

import android.content.Context;

import cameracore.CameraInfo;

/** Interface to create a {@link CameraProvider} object. */
public interface ProviderSource {
    /**
     * Delegates to ProviderFactory, so this default always produces null.
     */
    ProviderSource DEFAULT_FACTORY = ProviderFactory::createProvider;

    /**
     * Creates a {@link CameraProvider} object.
     */
    CameraProvider createProvider(
             CameraInfo cameraInfo,
             Context context);
}
