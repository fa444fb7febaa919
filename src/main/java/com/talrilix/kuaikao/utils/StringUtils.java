package com.talrilix.kuaikao.utils;

public class StringUtils {

    /** True for null, empty or only white space. */
    public static boolean isBlank(String text) {
        // trim strips only characters up to U+0020, so a string of full-width spaces is not blank.
        return text == null || text.trim().isEmpty();
    }
}
