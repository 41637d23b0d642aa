package com.cybeto.sdk.publisher;

public class GameWallConfiguration {

    public enum UnitType {
    }
}
