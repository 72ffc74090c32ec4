/*
 * Holds three literal integer ids and one attribute id from the app's generated R class, all as
 * compile-time constants.
 */
package resourceids;

import com.velverel.randomvideo.livevideochat.R;

public final class AttrIds
{
    public static final int firstId = 2130968627;
    public static final int secondId = 2130969210;
    public static final int thirdId = 2130969447;

    // Attribute id.
    public static final int ATTR_ID = R.attr.idItem;
}
