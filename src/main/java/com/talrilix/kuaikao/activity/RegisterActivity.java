/*
 * Collects an account name, a password with its confirmation, a real name and a phone number,
 * validates them locally and posts them as one JSON object to the registration endpoint. The
 * fields are found once in onCreate and read again on every submit click. The StringCallback
 * handles the answer: on success it closes the screen so the user returns to where they came from,
 * otherwise it shows a message and the screen stays open.
 */
package com.talrilix.kuaikao.activity;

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
 * 用户注册界面
 */
public class RegisterActivity extends AppCompatActivity {
    private EditText etUsername;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private EditText etName;
    private EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ((TextView) findViewById(R.id.tv_title)).setText("用户注册");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etUsername = (EditText) findViewById(R.id.et_register_username);
        etPassword = (EditText) findViewById(R.id.et_register_password);
        etPasswordConfirm = (EditText) findViewById(R.id.et_register_password_confirm);
        etName = (EditText) findViewById(R.id.et_register_name);
        etPhone = (EditText) findViewById(R.id.et_register_phone);
        findViewById(R.id.btn_register_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                String name = etName.getText().toString();
                String phone = etPhone.getText().toString();
                // All four fields must be non-blank before the confirmation is compared. The
                // confirmation is not blank-checked on its own, since it has to equal a non-blank
                // password anyway.
                if (StringUtils.isBlank(username) || StringUtils.isBlank(password) || StringUtils.isBlank(name)
                        || StringUtils.isBlank(phone)) {
                    ToastUtils.show(RegisterActivity.this, "请填写完整信息！");
                } else if (!password.equals(etPasswordConfirm.getText().toString())) {
                    ToastUtils.show(RegisterActivity.this, "密码不一致！");
                } else {
                    register(username, password, name, phone);
                }
            }
        });
    }

    /**
     * FSParameter keeps insertion order, so the body reads like
     * {"loginName":"amy","password":"p1","name":"Amy","phone":"555"}.
     */
    private void register(String username, String password, String name, String phone) {
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("loginName", username);
        fsParameter.putParameter("password", password);
        fsParameter.putParameter("name", name);
        fsParameter.putParameter("phone", phone);
        OkHttpUtils.postString()
                .url("https://api.example/api/v1/auth/register")
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // If the request fails, the form keeps what was typed, so the user can
                        // press submit again.
                        ToastUtils.show(RegisterActivity.this, "网络错误！");
                    }

                    @Override
                    public void onResponse(String response) {
                        // Only a "code" of "0" is success; a reply without a code yields "" and
                        // goes to the else branch.
                        if (JSONUtil.getString(response, "code", "").equals("0")) {
                            ToastUtils.show(RegisterActivity.this, "注册成功，请登录！");
                            finish();
                        } else {
                            // Every non-success reply gets this same message, whatever code the
                            // server actually sent.
                            ToastUtils.show(RegisterActivity.this, "注册失败，账号已存在！");
                        }
                    }
                });
    }
}
