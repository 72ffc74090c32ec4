package appstate;

/**
 * Keys of the main screen's preferences.
 */
public class PrefKeys {

    /** Whether the restriction dialog is still to be shown before a call (default true). */
    public static final String showRestrictionDialog = "show_restriction_dialog";
    /** The live user count range "min-max" (server flag live_user_range). */
    public static final String userCountRange = "live_user_range";
}
