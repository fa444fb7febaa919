package com.talrilix.kuaikao.model;

import java.io.Serializable;

/**
 * A course document: fileSize is a byte count and pages a page count, both as text. Filled by Gson.
 */
public class DocInfo implements Serializable {
    /**
     * Field names must match the JSON keys, since Gson maps fields by name.
     */
    private String id;
    private String name;
    private String imageUrl;
    /**
     * Text, so parse it before passing it to DocSizeFormat.getDataSize. For example "1536" becomes
     * 1536, which formats as "1.50KB".
     */
    private String fileSize;
    private String pages;
    private String courseName;
    private String memo;
    private String format;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getPages() {
        return pages;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getMemo() {
        return memo;
    }

    public String getFormat() {
        return format;
    }
}
