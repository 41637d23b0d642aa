package com.cybeto.sdk.publisher;

public class GameWallConfiguration {

    /** The kind of unit an offer is shown in; its ordinal is sent as "lu". */
    public enum UnitType {
    }

    /** The wall's layout; its ordinal is sent as "lo". */
    public enum LayoutType {
    }
}
