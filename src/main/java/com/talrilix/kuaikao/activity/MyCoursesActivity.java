/*
 * Shows the signed-in user's video courses in a pull-to-refresh list. The list is fetched by a
 * JSON POST that sends the "id" and "token" stored in the "userInfo" preferences. onCreate must
 * call initView before initData, because loading uses progressDialog and scrollView, which
 * initView creates. Each response with code "0" replaces listData and builds a new adapter over
 * it. Pulling from the top reloads the same request. Tapping a course opens OnlineCourseActivity
 * with that course passed as a Serializable extra.
 */
package com.talrilix.kuaikao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.adapter.McxBaseAdapter;
import com.talrilix.kuaikao.model.LiveCourse;
import com.talrilix.kuaikao.utils.FSParameter;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.ToastUtils;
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

public class MyCoursesActivity extends Activity {

	private ImageView baseBack;
	private TextView baseTitle;
	private Resources resources;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	// 数据与适配器
	private List<LiveCourse> listData = new ArrayList<LiveCourse>();
	private McxBaseAdapter<LiveCourse> mcxBaseAdapter;

	// 控件
	private MyListView listView;
	private PullToRefreshScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		resources = getResources();
		setContentView(R.layout.activity_my_courses);
		// Stores the id and token that every request reads. Missing keys send empty strings.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		initView();
		initData();
	}

	private void initData() {
		loadlistData();
		// Both directions format the current time as the "last updated" label and repeat the full
		// load; no paging state is kept.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				String label = DateUtils.formatDateTime(MyCoursesActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadlistData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				String label = DateUtils.formatDateTime(MyCoursesActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadlistData();
				// Called right after starting the asynchronous request. onAfter ends the refresh
				// again once the response arrives.
				scrollView.onRefreshComplete();
			}
		});
	}

	private void loadlistData() {
		String url = "https://courses.example/api/v1/auth/myVideoCourses";

		FSParameter fsParameter = new FSParameter();
		fsParameter.putParameter("id", sp.getString("id", ""));
		// 提交请求获取我的课程
		OkHttpUtils.postString().mediaType(fsParameter.getMediaType())
				.content(fsParameter.getParametersJsonString()).url(
				url).addHeader("token", sp.getString("token", "")).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {

						AbToastUtil.showToast(MyCoursesActivity.this, "网络错误！");
						// onAfter also cancels the dialog, so cancelling it again here is
						// harmless.
						progressDialog.cancel();
					}

					@Override
					public void onResponse(String response) {
						// A missing code yields "" and matches neither branch, so only onAfter's
						// cleanup runs.
						String code = JSONUtil.getString(response, "code", "");

						// Only code "0" with a body rebuilds the list; an empty body or "[]"
						// empties it.
						if (code.equals("0")) {

							// A plain substring test: a code-0 response with no "body" text leaves
							// the current list and adapter untouched.
							if (response.contains("body")) {
								String body = JSONUtil.getString(response,
										"body", "");
								if (body != null && !body.equals("") && !body.equals("[]")) {
									Gson gson = new Gson();
									// Replaces listData with a new list from Gson instead of
									// filling the old one. The next clear() therefore acts on this
									// list.
									listData = gson.fromJson(body,
											new TypeToken<List<LiveCourse>>() {
											}.getType());
									initAdapter();
								} else {
									listData.clear();
									initAdapter();
								}
							}
						} else if (code.equals("-1")) {
							ToastUtils.show(MyCoursesActivity.this, "服务器异常！");
							progressDialog.cancel();
						}
					}

					@Override
					public void onAfter() {
						super.onAfter();
						scrollView.onRefreshComplete();
						// Runs after success or error, so the spinner and refresh indicator are
						// always dismissed.
						progressDialog.cancel();
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						// Shown before every request, including pull-to-refresh, so a refresh
						// shows both the dialog and the pull indicator.
						progressDialog.setMessage("正在请求数据，请稍后....");
						progressDialog.show();
					}
				});
	}

	private void initAdapter() {

		// A new adapter is built on every load, so nothing from earlier responses is kept; the
		// list shows exactly listData.
		mcxBaseAdapter = new McxBaseAdapter<LiveCourse>(this,R.layout.myonlinefragment_item) {
			@Override
			protected void initListCell(int position, View listCell, ViewGroup parent)
			{

				// final so the click listener below can capture this row's course.
				final LiveCourse coursesChapter = getItem(position);
				final SimpleDraweeView image = (SimpleDraweeView) listCell.findViewById(R.id.img_course);
				final TextView tv_course_name = (TextView) listCell.findViewById(R.id.tv_course_name);
				final TextView tv_course_resume = (TextView) listCell.findViewById(R.id.tv_course_resume);
				final TextView tv_course_price = (TextView) listCell.findViewById(R.id.tv_course_price);
				final LinearLayout ll_course_item = (LinearLayout) listCell.findViewById(R.id.ll_myonlinefragemnt_item);

				tv_course_name.setText(coursesChapter.getName());
				tv_course_resume.setText(coursesChapter.getResume());
				// Shows the discounted price string as returned, without formatting.
				tv_course_price.setText(coursesChapter.getDiscountPrice());


				// Loads the cover image from the course's image URL into the Fresco view.
				image.setImageURI(Uri.parse(coursesChapter.getImage()));

				//课程信息的点击事件
				ll_course_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyCoursesActivity.this,
								OnlineCourseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("coursesChapter",
								coursesChapter);
						intent.putExtras(bundle);
						MyCoursesActivity.this.startActivity(intent);
					}
				});
			}
		};

		mcxBaseAdapter.notifyDataSetChanged();
		// Copies the current listData into the fresh adapter before it is attached.
		mcxBaseAdapter.addAll(listData);
		listView.setAdapter(mcxBaseAdapter);
	}

	private void initView() {
		baseBack = (ImageView) findViewById(R.id.iv_back);
		baseTitle = (TextView) findViewById(R.id.tv_title);
		baseBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		baseTitle.setText("我的课程");
		// Must exist before loadlistData runs, because onBefore shows it and both onError and
		// onAfter cancel it.
		progressDialog = new ProgressDialog(this);

		listView = (MyListView) findViewById(R.id.lv_myOnline_fragment);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView_myOnline_fragment);
		// Only pull-down from the top is enabled, so the bottom labels set below are configured
		// but the top ones are what the user sees.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout startLabels = scrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");
		startLabels.setRefreshingLabel("正在玩命加载中...");
		startLabels.setReleaseLabel("放开以刷新");
		ILoadingLayout endLayout = scrollView.getLoadingLayoutProxy(false, true);
		endLayout.setPullLabel("正在上拉加载...");
		endLayout.setRefreshingLabel("正在玩命加载中...");
		endLayout.setReleaseLabel("放开以加载");

		// Posted so it runs after layout. This keeps the screen at the top when the inner list's
		// height would otherwise make the scroll view start further down.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}
}
