package adconfig;

/**
 * The app's native ad layout sizes.
 */
public enum AdSize {
    /**
     * Declaration order sets ordinal(): BIG is 0, MEDIUM 1, SMALL 2.
     */
    BIG, MEDIUM, SMALL
}
