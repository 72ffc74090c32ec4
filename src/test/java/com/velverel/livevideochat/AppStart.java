package com.velverel.livevideochat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the app the way its host does, the manifest's Application and then its LAUNCHER
 * activity, with the stub servers running, and prints each screen that opens (activity or dialog, and its visible
 * texts) until nothing new opens for a while. Run it by name: mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // Android installs the manifest's content providers when the process starts; Robolectric only on first use.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(
                RuntimeEnvironment.getApplication().getPackageName() + ".lifecycle-process");
        Activity screen = launch();
        while (screen != null) {
            // The run ends after 10 s of looper time in which nothing new opens.
            screen = nextScreen(10000);
        }
    }

    /** Starts the manifest's LAUNCHER activity and prints it. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return show(intent);
    }

    /**
     * Runs the main looper and its clock, with the app's background work going on, until the app starts another activity (then
     * creates, shows and prints it) or the time runs out (null). A dialog that opens meanwhile is printed.
     */
    public static Activity nextScreen(long timeoutMillis) throws Exception {
        Dialog shown = ShadowDialog.getLatestDialog();
        // waited counts only looper clock time; with the 20 ms sleeps, the real time is about
        // twice the timeout.
        for (long waited = 0; waited < timeoutMillis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return show(next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the last dialog, so each one is printed once, and
            // only while it shows.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
            }
            // Real sleep gives background threads, such as network answers, time to post their
            // results.
            Thread.sleep(20);
        }
        return null;
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("[screen] " + type.getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    /** The texts of the views that are shown, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks the view's ancestors, so text inside hidden containers is skipped,
        // and so is empty text.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
