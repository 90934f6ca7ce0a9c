package com.obtazo.library.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DigestStringUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** md5 of strings (RFC 1321 vectors, leading zero kept, UTF-8) and of a file */
    @Test
    public void md5OfStringAndFile() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DigestUtil.getMd5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", DigestUtil.getMd5("a"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.getMd5("abc"));
        assertEquals("7d25860de27a07b9d0a0a1b4326ab784", DigestUtil.getMd5("中文课件"));
        File f = tmp.newFile("a.bin");
        byte[] big = new byte[256 * 400];
        for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        Files.write(f.toPath(), big);
        assertEquals("44d088cef136d178e9c8ba84c3fdf6ca", DigestUtil.getMd5ByFile(f));
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.getMd5ByFile(f));
        assertNull(DigestUtil.getMd5ByFile(new File(tmp.getRoot(), "none")));
    }

    /** the phone number check of login and register */
    @Test
    public void isMobile() {
        assertTrue(StringUtil.isMobile("13800000001"));
        assertTrue(StringUtil.isMobile("19912345678"));
        assertTrue(StringUtil.isMobile("15000000000"));
        assertFalse(StringUtil.isMobile("12800000001"));
        assertFalse(StringUtil.isMobile("1380000000"));
        assertFalse(StringUtil.isMobile("138000000012"));
        assertFalse(StringUtil.isMobile("1380000000a"));
        assertFalse(StringUtil.isMobile("+8613800000001"));
        assertFalse(StringUtil.isMobile(""));
        assertFalse(StringUtil.isMobile(null));
    }
}
