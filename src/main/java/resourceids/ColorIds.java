/*
 * Holds two literal integer id constants for use by name elsewhere.
 */
package resourceids;

public final class ColorIds
{
    public static final int firstId = 2131099702;
    public static final int secondId = 2131099703;
}
