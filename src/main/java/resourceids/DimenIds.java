/*
 * Holds two literal integer id constants for use by name elsewhere.
 */
package resourceids;

public final class DimenIds
{
    public static final int firstId = 2131165939;
    public static final int secondId = 2131165940;
}
