// Stand-in for KJFrame (org.kymjs.kjframe) StringUtils: the empty-text test.
package org.kymjs.kjframe.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and for text of blanks only. */
    public static boolean isEmpty(CharSequence input) {
        return input == null || input.toString().trim().length() == 0;
    }
}
