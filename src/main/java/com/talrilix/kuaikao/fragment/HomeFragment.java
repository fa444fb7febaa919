/*
 * Builds a home screen that shows an auto-playing image carousel and a course list, both fetched
 * from a server with the token kept in the "userInfo" preferences. onCreateView inflates and
 * initializes once, then reuses the cached view: initView binds widgets, getCarsousel fills the
 * pager, and initEvent loads the first list and sets the listeners. Each list request replaces the
 * shared courses field and then calls initAdapter to rebuild the list adapter. The courseType
 * field is set by the two tab clicks; it picks the endpoint used on pull-up and the activity
 * opened when a list item is tapped.
 */
package com.talrilix.kuaikao.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.activity.CarouselDetailActivity;
import com.talrilix.kuaikao.activity.CourseDetialActivity;
import com.talrilix.kuaikao.activity.OnlineCourseActivity;
import com.talrilix.kuaikao.adapter.McxBaseAdapter;
import com.talrilix.kuaikao.model.Carousel;
import com.talrilix.kuaikao.model.LiveCourse;
import com.talrilix.kuaikao.utils.IfHttpToStart;
import com.talrilix.kuaikao.utils.ImageLoader;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.ToastUtils;
import com.talrilix.kuaikao.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class HomeFragment extends Fragment {
    /**
     * Stays null until a carousel response arrives with a non-empty body; the pager adapter that
     * indexes into it is attached only after it is set.
     */
    private List<Carousel> carousel;
    private View view;
    private PullToRefreshScrollView scrollView;
    private TextView tvBottom;
    /**
     * Shared source for the list adapter: a successful parse replaces it with a new list, and a
     * tab click or an empty body clears it.
     */
    private List<LiveCourse> courses = new ArrayList<>();
    /**
     * A new adapter is created on every initAdapter call, so this only ever holds the latest one.
     */
    private McxBaseAdapter<LiveCourse> adapter;
    private RollPagerView mRollViewPager;
    private MyListView listView;
    /**
     * Each request reads "token" from here and sends an empty string when none is stored.
     */
    private SharedPreferences sp;
    /**
     * One dialog shared by both list requests: onBefore shows it, and onAfter and the error paths
     * cancel it.
     */
    private ProgressDialog progressDialog;
    private LinearLayout ll_jingpin, ll_mianfei;
    /**
     * Starts on the first tab, matching the background that initEvent sets on ll_jingpin.
     */
    private int courseType = JINGPIN_COURSE;
    /**
     * Compared with == against courseType, so the two values must stay distinct.
     */
    private static int JINGPIN_COURSE=1;
    private static int MIANFEI_COURSE=2;
    private ImageLoader imageLoader;
    private List<ImageView> images;
    /**
     * Screen width in pixels as a decimal string, for example 1080 becomes "1080", passed with
     * "600" when carousel image URLs are built.
     */
    private String width;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run only the first time, so returning to this fragment reuses its
        // widgets and does not send the first requests again.
        if (view == null) {
            view = inflater.inflate(R.layout.home_fragment, container, false);
            // Must be set before initViewpager and initEvent, because the requests they start read
            // the token from it.
            sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // Runs first because the later steps use the scroll view, pager, dialog and tab
            // layouts that it assigns.
            initView();
            initViewpager();
            initEvent();
        }
        // A cached view can still be attached to its previous container; Android rejects adding a
        // view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initEvent() {
        // Marks the default tab as selected, then loads its list.
        ll_jingpin.setBackground(getResources().getDrawable(R.drawable.block_shape));
        loadListData();
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Current date and time in abbreviated form, shown as the last-updated text.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reloads from the courses endpoint whatever courseType holds.
                loadListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reloads the list for the current tab. The request is asynchronous, so the next
                // line ends the refresh animation before the response arrives; onAfter calls
                // onRefreshComplete again when the request finishes.
                if(courseType==JINGPIN_COURSE){
                    loadListData();
                }else if(courseType==MIANFEI_COURSE){
                    loadMianfei();
                }
                scrollView.onRefreshComplete();
                // The shown code only ever makes this footer visible, on the first pull-up.
                tvBottom.setVisibility(View.VISIBLE);
            }
        });

        ll_jingpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the list and sets courseType before the request, so pull-up and item
                // taps follow the new tab even while the request is in flight.
                courses.clear();
                courseType=JINGPIN_COURSE;
                // Moves the block_shape highlight from the other tab to this one.
                ll_mianfei.setBackground(null);
                ll_jingpin.setBackground(getResources().getDrawable(R.drawable.block_shape));
                loadListData();
            }
        });
        ll_mianfei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courses.clear();
                courseType=MIANFEI_COURSE;
                ll_jingpin.setBackground(null);
                ll_mianfei.setBackground(getResources().getDrawable(R.drawable.block_shape));
                loadMianfei();
            }
        });
    }

    /**
     * POSTs to the getFreeCourses endpoint. The response is handled the same way as in
     * loadListData: onBefore shows the dialog, onResponse fills courses and rebuilds the adapter,
     * and onAfter stops the refresh and hides the dialog.
     */
    private void loadMianfei() {
        String url = "https://service.example/api/v1/auth/getFreeCourses";
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AbToastUtil.showToast(getActivity(), "网络错误");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        // A missing code gives "". Only "0" and "-1" are handled; any other value
                        // changes nothing here and leaves cleanup to onAfter.
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            // A substring test on the raw response text, not a check that the key
                            // exists.
                            if (response.contains("body")) {
                                String body = JSONUtil.getString(response, "body", "");
                                // An empty or "[]" body counts as no data; for example "[]" clears
                                // courses, and the rebuilt adapter shows an empty list.
                                if (body != null && !body.equals("") && !body.equals("[]")) {
                                    Gson gson = new Gson();
                                    // Gson returns a new list, which replaces the field rather
                                    // than filling the old list.
                                    courses = gson.fromJson(body, new TypeToken<List<LiveCourse>>() {
                                    }.getType());
                                    initAdapter();
                                } else {
                                    courses.clear();
                                    initAdapter();
                                }
                            } else {
                                // With no body the adapter is rebuilt from whatever courses holds,
                                // which is empty after a tab click.
                                ToastUtils.show(getContext(), "暂无免费课程");
                                initAdapter();
                            }
                        } else if (code.equals("-1")) {
                            ToastUtils.show(getActivity(), "服务器异常！");
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        scrollView.onRefreshComplete();
                        progressDialog.cancel();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        progressDialog.setMessage("正在请求数据，请稍后...");
                        progressDialog.show();
                    }
                });
    }

    private void initViewpager() {
        getCarsousel();
    }

    /**
     * GETs the carousel list. The pager gets its adapter only when the body holds at least one
     * entry, so NormalAdapter never reads a null carousel.
     */
    private void getCarsousel() {
        String  url = "https://service.example/api/v1/auth/getCarousel";
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AbToastUtil.showToast(getActivity(), "网络错误！");
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            // There is no contains("body") check here; a missing key yields the
                            // default "" and takes the no-carousel branch.
                            String body = JSONUtil.getString(response, "body", "");
                            if (body != null && !body.equals("") && !body.equals("[]")) {
                                Gson gson = new Gson();
                                carousel = gson.fromJson(body, new TypeToken<List<Carousel>>() {
                                }.getType());
                                // A fresh adapter is set on each successful response. The page
                                // indicator dots use colorRed and white.
                                mRollViewPager.setAdapter(new NormalAdapter());
                                mRollViewPager.setHintView(new ColorPointHintView(getContext(), getResources().getColor(R.color.colorRed), Color.WHITE));
                            } else {
                                ToastUtils.show(getActivity(), "没有轮播图！");
                            }
                        } else {
                            ToastUtils.show(getActivity(), "服务器异常！");
                        }
                    }
                });
    }


    private void initView() {
        // Taken before any request, because the carousel adapter uses it to build image URLs.
        width =  getActivity().getWindowManager().getDefaultDisplay().getWidth()+"";
        // Must exist before any list request, since onBefore calls setMessage and show on it.
        progressDialog = new ProgressDialog(getContext());
        imageLoader=new ImageLoader(getActivity(),true);
        scrollView = ((PullToRefreshScrollView) view.findViewById(R.id.homefragment));
        // Only the pull-up gesture is enabled, but labels are still set for both ends.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只开启上拉刷新
        ILoadingLayout startLabels = scrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = scrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
        // Posted so the scroll runs after the first layout pass, which resets the scroll view to
        // its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        tvBottom = (TextView) view.findViewById(R.id.tv_bootom);
        listView = ((MyListView) view.findViewById(R.id.listview_recommend));
        mRollViewPager = (RollPagerView) view.findViewById(R.id.roll_view_pager);
        // Pages advance every 3000 ms, and each transition takes 500 ms.
        mRollViewPager.setPlayDelay(3000);//设置播放间隔
        mRollViewPager.setAnimationDurtion(500);
        ll_jingpin = (LinearLayout) view.findViewById(R.id.ll_jingpin);
        ll_mianfei = (LinearLayout) view.findViewById(R.id.ll_mianfei);
    }

    /**
     * POSTs to the courses endpoint. It handles codes, bodies and the dialog exactly as
     * loadMianfei does, but shows a different toast when there is no body.
     */
    private void loadListData() {
        String url = "https://service.example/api/v1/auth/courses";
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AbToastUtil.showToast(getActivity(), "网络错误");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            if (response.contains("body")) {
                                String body = JSONUtil.getString(response, "body", "");
                                // Treats "" and "[]" the same; either clears courses and shows an
                                // empty list.
                                if (body != null && !body.equals("") && !body.equals("[]")) {
                                    Gson gson = new Gson();
                                    courses = gson.fromJson(body, new TypeToken<List<LiveCourse>>() {
                                    }.getType());
                                    initAdapter();
                                } else {
                                    courses.clear();
                                    initAdapter();
                                }
                            } else {
                                // No body key: the toast is shown and the adapter is rebuilt from
                                // the current courses.
                                ToastUtils.show(getContext(), "暂无课程");
                                initAdapter();
                            }
                        } else if (code.equals("-1")) {
                            ToastUtils.show(getActivity(), "服务器异常！");
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        scrollView.onRefreshComplete();
                        progressDialog.cancel();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        progressDialog.setMessage("正在请求数据，请稍后...");
                        progressDialog.show();
                    }
                });
    }

    /**
     * Builds a new adapter over a snapshot of courses taken with addAll and sets it on listView;
     * each cell is bound in initListCell.
     */
    private void initAdapter() {
        adapter = new McxBaseAdapter<LiveCourse>(getActivity(), R.layout.course_listview_item) {

            @Override
            protected void initListCell(int position, View listCell, ViewGroup parent) {
                final LiveCourse couserData = getItem(position);
                TextView tvResume = (TextView) listCell.findViewById(R.id.tv_course_resume);
                tvResume.setText(couserData.getName());
                TextView tvCoursePrice = (TextView) listCell.findViewById(R.id.tv_course_price);
                // Adds two decimals only when the price has no dot: "99" shows as "99.00", while
                // "99.5" stays "99.5".
                if (couserData.getDiscountPrice().contains(".")) {
                    tvCoursePrice.setText(couserData.getDiscountPrice());
                } else {
                    tvCoursePrice.setText(couserData.getDiscountPrice() + ".00");
                }
                TextView tvCourseType = (TextView) listCell.findViewById(R.id.tv_course_type);

                // A memo of "0" or "1" picks one of two type labels; null or any other value
                // leaves the cell's text unchanged.
                if (couserData.getMemo() != null && couserData.getMemo().equals("0")) {
                    tvCourseType.setText("直播");
                } else if (couserData.getMemo() != null && couserData.getMemo().equals("1")) {
                    tvCourseType.setText("视频");
                }
                SimpleDraweeView image = (SimpleDraweeView) listCell.findViewById(R.id.iv_course_image);
                // A null image shows the kong_bg background instead of loading a URI.
                if(couserData.getImage()!=null){
                    image.setImageURI(Uri.parse(couserData.getImage()));
                }else{
                    image.setBackgroundResource(R.mipmap.kong_bg);
                }

                LinearLayout ll_course_item = (LinearLayout) listCell.findViewById(R.id.ll_course_item);
                ll_course_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // courseType is read when the item is tapped, not when the cell is bound.
                       // The first tab opens CourseDetialActivity with the course under "message";
                       // the second opens OnlineCourseActivity with it under "coursesChapter".
                       if(courseType==JINGPIN_COURSE){
                           Intent intent = new Intent(getActivity(), CourseDetialActivity.class);
                           Bundle bundle = new Bundle();
                           bundle.putSerializable("message", couserData);
                           intent.putExtras(bundle);
                           startActivity(intent);
                       }else if(courseType==MIANFEI_COURSE){
                           Intent intent = new Intent(getActivity(), OnlineCourseActivity.class);
                           Bundle bundle = new Bundle();
                           bundle.putSerializable("coursesChapter", couserData);
                           intent.putExtras(bundle);
                           startActivity(intent);
                       }
                    }
                });
            }

        };
        // The cell at each position shows the course at the same index.
        adapter.addAll(courses);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * One page per carousel entry. Each page is an ImageView that fills the pager and opens that
     * entry's detail screen when tapped.
     */
    private class NormalAdapter extends StaticPagerAdapter {
        @Override
        public View getView(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());
            // The URL is built by IfHttpToStart.initUr from the entry's image, the screen-width
            // string and "600", then loaded by the shared imageLoader.
            imageLoader.DisplayImage(IfHttpToStart.initUr(carousel.get(position).getImage(), width, "600"), view);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // position is final so the click handler can look up the same entry later.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CarouselDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("carousel", carousel.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return view;
        }


        @Override
        public int getCount() {
            // Safe from null only because this adapter is created after carousel has been set.
            return carousel.size();
        }
    }
}
