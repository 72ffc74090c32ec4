package admodel;

/**
 * One web banner of the web-ads JSON ("banner" entries: image URLs).
 */
public class BannerAd {

    private String imageUrl;

    /**
     * Stores the URL unchecked, so it may be null or empty.
     */
    public BannerAd(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
