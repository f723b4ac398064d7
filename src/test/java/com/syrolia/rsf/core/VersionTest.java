package com.syrolia.rsf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Versions given as three numbers compare as the same text version does. */
class VersionTest {

    @Test
    void threeNumbersCompareAsTheirText() {
        // Equal parts compare as 0, however the version was given.
        assertEquals(0, new Version(1, 2, 3).compareTo(new Version("1.2.3")));
        // A smaller second part makes the version smaller, whatever the third part is.
        assertTrue(new Version(4, 0, 0).compareTo(new Version("4.18.1800")) < 0);
    }
}
