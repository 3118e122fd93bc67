/*
 * Shows a two-tab pager of router devices and reloads both tabs when a refresh broadcast arrives.
 * onCreate sets the layout and title, then init registers the receiver once, builds the fragments
 * and binds them to the pager and the tab indicator. The receiver calls back into the same two
 * fragment instances that the pager shows. onDestroy unregisters the receiver only if init
 * registered it. refreshTabView lets a caller rename a tab by its position.
 */
package com.smart.gome.activity.lybgome.router;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.common.youku.FragmentAdapter;
import com.smart.gome.common.youku.IconTabPageIndicator;
import com.smart.gome.youku.bean.RouterDevice;
import com.smart.gome.youku.view.BaseYuFragment;

import java.util.ArrayList;
import java.util.List;

public class RouterManageActivity extends FragmentActivity implements
		RouterMangerFragment.OnItemSelectedListener {

	/**
	 * These two fields hold the same instances placed in the pager, so the receiver acts on the
	 * tabs the user sees.
	 */
	private RouterMangerFragment routerMangerFragment;
	private BlackListFragment blackListFragment;
	private IconTabPageIndicator mIndicator;
	private ViewPager mViewPager;
	List<BaseYuFragment> fragments;
	private boolean register;
	public ArrayList<RouterDevice> mRouterData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_fragment_activity);
		((TextView) findViewById(R.id.title_label))
				.setText(R.string.router_manager_name);
		init();
	}

	private void init() {
		// The flag keeps the receiver from being registered twice, and lets onDestroy unregister
		// only what was registered.
		if (!register) {
			register = true;
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.cn.luyoubao.refresh");
			registerReceiver(this.receiver, mFilter);
		}

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (IconTabPageIndicator) findViewById(R.id.indicator);
		// This call also assigns routerMangerFragment and blackListFragment, which the receiver
		// needs before any refresh broadcast is handled.
		fragments = initFragments();
		// The adapter gets the same list, so page positions follow the order set in initFragments.
		FragmentAdapter adapter = new FragmentAdapter(fragments,
				getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mIndicator.setViewPager(mViewPager);

		ImageButton backBtn = (ImageButton) findViewById(R.id.title_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Tab order is fixed: index 0 holds connected devices and index 1 the blocked list.
	 * refreshTabView indices follow this order.
	 */
	private List<BaseYuFragment> initFragments() {
		List<BaseYuFragment> fragments = new ArrayList<BaseYuFragment>();
		routerMangerFragment = new RouterMangerFragment();
		routerMangerFragment.setTitle("已连接设备");
		routerMangerFragment.setIconId(R.drawable.dev_manger_conn_icon);
		fragments.add(routerMangerFragment);
		blackListFragment = new BlackListFragment();
		blackListFragment.setTitle("禁止联网");
		blackListFragment.setIconId(R.drawable.dev_manger_black_icon);
		fragments.add(blackListFragment);

		return fragments;
	}

	/**
	 * index is the tab position built in initFragments.
	 */
	public void refreshTabView(int index, String title) {
		mIndicator.setTitle(index, title);
	}

	/**
	 * This receiver is created once with the activity. The instance registered in init is the one
	 * onDestroy passes to unregisterReceiver, which throws for a receiver that was never
	 * registered.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast moves to the first tab and reloads both tabs, not only the
			// visible one.
			if (intent.getAction().equals("com.cn.luyoubao.refresh")) {
				System.out.println("刷新数据广播");
				mIndicator.setCurrentItem(0);
				routerMangerFragment.refreshData();
				blackListFragment.getNetworkInfo();
			}
		}
	};

	@Override
	public void onArticleSelected(RouterDevice position) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (register) {
			unregisterReceiver(receiver);
		}
	}

}
