package adconfig;

/**
 * The ad platforms of a sequence value ("g,f,w"): Google, Google secondary, Facebook, Facebook
 * secondary, web ads.
 */
public enum AdSequence {
    /**
     * These constants are matched through name(), so renaming one changes which server values
     * match.
     */
    g, gs, f, fs, w
}
