/*
 * Shows a static about-the-software screen: the header's back arrow closes the activity and the
 * title is set to a fixed string. initView looks up the views before initEvent wires them.
 */
package com.talrilix.kuaikao.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilix.kuaikao.R;

public class AboutSoftActivity extends AppCompatActivity {
    private ImageView baseBack;
    private TextView baseTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_soft);
        // initView must run first, because initEvent dereferences the fields it fills.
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
        baseTitle.setText("关于软件");
    }

    private void initView() {
        baseBack = (ImageView) findViewById(R.id.iv_back);
        baseTitle = (TextView) findViewById(R.id.tv_title);
    }
}
