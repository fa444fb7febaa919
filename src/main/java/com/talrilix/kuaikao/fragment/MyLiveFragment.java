/*
 * Lists the logged-in student's courses. onCreateView finds the list view and starts a request
 * that posts the stored user id with the stored token header. The answer's "body" array is parsed
 * into LiveCourse objects with Gson, and a fresh McxBaseAdapter is installed over them.
 * getCoursesUrl and openCourse are the hooks a subclass overrides to list another kind of course
 * and open another screen. The request is asynchronous, so the list stays empty until the answer
 * arrives.
 */
package com.talrilix.kuaikao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.activity.LiveCourseActivity;
import com.talrilix.kuaikao.adapter.McxBaseAdapter;
import com.talrilix.kuaikao.model.LiveCourse;
import com.talrilix.kuaikao.utils.FSParameter;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * The student's live courses; a row opens the course. MyOnlineFragment lists the video courses
 * the same way.
 */
public class MyLiveFragment extends Fragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_course, container, false);
        listView = (ListView) view.findViewById(R.id.lv_my_course);
        // listView is already set at this point, which showCourses needs when the answer comes
        // back.
        loadCourses();
        return view;
    }

    protected String getCoursesUrl() {
        return "https://api.example/api/v1/auth/myLiveCourses";
    }

    protected void openCourse(LiveCourse course) {
        Intent intent = new Intent(getActivity(), LiveCourseActivity.class);
        // LiveCourse is Serializable, so the whole course travels as one extra under "couserData".
        intent.putExtra("couserData", course);
        startActivity(intent);
    }

    private void loadCourses() {
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        FSParameter fsParameter = new FSParameter();
        // If the "userInfo" preferences have no id or token, empty strings are sent rather than
        // leaving the values out.
        fsParameter.putParameter("id", sp.getString("id", ""));
        OkHttpUtils.postString()
                .url(getCoursesUrl())
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .addHeader("token", sp.getString("token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure only a toast is shown, and the list stays empty.
                        AbToastUtil.showToast(getActivity(), "网络错误！");
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response, "code", "");
                        if (code.equals("0")) {
                            // A missing "body" defaults to "[]", which gives an empty list. The
                            // anonymous TypeToken subclass keeps the generic List<LiveCourse>
                            // type, which a plain class literal would lose to erasure.
                            List<LiveCourse> courses = new Gson().fromJson(JSONUtil.getString(response, "body", "[]"),
                                    new TypeToken<List<LiveCourse>>() {
                                    }.getType());
                            showCourses(courses);
                        } else {
                            ToastUtils.show(getActivity(), "服务器异常！");
                        }
                    }
                });
    }

    private void showCourses(List<LiveCourse> courses) {
        // A new adapter is built on every load, so a second load replaces the list instead of
        // adding to it.
        McxBaseAdapter<LiveCourse> adapter = new McxBaseAdapter<LiveCourse>(getActivity(), R.layout.myonlinefragment_item) {
            @Override
            protected void initListCell(int position, View listCell, ViewGroup parent) {
                final LiveCourse course = getItem(position);
                ((TextView) listCell.findViewById(R.id.tv_course_name)).setText(course.getName());
                ((TextView) listCell.findViewById(R.id.tv_course_resume)).setText(course.getResume());
                ((TextView) listCell.findViewById(R.id.tv_course_price)).setText(course.getDiscountPrice());
                ((SimpleDraweeView) listCell.findViewById(R.id.img_course)).setImageURI(Uri.parse(course.getImage()));
                // The listener is set again on every bind, replacing the one from the row's
                // previous item, so a recycled row opens its current course.
                listCell.findViewById(R.id.ll_myonlinefragemnt_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCourse(course);
                    }
                });
            }
        };
        adapter.addAll(courses);
        listView.setAdapter(adapter);
    }
}
