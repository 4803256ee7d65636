/*
 * Turns text, or a file's bytes, into an MD5 digest written as hex. encrypt and hash(String) give
 * identical output for the same text. Files are read in 8 KiB blocks, so a large file never has to
 * fit in memory.
 */
package com.lanrato.riversdk.common.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signs and hashes with MD5, written as 32 lowercase hex digits.
 */
public class Encrypter {

    public static String encrypt(String text) {
        return hash(text);
    }

    public static String hash(String text) {
        MessageDigest md = md5();
        // Text is hashed as UTF-8 bytes, so non-ASCII text gives the same digest whatever the
        // device's default charset.
        return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Digest of the file's content, or null when the file cannot be read (e.g. does not exist).
     */
    public static String hash(File file) {
        // isFile is false for a directory as well as for a missing path, so both give null without
        // opening anything.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest md = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } catch (Exception e) {
            // A read error partway through returns null, not a digest of the part already read.
            return null;
        }
        return hex(md.digest());
    }

    private static MessageDigest md5() {
        try {
            // Every Java platform must support MD5, so the IllegalStateException path is not
            // expected to run.
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff reads the byte as unsigned, so %02x always gives two digits: -1 becomes 255
            // and prints "ff", and 5 prints "05". Sixteen bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
