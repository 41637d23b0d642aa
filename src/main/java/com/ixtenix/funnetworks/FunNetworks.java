package com.ixtenix.funnetworks;

/**
 * Library-wide settings: the ads library version and build, and whether in-app purchases are
 * enabled.
 */
public class FunNetworks {

    public static String LIBRARY_VERSION;

    private static String build;
    private static boolean iapu;

    public static void setBuild(String build) {
        FunNetworks.build = build;
    }

    /**
     * Enables in-app purchases: O7SDK then creates the purchase manager.
     */
    public static void setIapu(boolean iapu) {
        FunNetworks.iapu = iapu;
    }

    public static boolean isIapu() {
        return iapu;
    }
}
