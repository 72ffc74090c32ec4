package camera;

import android.util.Range;

import cameracore.PreviewConfig;
import cameracore.UseCaseConfigBase;

/**
 * This class provides helper functions on top of convenience functions {@link ConfigOptions}.
 */
public final class ConfigOptionHelper<T extends UseCaseConfigBase> {

    /**
     * Return the target configuration retrieved from {@link ConfigOptions}
     */
    public static PreviewConfig retrieveTargetConfig(ConfigOptions options,  PreviewConfig valueIfMissing) {
        // The caller's default is returned unchanged when the option is absent, so a null default
        // can yield null.
        return options.retrieveOption(ConfigOptions.OPTION_TARGET_CONFIG, valueIfMissing);
    }

    /**
     * Return the analysis use case builder retrieved from {@link ConfigOptions}
     */
    public static ImageAnalysis.ImageAnalysisBuilder retrieveAnalysisBuilder(ConfigOptions options, ImageAnalysis.ImageAnalysisBuilder valueIfMissing
    ) {
        return options.retrieveOption(ConfigOptions.OPTION_ANALYSIS_BUILDER,valueIfMissing);
    }

    /**
     * Return the use case type associated with a given {@link UseCaseConfigBase} retrieved from {@link
     * ConfigOptions}
     */
    public static UseCaseSource.UseCaseType retrieveUseCaseType(ConfigOptions options) {
        // Required lookup: unlike the defaulted getters, there is no fallback value here.
        return options.retrieveRequiredOption(ConfigOptions.OPTION_USE_CASE_TYPE);
    }

    /**
     * Return the ImageAnalysis object retrieved from {@link ConfigOptions}
     */
    public static ImageAnalysis retrieveImageAnalysis(ConfigOptions options, ImageAnalysis valueIfMissing
    ) {
        return options.retrieveOption(ConfigOptions.OPTION_IMAGE_ANALYSIS, valueIfMissing);
    }

    /**
     * Return the {@link Preview} object retrieved from {@link ConfigOptions}
     */

    public static Preview retrievePreview(ConfigOptions options, Preview valueIfMissing) {
        return options.retrieveOption(ConfigOptions.OPTION_PREVIEW,valueIfMissing);
    }

    /**
     * Return the {@link Preview} builder retrieved from {@link ConfigOptions}
     */
    public static Preview.PreviewBuilder retrievePreviewBuilder(ConfigOptions options,Preview.PreviewBuilder valueIfMissing
    ) {
        return options.retrieveOption(ConfigOptions.OPTION_PREVIEW_BUILDER, valueIfMissing);
    }

    /**
     * Return the {@link Surface} relative rotation retrieved from {@link ConfigOptions}
     */
    public static int retrieveSurfaceRotation(ConfigOptions options) {
        // Required lookup; the int return unboxes the stored value, so it must be an Integer.
        return  options.retrieveRequiredOption(ConfigOptions.OPTION_SURFACE_ROTATION);
    }

    /**
     * Return the surface relative rotation retrieved from {@link ConfigOptions}, or the given
     * value if it is missing
     */
    public static int setSurfaceRotation(ConfigOptions options,int surfaceRotation) {
        // Despite the name this only reads the option, and the argument is just the default when
        // absent.
        return options.retrieveOption(ConfigOptions.OPTION_SURFACE_ROTATION, surfaceRotation);
    }

    /**
     * Return the {@link Surface} resolution range retrieved from {@link ConfigOptions}
     */
    public static Range retrieveResolutionRange(ConfigOptions options,
            Range valueIfMissing) {
        return  options.retrieveOption(ConfigOptions.OPTION_RESOLUTION_RANGE, valueIfMissing);
    }

    /**
     * Return the flag if the UseCase is enabled retrieved from {@link ConfigOptions}
     */
    public static boolean retrieveEnabledFlag(ConfigOptions options, boolean valueIfMissing) {
        // The boolean return unboxes the stored value, so a stored null would throw.
        return options.retrieveOption(ConfigOptions.OPTION_ENABLED,valueIfMissing);
    }

    /**
     * Return the flag if the UseCase is auto connected retrieved from {@link ConfigOptions}
     */
    public static boolean retrieveAutoFlag(ConfigOptions options, boolean valueIfMissing) {
        return options.retrieveOption(ConfigOptions.OPTION_AUTO_CONNECT, valueIfMissing);
    }

}
