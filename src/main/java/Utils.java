/*
 * Fixed-point helpers: sine and cosine over an angle unit where a half turn is 12868 and results
 * are scaled so that 1.0 is 4096, a word-wrapper that breaks text by pixel width and at '@'
 * markers, and a counter-based ticker. sin folds any angle into the first quadrant and
 * interpolates the 91-entry degree table in tenths of a degree; cos reuses sin with a quarter-turn
 * shift. splitText calls findWrapIndex repeatedly, each time cutting one line off the front of the
 * remaining text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Utils {

    public static int counter = 0;
    private static final short[] sinTable = {0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};

    static {
        // Tangent table, built but never used
        int[] tanTable = {0, 71, 143, 214, 286, 358, 430, 502, 575, 648, 722, 796, 870, 945, 1021, 1097, 1174, 1252, 1330, 1410, 1490, 1572, 1654, 1738, 1823, 1909, 1997, 2087, 2177, 2270, 2364, 2461, 2559, 2659, 2762, 2868, 2975, 3086, 3200, 3316, 3436, 3560, 3688, 3819, 3955, 4095, 4241, 4392, 4549, 4711, 4881, 5058, 5242, 5435, 5637, 5849, 6072, 6307, 6554, 6816, 7094, 7389, 7703, 8038, 8398, 8783, 9199, 9649, 10137, 10670, 11253, 11895, 12606, 13397, 14284, 15286, 16428, 17741, 19270, 21072, 23229, 25861, 29144, 33359, 38970, 46817, 58575, 78156, 117294, 234659};
    }

    /**
     * Division truncates: 90 gives 6434, and 45 gives 3217.
     */
    public static int degreesToUnits(int degrees) {
        return degrees * 12868 / 180;
    }

    /**
     * Negative inputs are raised by full turns of 25736. Whole degrees k come from i*10/714 and
     * tenths j from the next digit; for 3217 (45 degrees), k=45 and j=0, giving table entry 2896.
     */
    public static int sin(int i) {
        int j;
        for (; i < 0; i += 25736) {
            ;
        }
        if (i > 25736) {
            i %= 25736;
        }
        int k = i * 10 / 714;
        // At 6434, k=90 and j is forced to 0, giving exactly 4096.
        if (i == 0 || i == 6434 || i == 12868 || i == 19302 || i == 25736) {
            j = 0;
        } else {
            j = (i * 100) / 714 - k * 10;
        }
        if (k <= 90) {
            return interpolateSin(k, j);
        }
        // Mirrored angles are taken in tenths, so the fraction counts back from the next degree.
        if (k <= 180) {
            // Example with 9651: k=135 and j=1, mirrored to 449 tenths, so interpolateSin(44, 9) =
            // 2845 + (51/10)*9 = 2890.
            return interpolateSin((1800 - k * 10 - j) / 10, (1800 - k * 10 - j) % 10);
        }
        if (k <= 270) {
            return -interpolateSin(k - 180, j);
        } else {
            return -interpolateSin((3600 - k * 10 - j) / 10, (3600 - k * 10 - j) % 10);
        }
    }

    /**
     * cos(0) is sin(6435): k=90 and j=1, and interpolateSin returns entry 90, which is 4096.
     */
    public static int cos(int i) {
        return sin(i + 6435);
    }

    private static int interpolateSin(int k, int j) {
        if (j > 0 && j < 10 && k < 90) {
            // The step is divided by 10 before multiplying, so it rounds down; at k=90, or when j
            // is 0, the raw entry is returned.
            return sinTable[k] + (sinTable[k + 1] - sinTable[k]) / 10 * j;
        } else {
            return sinTable[k];
        }
    }

    /**
     * Returns the cut position for the first line, or 0 when the whole string fits and has no
     * marker. With 8-pixel characters and a 20-pixel line, the third character overflows and 2 is
     * returned. A marker at index i returns i+1, so the cut includes it. An overflow on the first
     * character still returns 1, so each line takes at least one character.
     */
    private static int findWrapIndex(String s, Font font, int line, char endChar, boolean onlyEndChar) {
        int length = 0;
        int next = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == endChar) {
                if (i == 0) {
                    return length + 1;
                } else {
                    return length + 2;
                }
            }

            next += font.charWidth(s.charAt(i));
            if (next > line) {
                return length + 1;
            }
            length = i;
        }
        return 0;
    }

    /**
     * Always splits at '@', and lines can break mid-word because width is checked per character.
     * The text left after the last cut is appended even when empty, so "ab@" gives {"ab", ""}.
     */
    static String[] splitText(String description, Font font, int width, char wrap) {
        String s1 = null;
        int j = 0;
        Vector vector = new Vector();
        for (j = 0; (j = findWrapIndex(description, font, width, '@', false)) != 0;) {
            // drop the '@' line-break marker from the emitted line
            if (description.charAt(j - 1) == '@') {
                s1 = description.substring(0, j - 1);
            } else {
                s1 = description.substring(0, j);
            }
            vector.addElement(s1);
            description = description.substring(j, description.length());
        }
        vector.addElement(description);
        String as[] = new String[vector.size()];
        vector.copyInto(as);
        vector.removeAllElements();
        return as;
    }

    /**
     * Returns counter mod n after resetting counter once it passes 1000; an n of 0 throws
     * ArithmeticException.
     */
    public static byte tick(int n) {
        if (counter > 1000) {
            counter = 0;
        }
        return (byte) (counter % n);
    }
}
