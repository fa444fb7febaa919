/*
 * Tests the main screen: its two tabs and the back-key exit, the update check driven by the
 * version answer, and the carousel. It also covers the paid and free course lists, including empty
 * and error replies, and the rows of the student tab. main() builds a MainActivity and idles it.
 * next() takes the next started intent and asserts its target class. Requests a test does not
 * answer get 404 from BackendTest.
 */
package com.talrilix.kuaikao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrilix.kuaikao.activity.*;
import com.talrilix.kuaikao.model.LiveCourse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class MainScreenTest extends BackendTest {

    /**
     * Idling once runs the work the activity posted during setup.
     */
    private static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Clicks the i-th indicator in the TabHost's TabWidget, then idles so the fragment swap runs
     * before the caller looks.
     */
    private static void tab(Activity a, int i) {
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * True while any thread has a frame in a class nested in MainActivity (a name starting
     * "MainActivity$"). It is used to wait until the background version check has finished.
     */
    private static boolean checkRunning() {
        return Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(MainActivity.class.getName() + "$")));
    }

    /**
     * The first dialog shown in this test that is not a ProgressDialog, or null. Progress dialogs
     * are skipped so that only the update prompt counts.
     */
    private static Dialog updateDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).findFirst().orElse(null);
    }

    /** Both tabs swap their fragment in, the title follows the tag; back once warns, twice exits. */
    @Test
    public void tabsAndBack() {
        MainActivity a = main();
        assertNotNull(a.findViewById(R.id.framecontent).findViewById(R.id.homefragment));
        tab(a, 1);
        assertNotNull(a.findViewById(R.id.framecontent).findViewById(R.id.tv_my_course));
        assertNull(a.findViewById(R.id.homefragment));
        assertEquals("学员", text(a, R.id.tv_main_center));
        tab(a, 0);
        assertNotNull(a.findViewById(R.id.homefragment));
        assertEquals("会考", text(a, R.id.tv_main_center));
        // The first back key only shows a toast; a second one right after finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    /** A newer version shows its description and the button opens the url; the same version shows nothing. */
    @Test
    public void updateCheck() {
        // versionCode 1 must bring up no dialog. The test waits until the version request has been
        // sent and the checking thread is gone, then idles once more so that any posted dialog
        // would already show before the null assert.
        answer("version", "{\"code\":\"0\",\"body\":{\"versionCode\":1,\"url\":\"http://x/a.apk\"}}");
        main();
        waitFor(() -> lastRequest("version") != null && !checkRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
        // versionCode 2 counts as newer, so a second main screen shows an AlertDialog with the
        // description, and its positive button starts ACTION_VIEW on the url.
        answer("version", "{\"code\":\"0\",\"body\":{\"versionCode\":2,\"versionName\":\"2.0\","
                + "\"url\":\"http://x/a.apk\",\"description\":\"新功能\"}}");
        MainActivity a = main();
        waitFor(() -> updateDialog() != null);
        AlertDialog d = (AlertDialog) updateDialog();
        assertEquals("新功能", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("http://x/a.apk"), i.getData());
    }

    /** The carousel pages turn, and a tap on a page opens its title and HTML content. */
    @Test
    public void carousel() {
        answer("getCarousel", "{\"code\":\"0\",\"body\":[{\"title\":\"T1\",\"content\":\"<p>one</p>\",\"image\":\"http://x/1.png\"},"
                + "{\"title\":\"T2\",\"content\":\"<p>two</p>\",\"image\":\"http://x/2.png\"}]}");
        MainActivity a = main();
        // The pager's first child holds the pages that are currently attached.
        ViewGroup pages = (ViewGroup) ((ViewGroup) a.findViewById(R.id.roll_view_pager)).getChildAt(0);
        waitFor(() -> pages.getChildCount() == 1);
        // Advancing the looper clock by 3000 ms lets the carousel turn. After that both pages are
        // attached, and the second can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, pages.getChildCount());
        pages.getChildAt(1).performClick();
        Activity d = Robolectric.buildActivity(CarouselDetailActivity.class, next(a, CarouselDetailActivity.class)).setup().get();
        assertEquals("T2", text(d, R.id.tv_title));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<p>two</p>"));
    }

    /** A paid row opens the course detail, a free row the video course; code -1 toasts. */
    @Test
    public void courseLists() {
        // The main screen first shows the courses list; ll_mianfei switches to getFreeCourses and
        // ll_jingpin switches back. A row from the first list opens CourseDetialActivity with the
        // course as "message". A row from the second opens OnlineCourseActivity with it as
        // "coursesChapter".
        answer("courses", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"name\":\"Paid\",\"discountPrice\":\"10\",\"memo\":\"1\"}]}");
        answer("getFreeCourses", "{\"code\":\"0\",\"body\":[{\"id\":\"2\",\"name\":\"Free\",\"discountPrice\":\"0\",\"memo\":\"1\"}]}");
        MainActivity a = main();
        openRow(a, "Paid");
        assertEquals("Paid", ((LiveCourse) next(a, CourseDetialActivity.class).getSerializableExtra("message")).getName());
        a.findViewById(R.id.ll_mianfei).performClick();
        openRow(a, "Free");
        assertEquals("Free", ((LiveCourse) next(a, OnlineCourseActivity.class).getSerializableExtra("coursesChapter")).getName());
        // Code "-1" on reload gives "服务器异常！" instead of rows.
        answer("courses", "{\"code\":\"-1\"}");
        a.findViewById(R.id.ll_jingpin).performClick();
        waitFor(() -> "服务器异常！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An empty carousel toasts 没有轮播图！; an empty course list shows no rows, also after a full one. */
    @Test
    public void emptyAnswers() {
        // An empty string body stands where a list would be: the carousel shows a toast, and the
        // course list gets an adapter with no rows.
        answer("getCarousel", "{\"code\":\"0\",\"body\":\"\"}");
        answer("courses", "{\"code\":\"0\",\"body\":\"\"}");
        answer("getFreeCourses", "{\"code\":\"0\",\"body\":[{\"id\":\"2\",\"name\":\"Free\",\"discountPrice\":\"0\",\"memo\":\"1\"}]}");
        MainActivity a = main();
        ListView list = a.findViewById(R.id.listview_recommend);
        waitFor(() -> "没有轮播图！".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        a.findViewById(R.id.ll_mianfei).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Reloading an empty free list is expected to leave zero rows, not the row from the
        // previous reply.
        answer("getFreeCourses", "{\"code\":\"0\",\"body\":\"\"}");
        a.findViewById(R.id.ll_mianfei).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /**
     * Waits until the adapter holds exactly one row with the given name, since the list may still
     * show the previous tab's data. It then clicks that row's item layout.
     */
    private static void openRow(Activity a, String name) {
        ListView list = a.findViewById(R.id.listview_recommend);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && name.equals(((LiveCourse) list.getAdapter().getItem(0)).getName()));
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_course_item).performClick();
    }

    /** The student tab shows the stored name and phone and each row opens its page. */
    @Test
    public void studentPage() {
        userInfo().edit().putString("name", "张三").putString("phone", "13800000000").commit();
        MainActivity a = main();
        tab(a, 1);
        assertEquals("张三", text(a, R.id.tv_personal_name));
        assertEquals("13800000000", text(a, R.id.tv_personal_phone));
        // rows and pages are parallel arrays: clicking the i-th row must start the i-th activity,
        // checked in order.
        int[] rows = {R.id.tv_my_course, R.id.tv_video_course, R.id.tv_course_ware, R.id.tv_edit_password, R.id.tv_about_soft};
        Class<?>[] pages = {CourseActivity.class, MyCoursesActivity.class, CourseWareActivity.class,
                EditPasswordActivity.class, AboutSoftActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            next(a, pages[i]);
        }
    }
}
