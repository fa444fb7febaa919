/*
 * Collects an account name, a phone number and a new password typed twice, checks them locally,
 * then posts them as a JSON body to the password-reset endpoint. The fields are looked up once in
 * onCreate and read again on each submit click. The StringCallback handles the answer: on success
 * it returns the account name to the caller with result code 2 and closes, otherwise the screen
 * stays open with a message. The account field is prefilled from the "username" extra, so a caller
 * can carry over an account name it already has.
 */
package com.talrilix.kuaikao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.utils.FSParameter;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.StringUtils;
import com.talrilix.kuaikao.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 找回密码界面: sets a new password for an account whose phone matches, and hands the account
 * name back to the login screen (result code 2, extra "username").
 */
public class ForgetActivity extends AppCompatActivity {
    private EditText etUsername;
    private EditText etPhone;
    private EditText etPassword;
    private EditText etPasswordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etUsername = (EditText) findViewById(R.id.et_forget_username);
        etPhone = (EditText) findViewById(R.id.et_forget_phone);
        etPassword = (EditText) findViewById(R.id.et_forget_password);
        etPasswordConfirm = (EditText) findViewById(R.id.et_forget_password_confirm);
        // When the caller passes no name, getStringExtra gives null and the field simply stays
        // empty.
        etUsername.setText(getIntent().getStringExtra("username"));
        findViewById(R.id.btn_forget_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString();
                String phone = etPhone.getText().toString();
                String password = etPassword.getText().toString();
                // Blank fields are checked before the confirmation match, so the mismatch message
                // only appears once all three fields are filled; an empty confirmation can never
                // equal a non-blank password.
                if (StringUtils.isBlank(username) || StringUtils.isBlank(phone) || StringUtils.isBlank(password)) {
                    ToastUtils.show(ForgetActivity.this, "请填写完整信息！");
                } else if (!password.equals(etPasswordConfirm.getText().toString())) {
                    ToastUtils.show(ForgetActivity.this, "密码不一致！");
                } else {
                    resetPassword(username, phone, password);
                }
            }
        });
    }

    /**
     * username is final because the anonymous callback reads it to hand it back on success.
     */
    private void resetPassword(final String username, String phone, String password) {
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("loginName", username);
        fsParameter.putParameter("phone", phone);
        fsParameter.putParameter("newPassword", password);
        OkHttpUtils.postString()
                .url("https://api.example/api/v1/auth/forgetPassword")
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(ForgetActivity.this, "网络错误！");
                    }

                    @Override
                    public void onResponse(String response) {
                        // Only a "code" of "0" counts as success; a missing code reads as "" and
                        // takes the failure branch like any other value.
                        if (JSONUtil.getString(response, "code", "").equals("0")) {
                            ToastUtils.show(ForgetActivity.this, "密码已重置，请登录！");
                            // The result is set before finish so the calling screen receives code
                            // 2 and the name together when this one closes.
                            setResult(2, new Intent().putExtra("username", username));
                            finish();
                        } else {
                            ToastUtils.show(ForgetActivity.this, "账号或手机号不正确！");
                        }
                    }
                });
    }
}
