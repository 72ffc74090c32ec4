package webads;

import java.util.ArrayList;

import admodel.AdItem;
import admodel.BannerAd;

/**
 * The web ads loaded by ApiManager: banners and native ads.
 */
public class AdCache {

    /**
     * Both lists are null until assigned. AdTestSupport.reset sets them back to null.
     */
    public static ArrayList<BannerAd> banners;
    public static ArrayList<AdItem> webAds;
}
