package com.cybeto.sdk.publisher;

public interface Publisher {

    /**
     * Which offers the publisher asks for; the config request sends value - 1, and nothing for ANY.
     */
    enum AppOffersType {
        ANY(1), CONNECTED(2), NOT_CONNECTED(3);

        private final int value;

        AppOffersType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
