package resourceids;

public final class AttrIds {

    // Attribute id.
    public static final int ATTR_ID = R.attr.idItem;
}
