package com.talrilix.kuaikao.model;

import java.io.Serializable;

/**
 * One picture of the home page's carousel, with the HTML page it opens. Filled by Gson.
 */
public class Carousel implements Serializable {
    /**
     * Field names must match the JSON keys, since Gson maps fields by name.
     */
    private String title;
    private String content;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
