package admodel;

/**
 * Target of the Gson parse that checks the web-ads response; its fields are read with org.json.
 */
public class FlagsResponse {
}
