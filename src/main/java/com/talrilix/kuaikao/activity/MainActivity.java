/*
 * Shows a two-tab main screen, starts a background check for app updates, and requires two back
 * presses to exit. onCreate builds the tabs first, then starts the update thread. That thread
 * creates the UpdateInfoService and sends a message to a handler bound to the main thread, which
 * then calls isNeedUpdate. The static isExit flag and a one-shot Timer together define the
 * two-second window for the second back press.
 */
package com.talrilix.kuaikao.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.application.FSApplication;
import com.talrilix.kuaikao.appupdate.UpdateInfoService;
import com.talrilix.kuaikao.fragment.HomeFragment;
import com.talrilix.kuaikao.fragment.PersonalFragment;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
	private Class fragmentArray[] = { HomeFragment.class,PersonalFragment.class};
	private int mImgViewArray[] = { R.drawable.tab_home_menu,R.drawable.tab_personal_menu};
	private String mTextviewArray[] = { "会考", "学员"};
	private LayoutInflater layoutInflater;
	private FragmentTabHost fragmentTabHost;
	private TextView tv_main_center;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	private static Boolean isExit = false;
    private TextView tab_tv;
	/**
	 * Set in onCreate, so code elsewhere can reach the running activity statically.
	 */
	public static MainActivity instance = null;
	private ProgressDialog progressDialog;
    private UpdateInfoService updateInfoService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		FSApplication.getInstance().addActivity(this); // 程序退出回收
		initView();
		checkUpdate();
	}

	private void checkLoginer() {
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; any message,
	 * whatever its what value, triggers the update check.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateInfoService.isNeedUpdate();
		}
	};

	/*
	 * 检查新版本
	 */
	private void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				// This background thread gets its own Looper so code run on it that needs one can
				// work. The looper is told to quit before Looper.loop(), which then handles what is
				// already queued and returns, so the thread ends after the check.
				Looper.prepare();
				try {
					// 检测更新
					updateInfoService = new UpdateInfoService(MainActivity.this);
					// Sent only after updateInfoService is assigned; if the constructor throws, no
					// message is sent and the check never runs.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 初始化组件
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		// 找到TabHost
		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		fragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.framecontent);

		// 得到fragment的个数
		int count = fragmentArray.length;

		tv_main_center = (TextView) findViewById(R.id.tv_main_center);
		// Each of the three arrays is indexed by i, so they must all be at least as long as
		// fragmentArray.
		for (int i = 0; i < count; i++) {
			
			TabHost.TabSpec tabspc = fragmentTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));

            // tab_tv points at the label of the view that getTabItemView just inflated for index
            // i, so this must follow the call on the line above. Index 0 shows "首页" even though
            // its tab tag stays "会考".
            tab_tv.setText(mTextviewArray[i]);
            if (i == 0) {
                tab_tv.setText("首页");
            } else if (i == 1) {
                tab_tv.setText("学员");
            }
			fragmentTabHost.addTab(tabspc, fragmentArray[i], null);
			// Children of the tab widget follow addTab order, so child i is the tab added just
			// above.
			fragmentTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_tab_background);
			fragmentTabHost.setCurrentTab(0);
		}
		fragmentTabHost
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					// tabId is the tag from mTextviewArray, not the label text. Selecting the
					// first tab puts "会考" in the centre title while the tab itself reads "首页".
					public void onTabChanged(String tabId) {
						tv_main_center.setText(tabId);
					}
				});
	}

	/**
	 * 生成标签项视图，并记住其中的文字控件
	 */
	private View getTabItemView(int index) {
		// Besides returning the view, this overwrites the tab_tv field that initView relies on.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		LinearLayout linearLayout =(LinearLayout) view.findViewById(R.id.tab_lin);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        tab_tv = (TextView) view.findViewById(R.id.tab_tv);
		imageView.setImageResource(mImgViewArray[index]);
        linearLayout.setBackgroundResource(R.color.tab_menu_bg);
		return view;
	}


	/**
	 * 设置退出提示
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByTwoClick();// 退出软件
		}
		// Returns false for every key without calling super, so the back key is handled only
		// through exitByTwoClick.
		return false;
	}

	/*
	 * 退出程序
	 */
	private void exitByTwoClick() {
		// First press: arm the flag and start a 2000 ms timer. A second press before the timer
		// fires finishes the activity. A press at, for example, 2.5 s finds the flag reset and
		// starts the cycle again.
		if (isExit == false) {
			final Timer tExit = new Timer();
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Stops the Timer's thread after this single run.
					tExit.cancel();
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			finish();
		}
	}
}
