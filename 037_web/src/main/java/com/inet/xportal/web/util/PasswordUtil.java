/*
 * Generates random passwords and tests a text for the character classes those passwords use. Each
 * test method reports whether at least one upper-case letter, lower-case letter, digit, or one of
 * the symbols @ $ # & % occurs anywhere in the text. ramdomPassword builds its result from a
 * SecureRandom by cycling through the same four classes.
 */
package com.inet.xportal.web.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtil {

    /**
     * Pools of letters, digits and symbols that the generator picks from. The order inside each
     * array does not matter because indexes are chosen at random.
     */
    private static final String[] STR_UPCASE_PATTERN = {"Q", "A", "Z", "X", "S", "W", "E", "D", "C", "V", "F", "R",
													  "T", "G", "B", "N", "H", "Y", "U", "J", "M", "K", "I",
													  "L", "O", "P"};

    private static final String[] STR_LOWCASE_PATTERN = {"p", "o", "l", "k", "i", "m", "n", "j", "u", "h", "y", "b",
										   "v", "g", "t", "f", "c", "d", "r", "e", "w", "q", "a", "s", "z",
										   "x", "c"};

    private static final String[] NUMBER_PATTERN = {"0", "1", "9", "2", "3", "8", "4", "7", "5", "6"};
    private static final String[] SPECIAL_PATTERN = {"@", "$", "#", "&", "%"};
    private static final Pattern hasUppercase = Pattern.compile("[A-Z]");
    private static final Pattern hasLowercase = Pattern.compile("[a-z]");
    private static final Pattern hasNumber = Pattern.compile("\\d");
    /**
     * Matches the same five symbols held in SPECIAL_PATTERN, so every generated password passes
     * SpecialChar.
     */
    private static final Pattern hasSpecialChar = Pattern.compile( "[@$#&%]");

    /**
     * Uses find, so one match anywhere is enough; for example "abC" returns true.
     */
    public static boolean Uppercase(String text) {
        Matcher hasUpperMatcher = hasUppercase.matcher(text);
        if (hasUpperMatcher.find()) {
            return true;
        }
        return false;
    }

    public static boolean Lowercase(String text) {
        Matcher hasLowerMatcher = hasLowercase.matcher(text);
        if (hasLowerMatcher.find()) {
            return true;
        }
        return false;
    }

    public static boolean Number(String text) {
        Matcher hasNumberMatcher = hasNumber.matcher(text);
        if (hasNumberMatcher.find()) {
            return true;
        }
        return false;
    }

    public static boolean SpecialChar(String text) {
        Matcher hasSpecialCharMatcher = hasSpecialChar.matcher(text);
        if (hasSpecialCharMatcher.find()) {
            return true;
        }
        return false;
    }

    public static String ramdomPassword(int charCount) {
        // Lengths below 6 are raised to 6, so every result has at least one character of each
        // class.
        if (charCount < 6) {
            charCount = 6;
        }
        int lenUpcase = STR_UPCASE_PATTERN.length;
        int lenLowcase = STR_LOWCASE_PATTERN.length;
        int lenNumber = NUMBER_PATTERN.length;
        int lenSpecial = SPECIAL_PATTERN.length;
        Random random = new SecureRandom();
        String password = "";
        for (int i = 0; i < charCount; i++) {
            // Position i modulo 4 fixes the class in a repeating cycle of upper case, lower case,
            // digit and symbol. For 6 characters the shape is upper, lower, digit, symbol, upper,
            // lower.
            int j = i % 4;
            if (j == 0) {
                int num = randomInRange(random, lenUpcase);
                password += STR_UPCASE_PATTERN[num];
            } else if (j == 1) {
                int num = randomInRange(random, lenLowcase);
                password += STR_LOWCASE_PATTERN[num];
            } else if (j == 2) {
                int num = randomInRange(random, lenNumber);
                password += NUMBER_PATTERN[num];
            } else if (j == 3) {
                int num = randomInRange(random, lenSpecial);
                password += SPECIAL_PATTERN[num];
            }

        }
        return password;
    }

    public static int randomInRange(Random random, int range) {
        // Returns an index from 0 to range - 1, so range must be positive.
        return random.nextInt(range);
    }
}
