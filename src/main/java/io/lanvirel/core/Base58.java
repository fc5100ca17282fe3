/*
 * Converts between byte arrays and Base58 text by repeated long division. decode treats the digit
 * string as a base-58 number and divides it by 256, and encode treats the bytes as a base-256
 * number and divides it by 58; both use the shared in-place divmod. Leading zero bytes and leading
 * '1' characters map one to one and are handled apart from the division.
 */
package io.lanvirel.core;

import java.util.Arrays;

public abstract class Base58 {

    /**
     * A character's digit value is its position in this array, so '1' is digit zero; that is why
     * ZERO_CHAR stands for each leading zero byte.
     */
    private static final char[] ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();

    private static final char ZERO_CHAR = ALPHABET[0];

    /**
     * Reverse lookup for ASCII characters, where -1 marks a character outside the alphabet so
     * decode can reject it with one test.
     */
    private static final int[] INDEXES = new int[128];

    static {
        Arrays.fill(INDEXES, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            INDEXES[ALPHABET[i]] = i;
        }
    }

    public static byte[] decode(String input) throws Exception {
        if (input.isEmpty()) {
            return ProtocolUtils.EMPTY_BYTES;
        }
        byte[] input58 = new byte[input.length()];
        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);

            // Characters above 127 and those not in the alphabet both end up negative and throw a
            // plain Exception.
            int digit58 = c < 128 ? INDEXES[c] : -1;
            if (digit58 < 0) {
                throw new Exception("InvalidCharacter in base 58");
            }

            input58[i] = (byte) digit58;
        }

        int zeros = 0;
        while (zeros < input58.length && input58[zeros] == 0) {
            ++zeros;
        }

        // Each base-58 digit yields less than one byte, so the input length bounds the output;
        // bytes are written from the end backwards.
        byte[] decoded = new byte[input.length()];
        int outputStart = decoded.length;
        for (int inputStart = zeros; inputStart < input58.length; ) {
            decoded[--outputStart] = divmod(input58, inputStart, 58, 256);
            if (input58[inputStart] == 0) {
                ++inputStart;
            }
        }

        while (outputStart < decoded.length && decoded[outputStart] == 0) {
            ++outputStart;
        }

        // Steps back one slot per leading '1' to restore those zero bytes, which are still zero in
        // the array. Example: "11" skips the loop and returns two zero bytes, and "12" returns
        // [0x00, 0x01].
        return Arrays.copyOfRange(decoded, outputStart - zeros, decoded.length);
    }

    /**
     * Divides the number held in number[firstDigit..], stored as big-endian digits in the given
     * base, by divisor in place and returns the remainder; callers advance firstDigit once the
     * leading digit reaches zero.
     */
    private static byte divmod(byte[] number, int firstDigit, int base, int divisor) {
        int remainder = 0;

        for (int i = firstDigit; i < number.length; ++i) {
            int digit = number[i] & 255;
            int temp = remainder * base + digit;
            number[i] = (byte) (temp / divisor);
            remainder = temp % divisor;
        }

        return (byte) remainder;
    }

    public static String encode(byte[] input) {
        if (input.length == 0) {
            return "";
        }

        int zeros = 0;
        while (zeros < input.length && input[zeros] == 0) {
            ++zeros;
        }

        // Copied because divmod overwrites the digits, which would otherwise change the caller's
        // array.
        input = Arrays.copyOf(input, input.length);

        // Two characters per byte is more than the roughly 1.37 Base58 digits each byte needs.
        char[] encoded = new char[input.length * 2];
        int outputStart = encoded.length;

        for (int inputStart = zeros; inputStart < input.length; ) {
            encoded[--outputStart] = ALPHABET[divmod(input, inputStart, 256, 58)];
            if (input[inputStart] == 0) {
                ++inputStart;
            }
        }

        // The division can emit high-order zero digits; those are stripped, then exactly one '1'
        // is prepended per leading zero byte. Example: [0x00, 0x01] encodes to "12".
        while (outputStart < encoded.length && encoded[outputStart] == ZERO_CHAR) {
            ++outputStart;
        }
        while (--zeros >= 0) {
            encoded[--outputStart] = ZERO_CHAR;
        }

        return new String(encoded, outputStart, encoded.length - outputStart);
    }
}
