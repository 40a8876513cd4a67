/*
 * Compares dotted version strings one part at a time as numbers.
 */
package com.welvotia.utils.expand;

public class MathUtil {

    /**
     * 按点分的数字比较版本号
     * A>B return true; A<=B return false
     */
    public static boolean compareVersions(String a, String b) {
        String[] partsA = a == null ? new String[0] : a.split("\\.");
        String[] partsB = b == null ? new String[0] : b.split("\\.");
        int length = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < length; i++) {
            // Missing parts count as 0, so "1.0" against "1" compares equal and returns false.
            long numA = i < partsA.length ? toNumber(partsA[i]) : 0;
            long numB = i < partsB.length ? toNumber(partsB[i]) : 0;
            if (numA != numB) {
                return numA > numB;
            }
        }
        return false;
    }

    private static long toNumber(String part) {
        // Non-digits are stripped, so "2b" becomes 2 and "rc" becomes 0.
        String digits = part.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            // Digit runs too long for a long make parseLong fail and are treated as 0.
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
