/*
 * Displays one carousel item passed in through the launching intent. Its title fills the header,
 * and its HTML content is wrapped in a full page and rendered in a WebView. initView looks up the
 * views and attaches the back handler before initData reads the extra and loads the page.
 */
package com.talrilix.kuaikao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.model.Carousel;

public class CarouselDetailActivity extends Activity {
    private ImageView baseBack;
    private TextView baseTitle;
    private Carousel carousel;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel_detail);
        initView();
        initData();
    }

    private void initData() {
        // The launcher must put a Carousel under the "carousel" key. If the intent carries no
        // extras, getExtras() returns null and this line throws.
        carousel = (Carousel) this.getIntent().getExtras().getSerializable("carousel");
        baseTitle.setText(carousel.getTitle());
        // Wraps the item content in a fixed-width, non-zoomable viewport with a style rule that
        // stretches every image to full width while keeping its aspect ratio, so wide pictures fit
        // the screen.
        String body = "<!DOCTYPE HTML>\n" +
                "<html>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                "minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />\n" +
                "<body>"
                + carousel.getContent() +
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
        // With a null base URL the page loads against about:blank, so links and images in the
        // content need absolute URLs.
        webview.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
    }


    private void initView() {
        baseTitle = (TextView) findViewById(R.id.tv_title);
        baseBack = (ImageView) findViewById(R.id.iv_back);
        baseBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview = (WebView) findViewById(R.id.webview);
    }

}
