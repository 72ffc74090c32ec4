package appstate;

/**
 * A refusal of a call the server sent ("0" = refused), shown by BaseActivity.showBlockDialog.
 */
public class PendingCallState {

    /**
     * All five start as empty strings rather than null. An empty blockStatus is not "0".
     */
    public static String blockStatus = "";
    public static String blockMessage = "";
    public static String blockTitle = "";
    public static String blockButtonText = "";
    public static String blockUrl = "";
}
