/*
 * Wraps one private SharedPreferences file, my_pref_av, which holds keys such as RATE_MY_APP,
 * MyTimeClick, NOTI_TIME and TIME_SLOT. Each put commits synchronously, so the value is written
 * before the call returns and a following get sees it.
 */
package elratec;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Returns a new editor on each call; its changes persist only after commit or apply.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("my_pref_av", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context c, String key, boolean defValue) {
        return getPrefs(c).getBoolean(key, defValue);
    }

    public static int getInt(Context c, String key, int defValue) {
        return getPrefs(c).getInt(key, defValue);
    }


    public static String getString(Context c, String key, String defValue) {
        return getPrefs(c).getString(key, defValue);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        getEditor(c).putBoolean(key, value).commit();
    }

    public static void putInt(Context c, String key, int value) {
        getEditor(c).putInt(key, value).commit();
    }

    public static void putString(Context c, String key, String value) {
        getEditor(c).putString(key, value).commit();
    }


}
