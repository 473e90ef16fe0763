/*
 * Turns strings into hex digests: SHA-1 over the UTF-8 bytes as upper-case hex, and MD5 over the
 * platform-default bytes as lower-case hex padded to 32 digits. Errors are logged and reported as
 * a null result instead of being thrown.
 */
package com.dorlebex.lib.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncoderUtils {

    public static final String TAG = EncoderUtils.class.getSimpleName();

    private static final String HEX_DIGITS = "0123456789ABCDEF";
    private static final int HEX_DIGIT_BITS = 4;
    private static final int HEX_DIGIT_MASK = (1 << HEX_DIGIT_BITS) - 1;
    private static final int BYTE_MSK = 0xFF;

    /**
     * create SHA1 from string.
     *
     * @param text - string for compute SHA1
     * @return - SHA1 string.
     */

    public static String SHA1(String text) {
        String result = null;
        try {
            // A null text throws here and is caught below, as is the UnsupportedOperationException
            // from a missing SHA-1 provider, so both yield null.
            result = computeSha1OfByteArray(text.getBytes("UTF-8"));
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to convert string to SHA1: " + e.getMessage());
        }
        return result;
    }

    /**
     * Get SHA-1 hash of data as a hex string.
     *
     * @throws UnsupportedOperationException if SHA-1 is not available
     */
    private static String computeSha1OfByteArray(byte[] data) throws UnsupportedOperationException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    /**
     * Format the hash bytes as an upper-case hex string.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF undoes sign extension before the shift. For byte 0xA7 (-89) the
            // mask gives 167, the high nibble 10 maps to A and the low nibble 7 maps to 7, giving
            // A7.
            hex.append(HEX_DIGITS.charAt((b & BYTE_MSK) >>> HEX_DIGIT_BITS));
            hex.append(HEX_DIGITS.charAt((b & BYTE_MSK) & HEX_DIGIT_MASK));
        }
        return hex.toString();
    }

    public static String encryptWithMD5(String text, String colname) {
        // String concatenation turns a null on either side into the text null, so this overload
        // never passes null on.
        text += colname;
        return encryptWithMD5(text);
    }

    public static String encryptWithMD5(String pass) {
        String retval = null;
        if (pass != null) {
            final MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(pass.getBytes());
                byte[] arr = digest.digest();
                // Signum 1 reads the digest as non-negative. toString(16) drops leading zeros, so
                // a digest starting with byte 0x0F gives 31 digits and the loop adds one 0 to
                // reach 32.
                BigInteger bigInt = new BigInteger(1, arr);
                retval = bigInt.toString(16);
                while (retval.length() < 32) {
                    retval = "0" + retval;
                }
            } catch (Exception e) {
                AppLogger.printErrorLog("Can't create MD5: " + e.getMessage());
            }
        }

        return retval;
    }
}
