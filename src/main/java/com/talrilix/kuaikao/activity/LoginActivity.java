/*
 * Logs a user in with account and password, stores the returned token and account in the shared
 * "userInfo" preferences, and opens the main screen. The remember-password checkbox controls
 * whether the password is saved and is restored on the next start. After a successful login a
 * second request fetches the profile with the new token and copies its fields into the same
 * preferences. The forgot-password screen is started for a result and can send back an account
 * name to fill in.
 */
package com.talrilix.kuaikao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.application.FSApplication;
import com.talrilix.kuaikao.utils.FSParameter;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.StringUtils;
import com.talrilix.kuaikao.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class LoginActivity extends AppCompatActivity {
    private EditText et_login_idcard;
    private EditText et_login_password;
    private SharedPreferences sp;
    private CheckBox cb_login_rempass;
    private Button mBtnLogin;
    private TextView mBtnRegister;
    /**
     * Captured when the login button is clicked and read later by the asynchronous login callback,
     * which stores them.
     */
    private String username;
    private String password;
    private TextView tv_forgetPass;
    private ProgressDialog progressDialog;
    private TextView baseTitle;
    private ImageView baseBack;
    /**
     * Request code used for ForgetActivity. onActivityResult accepts a reply only when it also
     * carries result code 2.
     */
    private static final int USERNAME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        FSApplication.getInstance().addActivity(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        // Every toggle writes the checkbox state under "ISCHECK", which getUserNameAndPassword
        // reads on the next start.
        cb_login_rempass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cb_login_rempass.isChecked()) {
                    sp.edit().putBoolean("ISCHECK", true).commit();
                } else {
                    sp.edit().putBoolean("ISCHECK", false).commit();
                }
            }
        });
        // 点击注册按钮
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        tv_forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgetActivity.class);
                Bundle bundle = new Bundle();
                // Passes the account typed so far to the forgot-password screen. Appending ""
                // turns the Editable into a String.
                bundle.putString("username", et_login_idcard.getText() + "");
                intent.putExtras(bundle);
                startActivityForResult(intent, LoginActivity.USERNAME);
            }
        });
        // 登录按钮事件
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取登录用户名密码
                username = et_login_idcard.getText() + "";
                password = et_login_password.getText() + "";
                // The account is checked first, so when both fields are blank only the account
                // message is shown.
                if (StringUtils.isBlank(username)) {
                    Toast.makeText(LoginActivity.this, "登录账号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (StringUtils.isBlank(password)) {
                        Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog cannot be cancelled by the user, so each login callback path
                        // dismisses it.
                        progressDialog.setMessage("正在登录...");
                        progressDialog.show();
                        // 登录
                        login();
                    }
                }

            }
        });
        // Runs after the checkbox listener is attached, so setChecked here goes through that
        // listener whenever it changes the state.
        getUserNameAndPassword();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && requestCode == USERNAME) {
            String username = data.getStringExtra("username");
            // String.valueOf shows the text "null" if the reply carries no username extra.
            et_login_idcard.setText(String.valueOf(username));
        }
    }

    /**
     * 如果密码已经保存，就取出用户名和密码，设置初始值
     */
    private void getUserNameAndPassword() {

        // "ISCHECK" defaults to true when it is absent. On a first launch the box is therefore
        // checked and both fields are filled with the "" defaults.
        if (sp.getBoolean("ISCHECK", true)) {
            // 设置默认是记录密码状态
            cb_login_rempass.setChecked(true);
            et_login_idcard.setText(sp.getString("USER_NAME", ""));
            et_login_password.setText(sp.getString("USER_PWD", ""));

        } else {
            cb_login_rempass.setChecked(false);
            et_login_idcard.setText("");
            et_login_password.setText("");
        }

    }

    /**
     * 登录
     */
    private void login() {
        String url = "https://api.example/api/v1/auth/login";
        FSParameter parameter = new FSParameter();
        // Sent as a JSON body without a token header, since the token is what this call returns.
        parameter.putParameter("loginName", username);
        parameter.putParameter("password", password);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(parameter.getMediaType())
                .content(parameter.getParametersJsonString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(LoginActivity.this, "登录失败，请检查网络！");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Every code other than "0", including server errors, is reported as a
                        // wrong account or password.
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            String body = JSONUtil.getString(response, "body", "");
                            if (cb_login_rempass.isChecked()) {
                                // 设置状态为true保存用户状态
                                sp.edit().putBoolean("LOGIN_STATUS", true).putString("USER_PWD", password).commit();
                            } else {
                                sp.edit().putBoolean("LOGIN_STATUS", false).remove("USER_PWD").commit();
                            }
                            progressDialog.dismiss();
                            ToastUtils.show(LoginActivity.this, "登录成功！");
                            // The whole "body" string is stored as the token that other screens
                            // send in their "token" header.
                            sp.edit().putString("token", body).commit();
                            sp.edit().putString("USER_NAME", username).commit();
                            // The profile request is started before this activity finishes, and
                            // its callback writes the preferences afterwards.
                            getUserInfo(body);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.show(getApplicationContext(), "用户名或密码错误！");
                        }
                    }
                });
    }

    /**
     * 获取用户的基础数据
     */
    private void getUserInfo(String token) {
        String url = "https://api.example/api/v1/auth/user";
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(getApplicationContext(), "网络错误！");
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            String body = JSONUtil.getString(response, "body", "");
                            String image = JSONUtil.getString(body, "image", "");
                            String splashImage = JSONUtil.getString(body, "loginImg", "");
                            String address = JSONUtil.getString(body, "address", "");
                            String idCard = JSONUtil.getString(body, "idCard", "");
                            String sex = JSONUtil.getString(body, "sex", "");
                            String phone = JSONUtil.getString(body, "phone", "");
                            String name = JSONUtil.getString(body, "name", "");
                            String id = JSONUtil.getString(body, "id", "");
                            // image and splashImage are written only when image is non-blank, so
                            // earlier values stay otherwise. The other fields are always
                            // overwritten, with "" when they are missing.
                            if (!StringUtils.isBlank(image)) {
                                sp.edit().putString("image", image).commit();
                                sp.edit().putString("splashImage", splashImage).commit();
                            }
                            sp.edit().putString("address", address).commit();
                            sp.edit().putString("idCard", idCard).commit();
                            sp.edit().putString("sex", sex).commit();
                            sp.edit().putString("phone", phone).commit();
                            sp.edit().putString("name", name).commit();
                            sp.edit().putString("id", id).commit();

                        } else {
                            ToastUtils.show(LoginActivity.this, "服务器异常！");
                        }
                    }
                });


    }

    /**
     * 初始化控件
     */
    private void initView() {
        baseTitle = (TextView) findViewById(R.id.tv_title);
        baseTitle.setText("用户登录");
        baseBack = (ImageView) findViewById(R.id.iv_back);
        baseBack.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        et_login_idcard = (EditText) findViewById(R.id.et_login_username);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        cb_login_rempass = (CheckBox) findViewById(R.id.cb_login_remember);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnRegister = (TextView) findViewById(R.id.btn_register);
        tv_forgetPass = (TextView) findViewById(R.id.tv_forgetPass);
    }

}
