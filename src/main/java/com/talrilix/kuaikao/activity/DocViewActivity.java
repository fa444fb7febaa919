/*
 * Shows one document in the reader view: the BDocInfo passed in the starting intent supplies both
 * the title bar text and what the BDocView loads, and the back arrow closes the screen.
 */
package com.talrilix.kuaikao.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.bdocreader.BDocInfo;
import com.baidu.bdocreader.BDocView;
import com.talrilix.kuaikao.R;

/**
 * 阅读文档: the reader view loaded with the document handed over under "ONE_DOC".
 */
public class DocViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_view);
        // The extra must be a BDocInfo under exactly this key; if it is missing, docInfo is null
        // and reading the title on the next line throws.
        BDocInfo docInfo = (BDocInfo) getIntent().getSerializableExtra("ONE_DOC");
        ((TextView) findViewById(R.id.tv_title)).setText(docInfo.getDocTitle());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((BDocView) findViewById(R.id.doc_view)).loadDoc(docInfo);
    }
}
