/*
 * Tests the course-ware list. Before each test the list screen is opened with two documents from
 * getDoc. The tests then check a row's text, reading a document in DocViewActivity, and
 * downloading a file into the kuaikaoDownload folder of external storage.
 */
package com.talrilix.kuaikao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.kuaikao.activity.CourseWareActivity;
import com.talrilix.kuaikao.activity.DocViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class CourseWareTest extends BackendTest {
    private CourseWareActivity activity;
    private ListView list;

    @Before
    public void open() {
        // The second document's name climbs out of the download folder; the download test expects
        // it to be refused.
        answer("getDoc", "{\"code\":\"0\",\"body\":[" + doc("d1", "讲义") + "," + doc("d2", "../evil") + "]}");
        activity = Robolectric.buildActivity(CourseWareActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_course_ware);
        waitFor(() -> list.getAdapter() != null);
    }

    private static String doc(String id, String name) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"fileSize\":\"2048\",\"pages\":\"3\",\"memo\":\"m\",\"format\":\"pdf\"}";
    }

    /**
     * Builds a new row view from the adapter on each call, with nothing to recycle, so clicks act
     * on that row's own listeners.
     */
    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A row shows name, size and pages; 阅读 opens DocViewActivity showing the document. */
    @Test
    public void readDoc() {
        View row = row(0);
        assertEquals("讲义", text(row, R.id.tv_doc_name));
        // fileSize is in bytes: 2048 / 1024 gives "2.00KB", and pages "3" gives "共 3 页".
        assertEquals("大小：2.00KB", text(row, R.id.tv_doc_size));
        assertEquals("共 3 页", text(row, R.id.tv_doc_page));
        row.findViewById(R.id.tv_read).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocViewActivity.class.getName(), next.getComponent().getClassName());
        DocViewActivity view = Robolectric.buildActivity(DocViewActivity.class, next).setup().get();
        View root = view.getWindow().getDecorView();
        assertEquals("讲义", text(root, R.id.tv_title));
        // (?s) lets .* cross line breaks, because the viewer's text has the name first and the
        // page counter "1 / 3" later.
        assertTrue(text(root, R.id.doc_view).matches("(?s)讲义.*1 / 3.*"));
    }

    /** 下载 saves the file's bytes under kuaikaoDownload; a name leaving the folder is refused. */
    @Test
    public void downloadDoc() throws Exception {
        // getDocDownload answers with a file url whose last segment is doc1. LocalBackend sends it
        // to the test server, where answer("doc1", ...) serves the bytes. Its path is not under
        // /api/, so the plain http scheme passes the cleartext check.
        answer("getDocDownload", "{\"code\":\"0\",\"body\":\"http://api.example/files/doc1\"}");
        answer("doc1", "file bytes");
        row(1).findViewById(R.id.tv_download).performClick();
        // showedToast checks every toast shown so far, not only the latest. The refusal comes
        // before the file is fetched, so doc1 is never requested.
        waitFor(() -> ShadowToast.showedToast("下载失败！"));
        assertNull(lastRequest("doc1"));

        row(0).findViewById(R.id.tv_download).performClick();
        waitFor(() -> ShadowToast.showedToast("下载成功！"));
        assertTrue(lastRequest("getDocDownload").getBody().readUtf8().contains("\"d1\""));
        // The file is saved under the document's name plus "." and its format.
        File saved = new File(Environment.getExternalStorageDirectory(), "kuaikaoDownload/讲义.pdf");
        assertEquals("file bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
