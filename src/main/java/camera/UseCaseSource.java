package camera;

import android.content.Context;

/**
 * An interface for creating use cases of a given type.
 */
public interface UseCaseSource {
    /** Identifies the type of the UseCase. */
    enum UseCaseType {
        IMAGE_CAPTURE,
        PREVIEW,
        IMAGE_ANALYSIS,
        VIDEO_CAPTURE,
        STREAM_SHARING,
        METERING_REPEATING,
    }
    /**
     * Constructs the UseCase for @param type with the options.
     *
     * @param configOptions is the base option of the Configuration.
     */
    UseCase createUseCase( UseCaseType type,  int configOptions);

    /**  No UseCase is available. */
    UseCaseSource NONE  = new UseCaseSource() {
        @Override
        public UseCase createUseCase( UseCaseType type,  int configOptions) {
            // Always returns null regardless of type, so callers must check the result.
            return null;
        }
    };

    /**
     * A UseCase Factory to create a UseCaseSource
     */

    interface UseCaseFactory {
        /** Creates a {@link UseCaseSource}.
         *
         * @param context the context of the {@link UseCaseSource}.
         */
        UseCaseSource create( Context context);
    }
}
