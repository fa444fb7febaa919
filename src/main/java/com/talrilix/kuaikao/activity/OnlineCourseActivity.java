/*
 * Plays the videos of one online course and shows the course outline as an expandable list under a
 * video player. The course passed in the intent drives an outline request whose entries are split
 * into chapters (memo "1") and sections (memo "2"). Only chapters are shown at first, and tapping
 * a chapter inserts its sections right after it. Tapping a section asks the server for its videos
 * and starts them in the player. Both requests send the token stored in the userInfo preferences,
 * and rotating the device switches the player between a full-screen layout and a portrait layout
 * that leaves room for the list.
 */
package com.talrilix.kuaikao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.adapter.ChapterAdapter;
import com.talrilix.kuaikao.model.LiveCourse;
import com.talrilix.kuaikao.model.VideoInfo;
import com.talrilix.kuaikao.uploadimage.ScreenUtils;
import com.talrilix.kuaikao.utils.FSParameter;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.ToastUtils;
import com.talrilix.kuaikao.view.CommonVideoView;
import com.talrilix.kuaikao.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class OnlineCourseActivity extends AppCompatActivity {
    private ImageButton imgbtn_back;
    /**
     * Raw outline from the last successful response, with chapters and sections mixed; an empty or
     * unparsable body leaves an empty list.
     */
    private List<LiveCourse> courseChapter = new ArrayList<>();
    private MyListView myListView;
    private ProgressDialog progressDialog;
    private PullToRefreshScrollView scrollView;
    private CommonVideoView vvOnlineVideo;
    private RelativeLayout mVideoLayout;
    private LiveCourse onlineCourse;
    private ChapterAdapter adapter;
    private LinearLayout llSpace;
    /**
     * Chapters in server order; together with showList and sectionList it stays null until the
     * first successful outline response. No adapter is set before then, so no row click can reach
     * these lists early.
     */
    private List<LiveCourse> chapterList;
    /**
     * Rows now on screen: every chapter, plus the sections of at most one expanded chapter.
     * initAdapter passes it to the adapter as an ArrayList, which holds because it is always built
     * with new ArrayList.
     */
    private List<LiveCourse> showList;
    /**
     * Index in chapterList of the chapter last clicked; it marks where that chapter's sections are
     * inserted into showList.
     */
    private int local;
    /**
     * Every section of the course; each one names its parent chapter's id in its reservation
     * field.
     */
    private List<LiveCourse> sectionList;
    private SharedPreferences sp;
    /**
     * Replaced by each play response, so it only ever holds the videos of the latest section
     * requested.
     */
    private List<VideoInfo> videoList = new ArrayList<>();
    private TextView clairty_high;
    private TextView clairty_standard;
    private TextView tvBottom;
    private ViewGroup.LayoutParams mVideoViewLayoutParams;
    /**
     * Sections of the currently expanded chapter, refilled on every chapter click.
     */
    private List<LiveCourse> currentSecList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_course);
        // Only the token is read from these preferences; a missing token is sent as an empty
        // header value.
        sp = getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The launching intent must carry the course under this key, or getExtras fails on a null
        // bundle. The course id becomes the typeId of every outline request.
        onlineCourse = (LiveCourse) getIntent().getExtras().getSerializable("coursesChapter");
        initView();
        initEvent();
    }

    private void initEvent() {
        // The first outline load is sent here, after initView has created the progress dialog and
        // the scroll view that its callbacks use.
        getVideoData();
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView sets the mode to PULL_FROM_END, so in practice only the pull-up handler fires.
        // Either gesture reloads the whole outline, which also collapses any expanded chapter.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getVideoData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getVideoData();
                // Ends the refresh animation straight away instead of waiting for the request;
                // onAfter calls onRefreshComplete again once the request finishes.
                scrollView.onRefreshComplete();
                tvBottom.setVisibility(View.VISIBLE);
            }
        });
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Finds the clicked row among the chapters. A section row normally has no match,
                // so local keeps the value from the last chapter click.
                for (int i = 0; i < chapterList.size(); i++) {
                    if (chapterList.get(i).getId().equals(showList.get(position).getId())) {
                        local = i;
                    }
                }
                if (showList.get(position).getMemo().equals("2")) {
                    playVideo(showList.get(position).getId());
                }
                // Rebuilds the rows from scratch, so expanding one chapter collapses any other.
                // Clicking an already expanded chapter gives the same layout again. For example,
                // with chapters A, B, C and a click on B (local = 1) whose sections are b1 and b2,
                // showList becomes A, B, b1, b2, C.
                if (showList.get(position).getMemo().equals("1")) {
                    currentSecList.clear();
                    for (int i = 0; i < sectionList.size(); i++) {
                        if (sectionList.get(i).getReservation().equals(showList.get(position).getId())) {
                            currentSecList.add(sectionList.get(i));
                        }
                    }
                    showList.clear();
                    for (LiveCourse cor : chapterList) {
                        showList.add(cor);
                    }
                    for (int j = 0; j < currentSecList.size(); j++) {
                        // local + j + 1 places section j directly after its chapter and keeps the
                        // sections in the order sectionList holds them.
                        showList.add(local + j + 1, currentSecList.get(j));
                    }
                    initAdapter();
                }
            }
        });


    }

    private void playVideo(String sectionId) {

        String url = "https://courses.example/api/v1/auth/playVideo";
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("videoType", 1);
        fsParameter.putParameter("typeId", sectionId);
        // The request body is JSON holding videoType 1 and the section id as typeId. A code other
        // than "0" or "-1" gets no message at all.
        OkHttpUtils.postString().url(url)
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(getApplicationContext(), "网络错误！");
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            String videos = JSONUtil.getString(JSONUtil.getString(response, "body", ""), "videos", "");
                            Gson gson = new Gson();
                            // videos is read as a nested string from body. If it is empty, Gson
                            // yields null, and that falls through to the no-video toast.
                            videoList = gson.fromJson(videos, new TypeToken<List<VideoInfo>>() {
                            }.getType());
                            if (videoList != null && videoList.size() > 0) {
                                getVideoUrl();
                            } else {
                                ToastUtils.show(OnlineCourseActivity.this, "暂无视频");
                            }
                        } else if (code.equals("-1")) {
                            ToastUtils.show(OnlineCourseActivity.this, "服务器异常！");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Also ends the pull-to-refresh indicator, because a video request can
                        // finish while a refresh is still showing.
                        scrollView.onRefreshComplete();

                    }
                });
    }

    /**
     * Hands the whole list to the player, whether it holds one entry or several.
     */
    private void getVideoUrl() {
        if (videoList.size() > 1) {
            vvOnlineVideo.start(videoList);
        } else {
            vvOnlineVideo.start(videoList);
        }
    }

    private void getVideoData() {
        String url = "https://courses.example/api/v1/auth/myLiveChapter";
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("videoType", 1);
        fsParameter.putParameter("typeId", onlineCourse.getId());
        // Posts the same videoType and token as playVideo, but the typeId is the course id, and
        // the reply is the course outline.
        OkHttpUtils.postString().url(url)
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The dialog is shown for every request, including ones started by a pull
                        // gesture.
                        progressDialog.setMessage("正在请求数据，请稍后...");
                        progressDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(OnlineCourseActivity.this.getApplicationContext(), "网络错误！");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            // This checks that the key text appears somewhere in the response, not
                            // that body holds a list. If body is empty, Gson yields null, which is
                            // taken as an empty outline.
                            if (response.contains("body")) {
                                String body = JSONUtil.getString(response, "body", "");
                                Gson gson = new Gson();
                                // Replacing courseChapter and all three derived lists on every
                                // response keeps repeated refreshes from adding the same entries
                                // twice.
                                courseChapter = gson.fromJson(body, new TypeToken<List<LiveCourse>>() {
                                }.getType());
                                if (courseChapter == null) {
                                    courseChapter = new ArrayList<>();
                                }
                                chapterList = new ArrayList<>();
                                showList = new ArrayList<>();
                                sectionList = new ArrayList<>();
                                // Entries whose memo is neither "1" nor "2" are dropped from both
                                // lists.
                                for (int i = 0; i < courseChapter.size(); i++) {
                                    if (courseChapter.get(i).getMemo().equals("1")) {
                                        chapterList.add(courseChapter.get(i));
                                        showList.add(courseChapter.get(i));
                                    }
                                    if (courseChapter.get(i).getMemo().equals("2")) {
                                        sectionList.add(courseChapter.get(i));
                                    }
                                }
                                initAdapter();
                            } else {
                                ToastUtils.show(OnlineCourseActivity.this, "数据不存在！");
                            }
                        } else if (code.equals("-1")) {
                            ToastUtils.show(OnlineCourseActivity.this.getApplicationContext(), "服务器异常！");
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        scrollView.onRefreshComplete();
                        // Cancelling here covers the success path and the unknown-code path. An
                        // error or a "-1" code has already cancelled the dialog, and a second
                        // cancel does nothing.
                        progressDialog.cancel();
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //当横竖屏切换的时候改变视图的大小
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scrollView.setVisibility(View.GONE);
            llSpace.setVisibility(View.GONE);

            RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.video_layout);
            LinearLayout.LayoutParams params = new
                    LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this), ScreenUtils
                    .getWithoutStatusHeight(this));
            video_layout.setLayoutParams(params);

            vvOnlineVideo.setFullScreen();
            // Until the device turns back, the back button leaves full screen instead of closing
            // the activity.
            imgbtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forcing portrait brings the portrait branch below, which gives back its
                    // finishing listener.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    llSpace.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);

                    RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.video_layout);

                    LinearLayout.LayoutParams params = new
                            LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(OnlineCourseActivity.this), ScreenUtils
                            .getWithoutStatusHeight(OnlineCourseActivity.this) * 4 / 9);
                    video_layout.setLayoutParams(params);
                    vvOnlineVideo.setNormalScreen();
                }
            });
        } else {
            // The portrait branch undoes what the landscape branch hides and puts back the
            // listener that closes the activity.
            llSpace.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);

            RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.video_layout);
            LinearLayout.LayoutParams params = new
                    LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this), ScreenUtils
                    .getWithoutStatusHeight(this) * 4 / 9);
            video_layout.setLayoutParams(params);
            vvOnlineVideo.setNormalScreen();
            imgbtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        myListView = (MyListView) findViewById(R.id.listview_course);
        imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
        vvOnlineVideo = (CommonVideoView) findViewById(R.id.vv_online_video);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.ll_online_course);
        // Only pulling up from the end of the content starts a refresh. The start labels below are
        // set all the same, for use if the mode changes.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        llSpace = (LinearLayout) findViewById(R.id.ll_space);
        tvBottom = (TextView) findViewById(R.id.tv_bootom);
        // The two boolean flags pick the header (start) loading layout here and the footer (end)
        // layout below.
        ILoadingLayout startLayout = scrollView.getLoadingLayoutProxy(true, false);
        startLayout.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLayout.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLayout.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLayout = scrollView.getLoadingLayoutProxy(false, true);
        endLayout.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
        endLayout.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLayout.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
        // Posting the scroll makes it run after the first layout pass, so the screen opens at the
        // top rather than at a position the list's height might push it to.
        scrollView.post(new Runnable() {

            public void run() {
                scrollView.scrollTo(0, 0);

            }
        });
        clairty_high = (TextView) findViewById(R.id.clairty_high);
        clairty_standard = (TextView) findViewById(R.id.clairty_standard);

    }

    /**
     * A new adapter is built on every change to showList instead of updating the old one. Because
     * setAdapter already rebinds the list, the notify call adds nothing new.
     */
    private void initAdapter() {
        adapter = new ChapterAdapter(this, (ArrayList<LiveCourse>) showList);
        myListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


}
