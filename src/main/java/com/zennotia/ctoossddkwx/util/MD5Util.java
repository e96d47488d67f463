/*
 * Computes MD5 digests as lowercase hexadecimal strings, for a text value or for the bytes of a
 * file or stream. The file-name methods only open the file and pass the stream on. The stream
 * methods read it to the end, close it and format the 16-byte digest. Both formatting paths give
 * the same 32-character text, and on an error while reading they print the stack trace and return
 * an empty string instead of throwing.
 */
package com.zennotia.ctoossddkwx.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5Util {

    /**
     * The string is hashed through commons-codec, which digests its UTF-8 bytes.
     */
    public static String encryToMD5(String src) {
        return DigestUtils.md5Hex(src);
    }

    /**
     * Only a file that cannot be opened surfaces as FileNotFoundException; read errors are caught
     * inside the stream overload.
     */
    public static String md5HashCode(String filename) throws FileNotFoundException {
        InputStream fis = new FileInputStream(filename);
        return md5HashCode(fis);
    }
    public static String md5HashCode32(String filename) throws FileNotFoundException {
        InputStream fis = new FileInputStream(filename);
        return md5HashCode32(fis);
    }

    public static String md5HashCode(InputStream fis) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = -1;
            // Reads up to 1024 bytes per pass and feeds only the count actually read, so a short
            // final chunk adds no stale buffer bytes. An empty stream yields the digest of no
            // input.
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                md.update(buffer, 0, length);
            }
            fis.close();
            // Signum 1 in the BigInteger below reads the digest as unsigned, so a first byte of
            // 0x80 or more does not become a minus sign.
            byte[] md5Bytes = md.digest();
            // Zero-padded to 32 characters, as md5HashCode32 gives.
            BigInteger bigInt = new BigInteger(1, md5Bytes);
            return String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String md5HashCode32(InputStream fis) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                md.update(buffer, 0, length);
            }
            fis.close();
            byte[] md5Bytes = md.digest();

            StringBuffer hexValue = new StringBuffer();

            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xff turns a negative byte into the range 0 to 255; for example,
                // byte -1 becomes 255 and prints as ff.
                int val = ((int) md5Bytes[i]) & 0xff;
                // A value under 16 prints as a single hex digit, so a 0 is added in front: 0x0a
                // becomes 0a, which keeps every byte at two characters.
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
