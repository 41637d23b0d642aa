package com.ixtenix.talkingfriends.ad;

import com.ixtenix.talkingfriends.ad.adapter.DuokuBannerAdapter;
import com.ixtenix.talkingfriends.ad.adapter.DuokuInterstitialAdapter;

/**
 * The Baidu channel's provider: the Duoku SDK shows its banners, interstitials and rewarded videos.
 */
public class BaiduAdProvider extends BaseProvider {

    public BaiduAdProvider() {
        super("duoku", DuokuBannerAdapter.class, DuokuInterstitialAdapter.class, DuokuInterstitialAdapter.class);
    }
}
