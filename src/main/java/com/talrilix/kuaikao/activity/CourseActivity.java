/*
 * Hosts a two-page ViewPager, with MyLiveFragment at page 0 and MyOnlineFragment at page 1, under
 * two tab labels and a sliding underline. initWidth computes the underline's two resting x
 * positions from the screen width. onCreate then plays the first slide and colors the tabs. Tab
 * clicks only change the pager's page; the page-change listener recolors the labels and animates
 * the underline between the stored positions, using currIndex to know which page it is leaving.
 */
package com.talrilix.kuaikao.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.adapter.MyFragmentPagerAdapter;
import com.talrilix.kuaikao.fragment.MyLiveFragment;
import com.talrilix.kuaikao.fragment.MyOnlineFragment;
import com.talrilix.kuaikao.model.Courses;

import java.util.ArrayList;
import java.util.List;

public class CourseActivity extends FragmentActivity {
    public final static int num = 2;
    private TextView tvTabLive;
    private TextView tvTabVideo;
    private ImageView ivBottomLine;
    private ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentsList;
    private int bottomLineWidth;
    /**
     * Underline's x when page 0 is selected: the gap that centers the line inside the left half of
     * the screen.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Page the underline currently sits under. onPageSelected reads it to pick the slide
     * direction, then overwrites it.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Underline's x when page 1 is selected: offset shifted right by half the screen width.
     */
    private int position_one;
    private Resources resources;
    /**
     * Shared with the page-change listener, which replaces it on each tab switch and replays the
     * kept one when the same page is selected again.
     */
    Animation animation = null;
    private List<Courses> courses;
    // 直播资格fragment、在线课程fragment
    Fragment myliveFragment, myonlineFragment;
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    private ImageView baseBack;
    private TextView baseTitle;

    /**
     * 初始化头标
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        resources = getResources();
        setContentView(R.layout.activity_course);
        // Must run before the animation below, which reads offset and position_one.
        initWidth();
        initTextView();
        // Slides the underline from the second tab's x to the first, so it settles under page 0 at
        // start.
        TranslateAnimation animation = new TranslateAnimation(position_one, offset, 0, 0);
        // For any positive screen width, position_one exceeds offset by half that width, so the
        // else branch runs and page 0's label starts highlighted.
        if (position_one < offset) {
            tvTabVideo.setTextColor(resources.getColor(R.color.colorPrimary));
            tvTabLive.setTextColor(resources.getColor(R.color.grayer));
        } else {
            tvTabVideo.setTextColor(resources.getColor(R.color.grayer));
            tvTabLive.setTextColor(resources.getColor(R.color.colorPrimary));
        }
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        ivBottomLine.startAnimation(animation);
        initView();
        initEvent();
        initViewPager();
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        // With only two pages, a limit of one keeps both fragments alive while swiping between
        // them.
        mPager.setOffscreenPageLimit(1);//预加载页面
        fragmentsList = new ArrayList<>();

        // 创建fragment的适配器
        myliveFragment = new MyLiveFragment();
        myonlineFragment = new MyOnlineFragment();

        fragmentsList.add(myliveFragment);
        // List order sets the page indexes, which must match the 0 and 1 given to the tab click
        // listeners and the cases in onPageSelected.
        fragmentsList.add(myonlineFragment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(0);
    }

    private void initEvent() {
        baseBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitle.setText("我的课程");

    }

    private void initView() {
        baseBack = (ImageView) findViewById(R.id.iv_back);
        baseTitle = (TextView) findViewById(R.id.tv_title);
    }


    /**
     * 初始化headerTextview
     */
    private void initTextView() {
        tvTabLive = (TextView) findViewById(R.id.tv_tab_1);
        tvTabVideo = (TextView) findViewById(R.id.tv_tab_2);
        // Tab indexes 0 and 1 must match the fragment order in initViewPager.
        tvTabLive.setOnClickListener(new MyOnClickListener(0));
        tvTabVideo.setOnClickListener(new MyOnClickListener(1));
    }


    /**
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */
    private void initWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        // Read from the layout params rather than the measured width, because views are not yet
        // laid out during onCreate.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centers the line in its half. With a 1080 px screen and a 200 px line, offset = (540 -
        // 200) / 2 = 170 and position_one = 170 + 540 = 710.
        offset = (screenW / 2 - bottomLineWidth) / 2;
        int avg = (screenW / 2);
        position_one = offset + avg;
    }


    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page this tab selects.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; MyOnPageChangeListener updates the colors and underline when
            // the page changes.
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // A new slide is built only when leaving the other page. Reselecting the current page
            // skips the if and replays the animation kept in the field.
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        // Slide from the second tab's x back to the first.
                        animation = new TranslateAnimation(position_one, offset, 0, 0);
                        tvTabVideo.setTextColor(resources.getColor(R.color.grayer));
                    }
                    tvTabLive.setTextColor(resources.getColor(R.color.colorPrimary));
                    break;
                case 1:
                    if (currIndex == 0) {
                        // Slide from the first tab's x to the second, mirroring case 0.
                        animation = new TranslateAnimation(offset, position_one, 0, 0);
                        tvTabLive.setTextColor(resources.getColor(R.color.grayer));
                    }
                    tvTabVideo.setTextColor(resources.getColor(R.color.colorPrimary));
                    break;
            }
            // Updated before the animation starts, so the next selection compares against this
            // page.
            currIndex = position;
            // Fill-after keeps the line at its end x, since a view animation does not move the
            // view itself.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
