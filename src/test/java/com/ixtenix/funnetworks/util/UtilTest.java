/*
 * Checks that Util.JSONStringToObj fills a plain class tree from the grid JSON in stubs/backend by
 * matching public field names, covering nested objects, an object array, a string array, an int, a
 * long and a boolean.
 */
package com.ixtenix.funnetworks.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    static class Grid {
        public Ad ad;
        public AgeGate ageGate;
    }

    static class Ad {
        public Config aC;
    }

    static class Config {
        public Transition[] transitions;
        public String[] interstitialTimeouts;
        /**
         * Starts at -1, so the later assertion of 0 proves that the value came from the JSON and
         * not from the field's default.
         */
        public int interstitialInitialSilenceTime = -1;
    }

    static class Transition {
        public String from;
        public String to;
    }

    static class AgeGate {
        public boolean show;
        /**
         * A long field, so the JSON number must be converted to the field's own numeric type
         * rather than only to int.
         */
        public long minAge;
    }

    @Test
    public void jsonFillsNestedFieldsArraysAndNumbers() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/grid")), StandardCharsets.UTF_8);
        Grid grid = Util.JSONStringToObj(json, Grid.class);
        assertEquals(1, grid.ad.aC.transitions.length);
        assertEquals("menu", grid.ad.aC.transitions[0].from);
        assertEquals("race", grid.ad.aC.transitions[0].to);
        assertArrayEquals(new String[]{"0", "60"}, grid.ad.aC.interstitialTimeouts);
        assertEquals(0, grid.ad.aC.interstitialInitialSilenceTime);
        assertTrue(grid.ageGate.show);
        assertEquals(13, grid.ageGate.minAge);
    }
}
