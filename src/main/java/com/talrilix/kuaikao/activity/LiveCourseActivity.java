/*
 * Shows the chapter list of one live course and plays a chapter's videos in an embedded video
 * view. onCreate reads the course from the intent and prepares the dialog and views, then
 * initEvent wires the listeners and loads the list through getData. getData posts the course id
 * with the stored token and rebuilds the list adapter from the reply. Tapping a row whose memo is
 * "2" calls playVideo, which fetches that section's videos and passes them to the video view.
 * onConfigurationChanged switches between a full-screen video layout and a layout where the video
 * sits above the list.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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

public class LiveCourseActivity extends AppCompatActivity {

    /**
     * Deserialized from the "couserData" extra; its id is sent as typeId when the chapter list is
     * requested. The activity must be started with extras, or getExtras() returns null and
     * onCreate throws.
     */
    private LiveCourse liveCourse;
    /**
     * Same "userInfo" preferences file that LoginActivity writes. Each request here sends its
     * "token" entry as a header, or "" when no token is stored.
     */
    private SharedPreferences sp;
    private MyListView myListView;
    private ChapterAdapter adapter;
    /**
     * Replaced wholesale by each successful chapter response. A list row's position indexes into
     * this list because the adapter is built from it.
     */
    private List<LiveCourse> liveCourses = new ArrayList<LiveCourse>();
    /**
     * Videos from the latest playVideo response; this whole list is what gets handed to the video
     * view.
     */
    private List<VideoInfo> liveList = new ArrayList<VideoInfo>();
    /**
     * Shared by every request: onBefore shows it, and onAfter or onError cancels it.
     */
    private ProgressDialog progressDialog;
    private PullToRefreshScrollView scrollView;
    private LinearLayout llSpace;
    private ImageButton imgbtn_back;
    private CommonVideoView vvOnlineVideo;    // 网络视频控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_course);
        sp = getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        liveCourse = (LiveCourse) getIntent().getExtras().getSerializable("couserData");

        // Must exist before initEvent, because the first getData call shows it from onBefore.
        progressDialog = new ProgressDialog(this);
        // Views are looked up here, so this has to run before initEvent attaches listeners to
        // them.
        initView();
        initEvent();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        getData();
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveCourseActivity.this.finish();
            }
        });

        //给下拉刷新控件注册一个监听器
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            /**
             * 下拉刷新的回调函数
             * @param refreshView
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 显示最后更新的时间
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 更新最后刷新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 执行异步任务，刷新界面
                getData();

            }

            /**
             * 上拉加载的回调函数
             * @param refreshView
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 显示最后更新的时间
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 更新最后刷新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The request is still in flight when the next line runs. The indicator is closed
                // here at once, and onAfter closes it again when the reply arrives.
                getData();
                scrollView.onRefreshComplete();
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only rows whose memo is "2" start playback, and taps on all other rows do
                // nothing. For example, a tap at position 3 reads liveCourses.get(3).
                if (liveCourses.get(position).getMemo().equals("2")) {
                    playVideo(liveCourses.get(position).getId());
                }
            }
        });

    }

    /**
     * 开始播放视频
     */
    private void playVideo(String sectionId) {
        String url = "https://api.example/api/v1/auth/playVideo";
        FSParameter fsParameter = new FSParameter();
        // videoType 1 asks for the playable videos of the section named by typeId. The chapter
        // list request sends 0 instead.
        fsParameter.putParameter("videoType", 1);
        fsParameter.putParameter("typeId", sectionId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(getApplicationContext(), "网络错误！");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The code is read as a string, with "" when it is missing. A code other
                        // than "0" or "-1" gets no message, but onAfter still closes the dialog.
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            String body = JSONUtil.getString(response, "body", "");
                            String videos = JSONUtil.getString(body, "videos", "");
                            Gson gson = new Gson();
                            // The "videos" array nested inside "body" is parsed. Gson can return
                            // null here, which the check below treats the same as an empty list.
                            liveList = gson.fromJson(videos, new TypeToken<List<VideoInfo>>() {
                            }.getType());
                            if (liveList != null && liveList.size() > 0) {
                                getVideoUrl();
                            } else {
                                ToastUtils.show(LiveCourseActivity.this, "没有视频列表");
                            }
                        } else if (code.equals("-1")) {
                            ToastUtils.show(LiveCourseActivity.this, "服务器异常！");
                            progressDialog.cancel();
                        }
                    }

                    // Runs before the request is sent, so the dialog is visible for the whole
                    // call.
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        progressDialog.setMessage("正在请求数据，请稍后...");
                        progressDialog.show();
                    }

                    // Runs after onResponse or onError, so the dialog and the refresh indicator
                    // are closed on every outcome.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        scrollView.onRefreshComplete();
                        progressDialog.cancel();
                    }
                });
    }

    /**
     * Logs each video's url and calls start with the full list once per entry. A list of three
     * videos therefore calls start three times with the same list.
     */
    private void getVideoUrl() {
        for (VideoInfo video : liveList) {
            String path = video.getUrl();
            System.out.println("直播地址：" + path);
            vvOnlineVideo.start(liveList);
        }

    }

    private void getVideoData() {
        String url = "https://api.example/api/v1/auth/myLiveChapter";
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("videoType", 0);
        fsParameter.putParameter("typeId", liveCourse.getId());
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(getApplicationContext(), "网络错误！");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {

                            if (response.contains("body")) {
                                String body = JSONUtil.getString(response, "body", "");
                                Gson gson = new Gson();
                                liveCourses = gson.fromJson(body, new TypeToken<List<LiveCourse>>() {
                                }.getType());
                                if (liveCourses == null) {
                                    liveCourses = new ArrayList<>();
                                }
                                initAdapter();

                            } else {
                                ToastUtils.show(LiveCourseActivity.this, "数据不存在！");
                            }


                        } else if (code.equals("-1")) {
                            ToastUtils.show(getApplicationContext(), "服务器异常！");
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        progressDialog.setMessage("正在请求数据，请稍后...");
                        progressDialog.show();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        scrollView.onRefreshComplete();
                        progressDialog.cancel();
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        myListView = (MyListView) findViewById(R.id.listview_course);
        imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.ll_live_course);
        llSpace = (LinearLayout) findViewById(R.id.ll_space);
        // Only the end (pull-up) gesture is enabled in this mode, so pulling up is what reloads
        // the list.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);     // 上拉加载
        vvOnlineVideo = (CommonVideoView) findViewById(R.id.vv_live_video);

        // 设置下拉刷新
        ILoadingLayout startLabels = scrollView
                .getLoadingLayoutProxy(true, false);
        // These start labels are set, but the start gesture is not enabled by the mode chosen
        // above.
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        // 设置上拉加载
        ILoadingLayout endLabels = scrollView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示

        // Posted so that it runs after the first layout, leaving the scroll view at the top once
        // the content has been measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * 获取课程列表数据
     */
    private void getData() {
        // Sends the same request body as playVideo but with videoType 0, which asks for the
        // chapter list of this course.
        String url = "https://api.example/api/v1/auth/myLiveChapter";
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("videoType", 0);
        fsParameter.putParameter("typeId", liveCourse.getId());
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(getApplicationContext(), "网络错误！");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            String body = JSONUtil.getString(response, "body", "");
                            Gson gson = new Gson();
                            // Gson may return null, for example for an empty body. The empty list
                            // that replaces it keeps the adapter and item clicks working on an
                            // empty list.
                            liveCourses = gson.fromJson(body, new TypeToken<List<LiveCourse>>() {
                            }.getType());
                            if (liveCourses == null) {
                                liveCourses = new ArrayList<>();
                            }
                            // A new adapter is built from each reply instead of updating the old
                            // one in place.
                            initAdapter();


                        } else if (code.equals("-1")) {
                            ToastUtils.show(getApplicationContext(), "服务器异常！");
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        progressDialog.setMessage("正在请求数据，请稍后...");
                        progressDialog.show();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        scrollView.onRefreshComplete();
                        progressDialog.cancel();
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape: the list and the spacer are hidden so the video can take the whole screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 隐藏列表和顶部间隔
            scrollView.setVisibility(View.GONE);
            llSpace.setVisibility(View.GONE);
            RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.video_layout);
            // The video container is sized to the full screen width and to the screen height minus
            // the status bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(this), ScreenUtils.getWithoutStatusHeight(this));
            video_layout.setLayoutParams(params);
            vvOnlineVideo.setFullScreen();

            // While in landscape the back button does not close the activity. It forces portrait
            // and restores the normal layout, and the portrait branch below makes it close the
            // activity again.
            imgbtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 返回时强制竖屏
                    LiveCourseActivity.this.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    // The portrait layout is restored here as well as in the else branch, so the
                    // list comes back even if no configuration callback follows the forced
                    // rotation.
                    llSpace.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.video_layout);
                    // The video gets 4/9 of the usable height. The multiplication happens before
                    // the integer division, so 1800 px gives 1800 * 4 / 9 = 800.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ScreenUtils.getScreenWidth(LiveCourseActivity.this), ScreenUtils.getWithoutStatusHeight(LiveCourseActivity.this) * 4 / 9);
                    video_layout.setLayoutParams(params);
                    vvOnlineVideo.setNormalScreen();
                }
            });
        } else {
            llSpace.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.video_layout);
            // Same 4/9 portrait height as when leaving full screen, so both routes back to
            // portrait give the same layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(this), ScreenUtils.getWithoutStatusHeight(this) * 4 / 9);
            video_layout.setLayoutParams(params);
            vvOnlineVideo.setNormalScreen();
            // Restores the plain close action that the landscape branch replaced.
            imgbtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveCourseActivity.this.finish();
                }
            });
        }

    }

    /**
     * 根据结果初始化适配器
     */
    private void initAdapter() {
        // The cast holds because the field starts as an ArrayList, Gson builds an ArrayList for a
        // List type, and a null result is replaced with an ArrayList.
        adapter = new ChapterAdapter(this, (ArrayList<LiveCourse>) liveCourses);
        myListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
