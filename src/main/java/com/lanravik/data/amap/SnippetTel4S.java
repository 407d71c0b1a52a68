package com.lanravik.data.amap;

import android.text.TextUtils;

/**
 * Splits a marker snippet of the form "info##tel" into its descriptive part and up to two phone
 * numbers separated by ";".
 */
public class SnippetTel4S {
    public static final String SEPARATER = "##";

    /**
     * 获取snippet中包括的字段
     *
     * @param snippetTel
     * @param separater
     * @return
     */
    public static String getSnippet(String snippetTel, String separater) {
        if (TextUtils.isEmpty(snippetTel))
            return "";
        StringBuilder sb = new StringBuilder(snippetTel);
        // The text before the first separator is returned, e.g. "Main St##123" gives "Main St".
        int tmp = sb.indexOf(separater, 0);
        String info = sb.substring(0, tmp);
        return info;
    }

    /**
     * 获取snippet中包括的电话信息
     * @param snippetTel
     * @param separater
     * @return
     */
    public static String[] getTels(String snippetTel, String separater) {
        String[] results = new String[]{"", ""};
        if (!TextUtils.isEmpty(snippetTel)) {
            StringBuilder sb = new StringBuilder(snippetTel);
            // Example "Main St##111;222": results[0] gets "222", the text after the last ";", and
            // results[1] gets "111", the text between the separator and the first ";".
            int start = sb.lastIndexOf(";");
            results[0] = sb.substring(start + 1, snippetTel.length());
            int i = sb.indexOf(separater);
            int i1 = sb.indexOf(";");
            // Without any ";", e.g. "Main St##555", the whole text after the separator becomes
            // results[0] and results[1] stays "".
            if (i1 < 0) {
                results[0] = sb.substring(i + separater.length());
                return results;
            }
            results[1] = sb.substring(i + separater.length(), i1);
            // When both slots hold the same number, the second is blanked so only one remains.
            if (TextUtils.equals(results[0],results[1]))
                results[1]="";
        }
        return results;
    }
}
