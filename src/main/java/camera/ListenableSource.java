package camera;

import java.util.concurrent.Executor;

/**
 * A source that can be listened for values.
 *
 * @param <T> the type of the value that can be listened for.
 */
public interface ListenableSource<T> {
    /**
     * A listener for a {@link ListenableSource}.
     *
     * @param <T> the type of the value the source emits for this listener.
     */
    interface Listener<T> {

        /**
         * Called when an error has occurred.
         */
        void onError( Throwable error);

        /**
         * Called when a value is available.
         */
        void onValue( T value);
    }

    /**
     * Adds a {@link Listener} to be called on the supplied {@link Executor}.
     */
    void subscribe( Executor executor,  Listener<? super T> listener);

    /**
     * Removes a previously added {@link Listener}.
     */
    void unsubscribe( Listener<? super T> listener);
}
