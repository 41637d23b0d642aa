/*
 * Holds one news item's id and creative, button and click URLs as public fields a JSON mapper
 * fills; toString prints all four for logging.
 */
package com.ixtenix.promo.news;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * One news item, the grid's "pc.nC", filled by {@link com.ixtenix.funnetworks.util.Util#JSONStringToObj}.
 */
public class NewsData implements NonObfuscatable {

    public String id;
    public String creativeUrl;
    public String buttonUrl;
    public String clickUrl;

    @Override
    public String toString() {
        return String.format("NewsData(id=%s, creativeUrl=%s, buttonUrl=%s, clickUrl=%s)",
                id, creativeUrl, buttonUrl, clickUrl);
    }
}
