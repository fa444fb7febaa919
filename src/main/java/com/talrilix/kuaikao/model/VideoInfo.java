package com.talrilix.kuaikao.model;

import java.io.Serializable;

/**
 * One playable source of a section. Filled by Gson.
 */
public class VideoInfo implements Serializable {
    /**
     * Filled by Gson from a key named "url". It stays null if the key is absent.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
