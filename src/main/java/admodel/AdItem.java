/*
 * Carries one web native ad's five text values. The constructor sets them, and no method changes
 * them afterwards.
 */
package admodel;

/**
 * One web native ad of the web-ads JSON ("Native" entries).
 */
public class AdItem {

    private String title;
    private String description;
    private String logoUrl;
    private String imageUrl;
    private String buttonText;

    /**
     * Arguments run title, description, logo URL, image URL, button text; swapping two compiles
     * but mislabels the ad.
     */
    public AdItem(String title, String description, String logoUrl, String imageUrl, String buttonText) {
        this.title = title;
        this.description = description;
        this.logoUrl = logoUrl;
        this.imageUrl = imageUrl;
        this.buttonText = buttonText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }
}
