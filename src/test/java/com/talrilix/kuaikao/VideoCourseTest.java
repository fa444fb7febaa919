/*
 * Robolectric tests for the two course players, OnlineCourseActivity for video courses and
 * LiveCourseActivity for live ones, driven through the outline list and the VideoView that both
 * show. open gives the outline and video endpoints canned replies, starts the activity with course
 * c9 in the named extra and waits for the list adapter. ids reads the listed row ids in order, and
 * tap clicks a row by position. The tests check the outline request, how chapters expand into
 * sections, which url the VideoView receives, the empty-video toast, and how rotation and the back
 * button interact.
 */
package com.talrilix.kuaikao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.talrilix.kuaikao.activity.LiveCourseActivity;
import com.talrilix.kuaikao.activity.OnlineCourseActivity;
import com.talrilix.kuaikao.model.LiveCourse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VideoCourseTest extends BackendTest {
    /**
     * Chapters a and b carry memo "1", while sections a1, b1 and b2 carry memo "2" and name their
     * chapter in reservation. The video player first lists only a and b, and the live one lists
     * all five in this order.
     */
    private static final String OUTLINE = "{\"code\":\"0\",\"body\":[{\"id\":\"a\",\"name\":\"A\",\"memo\":\"1\"},"
            + "{\"id\":\"b\",\"name\":\"B\",\"memo\":\"1\"},{\"id\":\"a1\",\"memo\":\"2\",\"reservation\":\"a\"},"
            + "{\"id\":\"b1\",\"memo\":\"2\",\"reservation\":\"b\"},{\"id\":\"b2\",\"memo\":\"2\",\"reservation\":\"b\"}]}";

    private <T extends Activity> ActivityController<T> open(Class<T> type, String extra, String videos) {
        answer("myLiveChapter", OUTLINE);
        answer("playVideo", "{\"code\":\"0\",\"body\":{\"videos\":" + videos + "}}");
        LiveCourse course = new Gson().fromJson("{\"id\":\"c9\",\"name\":\"C\",\"memo\":\"1\"}", LiveCourse.class);
        ActivityController<T> c = Robolectric.buildActivity(type, new Intent().putExtra(extra, course)).setup();
        waitFor(() -> list(c.get()).getAdapter() != null);
        return c;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview_course);
    }

    private static String ids(Activity a) {
        ListAdapter adapter = list(a).getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(((LiveCourse) adapter.getItem(i)).getId()).append(' ');
        }
        // trim drops the trailing space, so two rows give "a b" and an empty list gives an empty
        // string.
        return ids.toString().trim();
    }

    private static void tap(Activity a, int position) {
        ListView lv = list(a);
        // performItemClick fires the list's item-click listener for that position, with the
        // position passed again as the row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Landscape, back (which only returns to portrait), portrait, back again (which closes). */
    private static void rotateAndGoBack(ActivityController<?> c) {
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        c.get().findViewById(R.id.imgbtn_back).performClick();
        assertFalse(c.get().isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        c.get().findViewById(R.id.imgbtn_back).performClick();
        assertTrue(c.get().isFinishing());
    }

    private static void pullUp(View v) {
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y value: down at 500, then move and up at 100. Together
        // they make an upward drag of 400 px, sent straight to the view.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
        }
    }

    private static String playing(Activity a) {
        return shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoURIString();
    }

    /** Chapters listed, a chapter tap opens its sections below it, a section tap plays the first url. */
    @Test
    public void videoCoursePlaysSection() {
        OnlineCourseActivity a = open(OnlineCourseActivity.class, "coursesChapter",
                "[{\"url\":\"http://v/1.mp4\"},{\"url\":\"http://v/2.mp4\"}]").get();
        // videoType 1 goes with the video player and 0 with the live one, as
        // liveCoursePlaysSection checks, and typeId is course c9.
        assertEquals("{\"videoType\":1,\"typeId\":\"c9\"}", lastRequest("myLiveChapter").getBody().readUtf8());
        assertEquals("a b", ids(a));
        tap(a, 1);
        assertEquals("a b b1 b2", ids(a));
        // After chapter b opens, row 3 is section b2, whose id the playVideo request must carry.
        // Of its two urls, only the first is expected to play.
        tap(a, 3);
        waitFor(() -> "http://v/1.mp4".equals(playing(a)));
        assertEquals("{\"videoType\":1,\"typeId\":\"b2\"}", lastRequest("playVideo").getBody().readUtf8());
    }

    /** An empty video list toasts 暂无视频; landscape hides the list and goes full screen, portrait gives back the closing back button. */
    @Test
    public void noVideoAndLandscape() {
        ActivityController<OnlineCourseActivity> c = open(OnlineCourseActivity.class, "coursesChapter", "[]");
        OnlineCourseActivity a = c.get();
        tap(a, 0);
        // Tapping chapter a put section a1 at row 1, so this tap asks for a1's videos and gets the
        // empty array.
        tap(a, 1);
        waitFor(() -> "暂无视频".equals(ShadowToast.getTextOfLatestToast()));
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        // The same instance after configurationChange shows the activity handles rotation itself
        // rather than being recreated, so the views checked below are its own.
        assertSame(a, c.get());
        assertEquals(View.GONE, a.findViewById(R.id.ll_online_course).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_space).getVisibility());
        assertEquals("退出全屏", ((TextView) a.findViewById(R.id.tv_video_full_screen)).getText().toString());
        rotateAndGoBack(c);
    }

    /** An outline answered with an empty body shows no rows, also when it replaces a shown one. */
    @Test
    public void emptyOutline() {
        answer("myLiveChapter", "{\"code\":\"0\",\"body\":\"\"}");
        LiveCourse course = new Gson().fromJson("{\"id\":\"c9\"}", LiveCourse.class);
        OnlineCourseActivity online = Robolectric.buildActivity(OnlineCourseActivity.class, new Intent().putExtra("coursesChapter", course)).setup().get();
        waitFor(() -> list(online).getAdapter() != null);
        assertEquals("", ids(online));
        LiveCourseActivity live = open(LiveCourseActivity.class, "couserData", "[]").get();
        answer("myLiveChapter", "{\"code\":\"0\",\"body\":\"\"}");
        pullUp(live.findViewById(R.id.ll_live_course));
        // Counting rows rather than waiting for an adapter, since the live list already holds the
        // five OUTLINE rows before the pull.
        waitFor(() -> list(live).getAdapter().getCount() == 0);
    }

    /** The live course lists chapters and sections; a section tap plays the first url; back closes after a landscape round trip. */
    @Test
    public void liveCoursePlaysSection() {
        ActivityController<LiveCourseActivity> c = open(LiveCourseActivity.class, "couserData", "[{\"url\":\"http://v/live.m3u8\"}]");
        LiveCourseActivity a = c.get();
        assertEquals("{\"videoType\":0,\"typeId\":\"c9\"}", lastRequest("myLiveChapter").getBody().readUtf8());
        assertEquals("a b a1 b1 b2", ids(a));
        tap(a, 2);
        waitFor(() -> "http://v/live.m3u8".equals(playing(a)));
        assertTrue(lastRequest("playVideo").getBody().readUtf8().contains("\"typeId\":\"a1\""));
        rotateAndGoBack(c);
    }
}
