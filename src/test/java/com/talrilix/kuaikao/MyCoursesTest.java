/*
 * Robolectric tests for the screens that list a signed-in user's courses: CourseActivity, with a
 * live tab and a video tab in a pager, and MyCoursesActivity, with one video list. Each test sets
 * a canned reply per course endpoint and builds the activity. It then uses openRow to check the
 * first row's name and which activity a click on that row starts, and lastRequest to check what
 * was sent. Tab clicks go through click, which idles the main looper before colours and visibility
 * are read.
 */
package com.talrilix.kuaikao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.kuaikao.activity.*;
import com.talrilix.kuaikao.model.LiveCourse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyCoursesTest extends BackendTest {

    @Before
    public void login() {
        // Id u1 and token t1 are what the tests later look for in the request bodies and the token
        // header.
        userInfo().edit().putString("id", "u1").putString("token", "t1").commit();
    }

    private static String course(String name) {
        // A reply with code "0" and a single course, id c1, named by the argument, so row 0 of
        // each list should carry that name.
        return "{\"code\":\"0\",\"body\":[{\"id\":\"c1\",\"name\":\"" + name + "\",\"image\":\"http://img/c.png\"}]}";
    }

    private static Intent openRow(Activity a, ListView list, String name, Class<?> target) {
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_course_name)).getText().toString());
        row.findViewById(R.id.ll_myonlinefragemnt_item).performClick();
        // getNextStartedActivity takes the oldest start not yet read, so two openRow calls on one
        // activity check the live start and then the video start.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void click(Activity a, int tab) {
        a.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int color(Activity a, int tab) {
        return ((TextView) a.findViewById(tab)).getCurrentTextColor();
    }

    /** Both tabs list their courses, tab clicks switch page and colours, rows open the right course. */
    @Test
    public void courseTabs() {
        answer("myLiveCourses", course("直播课"));
        answer("myVideoCourses", course("视频课"));
        CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
        ViewGroup pager = a.findViewById(R.id.vPager);
        View livePage = pager.getChildAt(0), videoPage = pager.getChildAt(1);
        Intent live = openRow(a, livePage.findViewById(R.id.lv_my_course), "直播课", LiveCourseActivity.class);
        assertEquals("直播课", ((LiveCourse) live.getSerializableExtra("couserData")).getName());
        Intent video = openRow(a, videoPage.findViewById(R.id.lv_my_course), "视频课", OnlineCourseActivity.class);
        assertEquals("视频课", ((LiveCourse) video.getSerializableExtra("coursesChapter")).getName());
        assertTrue(lastRequest("myLiveCourses").getBody().readUtf8().contains("\"u1\""));
        assertTrue(lastRequest("myVideoCourses").getBody().readUtf8().contains("\"u1\""));

        // Colours are resolved from resources so the asserts hold whatever values the theme gives
        // them.
        int primary = a.getColor(R.color.colorPrimary), grayer = a.getColor(R.color.grayer);
        // isShown also checks every ancestor, so a page inside a hidden container reports false.
        assertTrue(livePage.isShown() && !videoPage.isShown());
        click(a, R.id.tv_tab_2);
        assertTrue(videoPage.isShown() && !livePage.isShown());
        assertEquals(primary, color(a, R.id.tv_tab_2));
        assertEquals(grayer, color(a, R.id.tv_tab_1));
        click(a, R.id.tv_tab_1);
        assertTrue(livePage.isShown() && !videoPage.isShown());
        assertEquals(primary, color(a, R.id.tv_tab_1));
        assertEquals(grayer, color(a, R.id.tv_tab_2));
    }

    /** The video-course list loads with id and token, a row opens OnlineCourseActivity; "-1" toasts. */
    @Test
    public void myVideoCourses() {
        answer("myVideoCourses", course("视频课"));
        MyCoursesActivity a = Robolectric.buildActivity(MyCoursesActivity.class).setup().get();
        Intent next = openRow(a, a.findViewById(R.id.lv_myOnline_fragment), "视频课", OnlineCourseActivity.class);
        assertEquals("视频课", ((LiveCourse) next.getSerializableExtra("coursesChapter")).getName());
        assertEquals("t1", lastRequest("myVideoCourses").getHeader("token"));
        assertTrue(lastRequest("myVideoCourses").getBody().readUtf8().contains("\"u1\""));

        // A fresh activity is built so that its setup fetches again and gets the code "-1" reply,
        // which has no body.
        answer("myVideoCourses", "{\"code\":\"-1\"}");
        Robolectric.buildActivity(MyCoursesActivity.class).setup();
        waitFor(() -> "服务器异常！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
