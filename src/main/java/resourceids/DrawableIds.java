/*
 * Holds three literal integer id constants for use by name elsewhere.
 */
package resourceids;

public final class DrawableIds
{
    public static final int firstId = 2131230987;
    public static final int secondId = 2131230989;
    public static final int thirdId = 2131230991;
}
