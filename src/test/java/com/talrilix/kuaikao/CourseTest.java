/*
 * Tests the three sign-up states of the course detail screen and the payment result on the order
 * confirmation screen. detail() stores a user and answers courseIsSigned with the given
 * messageCode. It then opens the detail screen with a LiveCourse built by Gson and returns only
 * once that check has completed. tapSignUp() clicks the sign-up button and returns the intent of
 * the activity it started. Payment goes through the PayTask test hook, which is cleared after each
 * test.
 */
package com.talrilix.kuaikao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.talrilix.kuaikao.activity.CourseDetialActivity;
import com.talrilix.kuaikao.activity.OrderConfirmActivity;
import com.talrilix.kuaikao.model.LiveCourse;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CourseTest extends BackendTest {

    /**
     * The pay status is set on the class, so it is cleared here; otherwise a later test would
     * inherit "9000".
     */
    @After
    public void resetPay() {
        PayTask.setResultStatusForTest(null);
    }

    private CourseDetialActivity detail(String messageCode, String price) {
        userInfo().edit().putString("id", "u1").putString("token", "t1").apply();
        // messageCode picks the state under test: "-1" is unsigned, "0" is signed but unpaid, and
        // "1" is paid, as the tests below check.
        answer("courseIsSigned", "{\"code\":\"0\",\"messageCode\":\"" + messageCode + "\"}");
        answer("signCourse", "{\"code\":\"0\"}");
        LiveCourse course = new Gson().fromJson("{\"id\":\"c7\",\"name\":\"Java\",\"image\":\"http://x/i.png\","
                + "\"detail\":\"<p>d</p>\",\"discountPrice\":\"" + price + "\","
                + "\"endTime\":\"2027-01-31 00:00:00\",\"memo\":\"0\"}", LiveCourse.class);
        Intent intent = new Intent().putExtra("message", course);
        CourseDetialActivity a = Robolectric.buildActivity(CourseDetialActivity.class, intent).setup().get();
        // The request being recorded only means the server saw it. A running-call count of zero
        // means the response has been handled, and the idle that follows delivers the posted
        // callback that sets the button label and the price.
        waitFor(() -> lastRequest("courseIsSigned") != null
                && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent tapSignUp(Activity a) {
        a.findViewById(R.id.btn_singup).performClick();
        // peek leaves the intent in place so the get below can take it. The wait is needed because
        // the start may follow a signCourse response.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** An unsigned course signs up, then opens the order with name, id, price and date. */
    @Test
    public void signUpOpensOrder() {
        CourseDetialActivity a = detail("-1", "99");
        assertEquals("报名", text(a, R.id.btn_singup));
        // A price without a dot is shown with two decimals, so "99" becomes "99.00", while "99.5"
        // is shown as given.
        assertEquals("99.00", text(a, R.id.tv_course_price));
        Intent order = tapSignUp(a);
        assertEquals("{\"userId\":\"u1\",\"courseId\":\"c7\"}", lastRequest("signCourse").getBody().readUtf8());
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        // The order gets the course name, the id, the price as sent and the date part of endTime,
        // joined here with "|" so they are compared in one assert.
        assertEquals("Java|c7|99|2027-01-31", order.getStringExtra("courseName") + "|" + order.getStringExtra("courseId")
                + "|" + order.getStringExtra("coursePrice") + "|" + order.getStringExtra("courseTime"));
    }

    /** A paid course shows 已支付, keeps a dotted price and only toasts on a tap. */
    @Test
    public void paidCourseOnlyToasts() {
        CourseDetialActivity a = detail("1", "99.5");
        assertEquals("已支付", text(a, R.id.btn_singup));
        assertEquals("99.5", text(a, R.id.tv_course_price));
        a.findViewById(R.id.btn_singup).performClick();
        waitFor(() -> "您已支付完成".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A signed course opens the order directly; unpaid says so and stays, success finishes. */
    @Test
    public void orderPayment() {
        Intent order = tapSignUp(detail("0", "99"));
        // State "0" skips signCourse and opens the order at once.
        assertNull(lastRequest("signCourse"));
        OrderConfirmActivity o = Robolectric.buildActivity(OrderConfirmActivity.class, order).setup().get();
        assertEquals("Java", text(o, R.id.tv_order_course_name));
        assertTrue(text(o, R.id.tv_order_course_price).contains("99"));
        assertTrue(text(o, R.id.tv_order_course_time).contains("2027-01-31"));
        // With no status set, the payment does not report success, so the order screen shows a
        // toast and stays open.
        o.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "支付未完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(o.isFinishing());
        // Status "9000" makes the next payment report success, which shows a toast and finishes
        // the order screen.
        PayTask.setResultStatusForTest("9000");
        o.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "支付成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(o.isFinishing());
    }
}
