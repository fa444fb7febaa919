/*
 * Shows one live course handed over in the intent and lets the user sign up or pay for it.
 * initView looks up the views; initEvent then fills the header, image, name, HTML detail and
 * price, and asks the server for the sign-up status to style the button. Clicking the button
 * repeats that query and branches on messageCode: 0 opens order confirmation, 1 shows an
 * already-paid notice, and -1 first registers through signCourse, which opens the same screen on
 * success. Every request sends the user id and token saved in the userInfo preferences.
 */
package com.talrilix.kuaikao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.model.LiveCourse;
import com.talrilix.kuaikao.utils.FSParameter;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.ToastUtils;
import com.talrilix.kuaikao.view.MyButton;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class CourseDetialActivity extends AppCompatActivity {
    private ImageView baseBack;
    private TextView baseTitle;
    private MyButton btnSignup;
    private SimpleDraweeView ivCoursePicture;
    private TextView tvCoursename;
    private TextView tvCoursePrice;
    private TextView tvCourseType;
    private TextView tvCourseTime;
    private WebView webview;
    private LiveCourse course;
    private SharedPreferences sp;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detial);
        // Holds the logged-in user's id and token. Missing entries become empty strings in the
        // requests below.
        sp = getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        initView();
        initEvent();
    }

    private void initEvent() {
        baseBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitle.setText("课程详情");
        // The launcher must put a LiveCourse under "message"; without it the following lines throw
        // when they dereference course.
        course = (LiveCourse) this.getIntent().getExtras().getSerializable("message");
        ivCoursePicture.setImageURI(Uri.parse(course.getImage()));
        tvCoursename.setText(course.getName());
        // Wraps the course detail in a fixed, non-zoomable viewport with a style rule that
        // stretches every image to full width while keeping its aspect ratio.
        String body = "<!DOCTYPE HTML>\n" +
                "<html>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                "minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />\n" +
                "<body>"
                + course.getDetail() +
                "</body>\n" +
                "<style type=\"text/css\">\n        " +
                "img {\n            " +
                "width: 100%;\n            " +
                "height: auto;\n        " +
                "}\n    " +
                "</style></html>";
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // With a null base URL the page loads against about:blank, so relative links or images in
        // the detail will not resolve.
        webview.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
        // Pads whole prices to two decimals: "99" shows as "99.00", while "99.5" is shown as is
        // because it already has a dot.
        if (course.getDiscountPrice().contains(".")) {
            tvCoursePrice.setText(course.getDiscountPrice());
        } else {
            tvCoursePrice.setText(course.getDiscountPrice() + ".00");
        }
        // Queries the status once on open, so the button shows whether the course is already paid.
        setBtnBackground();
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks the server again on every click instead of reading the button's current
                // label.
                isSigned();
            }
        });
    }

    /**
     * Styles the sign-up button from the courseIsSigned answer. Codes 0 and -1 show the sign-up
     * label on button_shape, and 1 shows the paid label on button_frame_shape. Any other code, or
     * a network error, leaves the button as the layout defines it.
     */
    private void setBtnBackground() {
        String url = "https://api.example/api/v1/auth/courseIsSigned";
        FSParameter fsParameter = new FSParameter();
        // The body is the string FSParameter builds from userId and courseId, and the token
        // travels in a header. isSigned and signCourse send the same pair.
        fsParameter.putParameter("userId", sp.getString("id", ""));
        fsParameter.putParameter("courseId", course.getId());
        OkHttpUtils
                .postString()
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .url(url)
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AbToastUtil.showToast(CourseDetialActivity.this, "网络错误！");
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "messageCode", "");
                        // Codes other than 0, 1 and -1 match no branch and change nothing.
                        if (code.equals("0")) {
                            btnSignup.setText("报名");
                            btnSignup.setTextColor(getResources().getColor(R.color.light_white));
                            btnSignup.setBackgroundResource(R.drawable.button_shape);
                        } else if (code.equals("1")) {
                            btnSignup.setText("已支付");
                            btnSignup.setTextColor(getResources().getColor(R.color.light_white));
                            btnSignup.setBackgroundResource(R.drawable.button_frame_shape);
                        } else if (code.equals("-1")) {
                            btnSignup.setText("报名");
                            btnSignup.setTextColor(getResources().getColor(R.color.light_white));
                            btnSignup.setBackgroundResource(R.drawable.button_shape);
                        }
                    }
                });
    }

    /**
     * Re-queries the sign-up status on click and routes by messageCode. 0 goes straight to order
     * confirmation, 1 only shows a toast, and -1 calls signCourse to register first. Other codes
     * do nothing.
     */
    private void isSigned() {
        // 判断该课程是否已经报名
        String url = "https://api.example/api/v1/auth/courseIsSigned";
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("userId", sp.getString("id", ""));
        fsParameter.putParameter("courseId", course.getId());
        OkHttpUtils
                .postString()
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .url(url)
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AbToastUtil.showToast(CourseDetialActivity.this, "网络错误！");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "messageCode", "");
                        if (code.equals("0")) {  // 未报名未支付
                            // 进入订单确认页面
                            Intent intent = new Intent(CourseDetialActivity.this, OrderConfirmActivity.class);
                            // Hands name, id, discount price and end date to the order screen as
                            // plain strings under these keys; signCourse builds the identical
                            // bundle.
                            Bundle bundle = new Bundle();
                            bundle.putString("courseName", course.getName());
                            bundle.putString("courseId", course.getId());
                            bundle.putString("coursePrice", course.getDiscountPrice());
                            // Keeps the first ten characters of the end time. An end time shorter
                            // than ten characters throws StringIndexOutOfBoundsException here.
                            bundle.putString("courseTime", course.getEndTime().substring(0, 10));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (code.equals("1")) { // 已报名已支付
                            ToastUtils.show(CourseDetialActivity.this, "您已支付完成");
                        } else if (code.equals("-1")) { // 未报名
                            // signCourse opens order confirmation itself once registration
                            // succeeds.
                            signCourse();
                        }
                    }
                });
    }

    /**
     * Registers the user for the course, then sends them to order confirmation with the same
     * extras as isSigned.
     */
    private void signCourse() {
        String url = "https://api.example/api/v1/auth/signCourse";
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("userId", sp.getString("id", ""));
        fsParameter.putParameter("courseId", course.getId());
        OkHttpUtils
                .postString()
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .url(url)
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AbToastUtil.showToast(CourseDetialActivity.this, "网络错误！");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        // This endpoint's result is read from "code", not "messageCode". Only 0
                        // counts as success; any other value leaves the user on this page without
                        // a message.
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            ToastUtils.show(CourseDetialActivity.this, "报名成功！");
                            // 进入订单确认页面
                            Intent intent = new Intent(CourseDetialActivity.this, OrderConfirmActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("courseName", course.getName());
                            bundle.putString("courseId", course.getId());
                            bundle.putString("coursePrice", course.getDiscountPrice());
                            // Same ten-character cut as in isSigned, with the same failure on
                            // shorter end times.
                            bundle.putString("courseTime", course.getEndTime().substring(0, 10));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
    }


    private void initView() {
        // Created here so the request error handlers below can cancel it.
        progressDialog = new ProgressDialog(this);
        baseBack = (ImageView) findViewById(R.id.iv_back);
        baseTitle = (TextView) findViewById(R.id.tv_title);
        btnSignup = (MyButton) findViewById(R.id.btn_singup);  // 报名
        ivCoursePicture = (SimpleDraweeView) findViewById(R.id.iv_course_picture);
        tvCoursename = (TextView) findViewById(R.id.tv_course_name);
        tvCoursePrice = (TextView) findViewById(R.id.tv_course_price);
        tvCourseType = (TextView) findViewById(R.id.tv_course_type);
        webview = (WebView) findViewById(R.id.webview);
    }


}
