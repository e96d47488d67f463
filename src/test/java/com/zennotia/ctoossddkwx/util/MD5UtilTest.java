/*
 * Checks that MD5Util's stream hash keeps a leading zero byte as "00", giving all 32 hex
 * characters, and that it matches md5HashCode32.
 */
package com.zennotia.ctoossddkwx.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class MD5UtilTest {
    @Test
    public void leadingZeroByteKeepsAll32Characters() {
        // MD5("168") starts with the byte 0x00.
        String md5 = MD5Util.md5HashCode(new ByteArrayInputStream("168".getBytes()));
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", md5);
        assertEquals(MD5Util.md5HashCode32(new ByteArrayInputStream("168".getBytes())), md5);
    }
}
