/*
 * Builds a Retrofit service for the call backend's single GET "ice" endpoint, which takes
 * unique_id, bundle_id and app_version as query parameters and returns the raw response body.
 */
package rtc;

import android.os.Handler;
import android.os.Looper;

import appstate.CallState;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client of the call backend at CallState.adminWebPath (which ends with "/"). Answers
 * come back on the main thread.
 */
public class ApiClient {
    private static ApiClient instance;

    public interface Api {
        @GET("ice")
        Call<ResponseBody> getIceServers(@Query("unique_id") String uniqueId, @Query("bundle_id") String packageName,
                                         @Query("app_version") String appVersion);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public Api getApi() {
        // Each getApi call builds a new handler and Retrofit and reads adminWebPath at that
        // moment, so a changed path takes effect on the next call; Retrofit rejects a base url
        // that does not end in "/".
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(CallState.adminWebPath)
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Api.class);
    }
}
