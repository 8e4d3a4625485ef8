package com.fenrinor.dianju.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {
    /** Splits on the literal separator; the result is an ArrayList, as DetailsActivity casts it. */
    public static List<String> parseStringToList(String str, String sep) {
        return new ArrayList<>(Arrays.asList(str.split(Pattern.quote(sep))));
    }
}
