package com.talrilix.kuaikao.utils;

public class IfHttpToStart {

    /**
     * An image address that starts with http (a bare host/path gets "http://"), asking for the
     * given display size.
     */
    public static String initUr(String url, String width, String height) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        // "https" also starts with "http", so such addresses are left as they are.
        if (!url.startsWith("http")) {
            url = "http://" + (url.startsWith("//") ? url.substring(2) : url);
        }
        // Uses "&" when a query already exists. For example, "a.png?v=1" gets
        // "&width=100&height=80" appended.
        return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
    }
}
