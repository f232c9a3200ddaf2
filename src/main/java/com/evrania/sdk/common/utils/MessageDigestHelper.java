package com.evrania.sdk.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MessageDigestHelper {

    /**
     * a list of characters used to convert a byte to HEX string
     */
    private final static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * MD5 type string
     */
    private static final String HASH_TYPE_MD5 = "MD5";

    /**
     * SHA-1 type string
     */
    private static final String HASH_TYPE_SHA1 = "SHA1";

    /**
     * convert a byte array to a HEX in string
     *
     * @param bytes
     * @return
     */
    public static String toHexString(byte[] bytes) {
        // Null or empty input gives null, not "".
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        int len = bytes.length;
        // Two characters per byte, so a 16-byte MD5 digest becomes 32 characters.
        StringBuilder sb = new StringBuilder(len * 2);

        for (int i = 0; i < len; ++i) {
            // The high nibble comes first. Masking before the shift drops sign extension, so byte
            // 0xA7 (-89) gives "a7".
            sb.append(HEX_CHARS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_CHARS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * check that offset and length lie within data
     */
    public static boolean checkInputs(byte[] data, int offset, int length) {
        // A zero length is rejected, so no digest of empty data is ever produced.
        if (data == null || offset < 0 || length <= 0) {
            return false;
        }
        int datalen = data.length;
        if (datalen <= 0) {
            return false;
        }
        if (offset > (datalen - 1)) {
            return false;
        }
        // The last index, offset+length-1, must lie inside data. With length 10, offset 8 and
        // length 2 pass, while length 3 fails.
        if ((offset + length - 1) > (datalen - 1)) {
            return false;
        }
        return true;
    }

    /**
     * message digest method with MD5 or SHA-1 algorithm
     *
     * @param data
     * @param offset
     * @param length
     * @param digest_type
     * @return
     */
    private static byte[] DIGEST(byte[] data, int offset, int length,
                                 String digest_type) {
        // ---- check inputs
        if (!checkInputs(data, offset, length)) {
            return null;
        }
        byte[] digest = null;
        try {
            // Any exception here, including an unknown algorithm name, returns null.
            MessageDigest md = MessageDigest.getInstance(digest_type);
            md.update(data, offset, length);
            digest = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
            digest = null;
        }
        return digest;
    }

    /**
     * message digest method with MD5
     *
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static byte[] MD5_DIGEST(byte[] data, int offset, int length) {
        return DIGEST(data, offset, length, HASH_TYPE_MD5);
    }

    /**
     * message digest method with MD5, return a HEX string
     *
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static String MD5_DIGEST_HEX(byte[] data, int offset, int length) {
        return toHexString(MD5_DIGEST(data, offset, length));
    }

    /**
     * message digest method with MD5, return a HEX string
     *
     * @param input
     * @return
     */
    public static String MD5_DIGEST_HEX(String input) {
        // "" returns null rather than the MD5 of empty input, matching checkInputs.
        if (input == null || "".equals(input)) {
            return null;
        }
        try {
            // UTF-8 is used so the same text gives the same digest whatever the default charset.
            byte[] bytes = input.getBytes("utf-8");
            return MD5_DIGEST_HEX(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * message digest method with SHA-1
     *
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static byte[] SHA1_DIGEST(byte[] data, int offset, int length) {
        return DIGEST(data, offset, length, HASH_TYPE_SHA1);
    }

    /**
     * message digest method with SHA-1, return a HEX string
     *
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static String SHA1_DIGEST_HEX(byte[] data, int offset, int length) {
        return toHexString(SHA1_DIGEST(data, offset, length));
    }

    /**
     * message digest method with SHA-1, return a HEX string
     *
     * @param input
     * @return
     */
    public static String SHA1_DIGEST_HEX(String input) {
        // Same null and "" rule as MD5_DIGEST_HEX(String).
        if (input == null || "".equals(input)) {
            return null;
        }
        try {
            byte[] bytes = input.getBytes("utf-8");
            return SHA1_DIGEST_HEX(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
