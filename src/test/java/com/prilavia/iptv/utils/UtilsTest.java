package com.prilavia.iptv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MD5 sum the page's server compares. */
public class UtilsTest {
    @Test
    public void md5SumKeepsLeadingZeros() {
        // The digest of "a" begins with a 0 nibble, which must stay: 32 hex digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.getMD5Sum("a"));
    }
}
