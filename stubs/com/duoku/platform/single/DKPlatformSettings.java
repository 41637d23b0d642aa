/*
 * Stand-in for the channel's pay platform (com.duoku.platform.single): its settings.
 */
package com.duoku.platform.single;

public class DKPlatformSettings {

    public enum SdkMode {
        SDK_BASIC, SDK_PAY
    }
}
