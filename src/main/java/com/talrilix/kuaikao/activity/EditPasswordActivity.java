/*
 * Lets the signed-in user change the password and, on success, returns them to the login screen. A
 * button click copies the three fields into member strings and rejects the entry if any is blank.
 * confirmPassword then checks that both new entries match before modifyPassword posts the user id
 * and both passwords with the stored token. A "0" response code opens LoginActivity and finishes
 * both MainActivity's instance and this screen; any other code shows a server error.
 */
package com.talrilix.kuaikao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.utils.FSParameter;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.StringUtils;
import com.talrilix.kuaikao.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 修改密码界面
 */
public class EditPasswordActivity extends AppCompatActivity {

    private ImageView baseBack;
    private TextView baseTitle;
    private EditText et_originalPwd;
    private EditText et_newPwd;
    private EditText et_newPwd_confirm;
    private Button btn_change_password;
    /**
     * These three strings are filled on each click and read later by confirmPassword and
     * modifyPassword, so the click handler must set them first.
     */
    private String originalPwd;
    private String newPassword;
    private String passwordConfirm;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        initView();
        // initView must run first because initEvent attaches listeners to the views it finds.
        initEvent();
    }

    private void initEvent() {
        baseBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitle.setText("修改密码");
        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originalPwd = et_originalPwd.getText().toString();
                newPassword = et_newPwd.getText().toString();
                passwordConfirm = et_newPwd_confirm.getText().toString();
                // All three fields must be non-blank; otherwise a toast is shown and nothing is
                // sent.
                if (StringUtils.isBlank(originalPwd) || StringUtils.isBlank(newPassword) || StringUtils.isBlank(passwordConfirm)){
                    Toast.makeText(EditPasswordActivity.this,"密码不能为空！",Toast.LENGTH_SHORT).show();
                }else {
                    confirmPassword();
                }
            }
        });
    }

    /**
     * 提交新密码
     */
    private void modifyPassword() {
        String url = "https://kuaikao.example/api/v1/auth/editPassword";
        FSParameter fsParameter = new FSParameter();
        // The id stored under "id" in "userInfo" identifies the account whose password changes.
        fsParameter.putParameter("id",sp.getString("id",""));
        fsParameter.putParameter("originalPassword",originalPwd);
        fsParameter.putParameter("newPassword",newPassword);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .addHeader("token",sp.getString("token",""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(EditPasswordActivity.this,"网络错误！");
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response,"code","");
                        if(code.equals("0")) {
                            ToastUtils.show(EditPasswordActivity.this, "修改成功！");
                            Intent intent = new Intent(EditPasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // This relies on MainActivity's static instance being set. Finishing
                            // it stops back navigation to the main screen once the login screen is
                            // open.
                            MainActivity.instance.finish();
                            EditPasswordActivity.this.finish();
                        }else {
                            // Any code other than "0", including a missing code read as "", ends
                            // up here.
                            ToastUtils.show(EditPasswordActivity.this,"服务器异常！");
                        }
                    }
                });
    }

    /**
     * 确认密码
     */
    private void confirmPassword() {
        // The comparison is exact and case-sensitive; for example, "abc1" and "abc1 " do not
        // match.
        if (newPassword.equals(passwordConfirm)) {
            //提交密码参数
            modifyPassword();
        }else {
            Toast.makeText(EditPasswordActivity.this,"密码不一致！",Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        baseBack = (ImageView) findViewById(R.id.iv_back);
        baseTitle = (TextView) findViewById(R.id.tv_title);
        et_originalPwd = (EditText) findViewById(R.id.et_originalPwd);
        et_newPwd = (EditText) findViewById(R.id.et_newPwd);
        et_newPwd_confirm = (EditText) findViewById(R.id.et_newPwd_confirm);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);
    }
}
