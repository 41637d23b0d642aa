/*
 * Hands back the given event params unchanged for any adapter, so callers receive the very object
 * they passed.
 */
package com.ixtenix.ads.workarounds;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.events.O7EventParams;

public class NativeAdapterShowFailDataWorkaround {
    public static O7EventParams checkIfSpecificProviderAndReturnParamsWithData(BaseAdapter adapterInstance, O7EventParams params) {
        return params;
    }

}
