package com.talrilix.kuaikao.fragment;

import android.content.Intent;

import com.talrilix.kuaikao.activity.OnlineCourseActivity;
import com.talrilix.kuaikao.model.LiveCourse;

/**
 * The student's video courses, listed as MyLiveFragment lists the live ones; a row opens the course.
 */
public class MyOnlineFragment extends MyLiveFragment {

    @Override
    protected String getCoursesUrl() {
        // Video courses are fetched from their own host, with the same body and header as the live
        // list.
        return "https://courses.example/api/v1/auth/myVideoCourses";
    }

    @Override
    protected void openCourse(LiveCourse course) {
        Intent intent = new Intent(getActivity(), OnlineCourseActivity.class);
        // The extra key "coursesChapter" must match what OnlineCourseActivity reads.
        intent.putExtra("coursesChapter", course);
        startActivity(intent);
    }
}
