package com.talrilix.kuaikao.model;

import java.io.Serializable;

/**
 * A course, or one of its chapters (memo "1") or sections (memo "2", reservation = the chapter's id).
 * For a course, memo is "0" for live and "1" for video. Filled by Gson from the server's answers.
 */
public class LiveCourse implements Serializable {
    private String id;
    private String name;
    private String image;
    private String detail;
    private String discountPrice;
    private String endTime;
    /**
     * Its meaning depends on the row: for a course "0" is live and "1" is video; in an outline "1"
     * is a chapter and "2" a section. ChapterAdapter tests only for "2".
     */
    private String memo;
    private String resume;
    /**
     * Only meaningful on sections, where it holds the parent chapter's id.
     */
    private String reservation;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDetail() {
        return detail;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMemo() {
        return memo;
    }

    public String getResume() {
        return resume;
    }

    public String getReservation() {
        return reservation;
    }
}
