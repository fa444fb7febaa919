// Stand-in for the Alipay SDK's PayTask, which no registry serves here: a plain stand-in for the
// payment SDK's pay call. It never takes money and always answers "not paid" (6001) unless a
// test has set another status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String testStatus;

    /**
     * The activity is ignored here; the SDK's PayTask pays through it.
     */
    public PayTask(Activity activity) {
    }

    /** Only for tests; nothing in the app calls it. */
    public static void setResultStatusForTest(String status) {
        testStatus = status;
    }

    /** Blocking; must run off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("PayTask.payV2 must not be called on the main thread");
        }
        String status = testStatus == null ? "6001" : testStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "支付未完成" : "");
        result.put("result", "");
        return result;
    }
}
