/*
 * Shows the course passed in the intent extras and, when the pay button is pressed, builds an
 * order string from the course id, name and price and hands it to Alipay's PayTask. The payment
 * runs on a worker thread. Its result map is checked on the UI thread, where only a status of
 * "9000" counts as paid and closes the screen.
 */
package com.talrilix.kuaikao.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.utils.ToastUtils;

import java.util.Map;

/**
 * 确认订单: the course's name, price and validity, and the pay button.
 */
public class OrderConfirmActivity extends AppCompatActivity {
    /**
     * Any other resultStatus, including a missing one, is treated as not paid.
     */
    private static final String PAID = "9000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText("确认订单");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        // These values are final so the click listener can capture them, and the order is built
        // from these values rather than from the views.
        final String courseId = extras.getString("courseId");
        final String courseName = extras.getString("courseName");
        final String coursePrice = extras.getString("coursePrice");
        ((TextView) findViewById(R.id.tv_order_course_name)).setText(courseName);
        ((TextView) findViewById(R.id.tv_order_course_price)).setText("¥" + coursePrice);
        ((TextView) findViewById(R.id.tv_order_course_time)).setText("有效期至：" + extras.getString("courseTime"));
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With courseId "12", courseName "Math" and coursePrice "99", the order info is
                // "courseId=12&subject=Math&total_amount=99"; the values are joined as they are,
                // without URL encoding.
                pay("courseId=" + courseId + "&subject=" + courseName + "&total_amount=" + coursePrice);
            }
        });
    }

    /** The pay call blocks, so it runs off the main thread; the answer comes back to it. */
    private void pay(final String orderInfo) {
        new Thread() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(OrderConfirmActivity.this).payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PAID.equals(result.get("resultStatus"))) {
                            ToastUtils.show(OrderConfirmActivity.this, "支付成功！");
                            finish();
                        } else {
                            ToastUtils.show(OrderConfirmActivity.this, "支付未完成！");
                        }
                    }
                });
            }
        }.start();
    }
}
