/*
 * Inflates the student page, wires each menu row to start its own activity, and refreshes the
 * name, phone and picture from the "userInfo" preferences whenever the fragment resumes. The view
 * field is set in onCreateView and then read by open and onResume, so both rely on onCreateView
 * having run first.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.activity.AboutSoftActivity;
import com.talrilix.kuaikao.activity.CourseActivity;
import com.talrilix.kuaikao.activity.CourseWareActivity;
import com.talrilix.kuaikao.activity.EditPasswordActivity;
import com.talrilix.kuaikao.activity.MyCoursesActivity;
import com.talrilix.kuaikao.utils.StringUtils;

/**
 * 学员: the logged-in student's name, phone and picture, and the rows that open the student's pages.
 */
public class PersonalFragment extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_fragment, container, false);
        // Each call binds one row id to one activity class; adding a page means adding a row to
        // the layout and a call here.
        open(R.id.tv_my_course, CourseActivity.class);
        open(R.id.tv_video_course, MyCoursesActivity.class);
        open(R.id.tv_course_ware, CourseWareActivity.class);
        open(R.id.tv_edit_password, EditPasswordActivity.class);
        open(R.id.tv_about_soft, AboutSoftActivity.class);
        return view;
    }

    /** The profile arrives after login, so it is read each time the page shows. */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.tv_personal_name)).setText(sp.getString("name", ""));
        ((TextView) view.findViewById(R.id.tv_personal_phone)).setText(sp.getString("phone", ""));
        // A blank image address leaves the picture the view already shows, so no empty address is
        // handed to the image view.
        String image = sp.getString("image", "");
        if (!StringUtils.isBlank(image)) {
            ((SimpleDraweeView) view.findViewById(R.id.iv_personal_image)).setImageURI(Uri.parse(image));
        }
    }

    private void open(int rowId, final Class<?> activity) {
        view.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is final so the listener can capture it, and getActivity() is read when
                // the row is clicked rather than when it is bound.
                startActivity(new Intent(getActivity(), activity));
            }
        });
    }
}
