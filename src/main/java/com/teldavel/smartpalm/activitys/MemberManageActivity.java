/*
 * Shows a two-page member list with a tab header: a ViewPager of member fragments, two clickable
 * tabs that each hold a count and a label, and a sliding indicator that is half the screen wide.
 * Every page change, whether from a swipe or a tab click, arrives at onPageSelected, which moves
 * the indicator and recolours the tabs; mPreTab remembers where the indicator last stopped. The
 * counts come from a grouped contact query. They are refreshed whenever the contact content URI
 * changes, through a ContentObserver that posts to mHandler so the query runs in handleMessage.
 * The observer is registered in onCreate and unregistered in onDestroy.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.MyMembersPagerAdapter;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.Utils;

public class MemberManageActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	/**
	 * Indices 0 and 1 are the count views of the two tabs, and 2 and 3 are their labels;
	 * highLightTab pairs index i with i+2, and formatContactNum writes only indices 0 and 1.
	 */
	private static final int[] TABS = new int[] { R.id.tab_senior_member_count, R.id.tab_potential_member_count, 
		R.id.tab_senior_member, R.id.tab_potential_member };
	public static final int MSG_UPDATE_CONTACT_NUMBER = 0x01;
	private View mViewSeniorMember, mViewPotentialMember;
	private ViewPager mViewPager;
	private View mTabBottom;
	private int mTabWidth;
	private SparseArray<TextView> mTabViews = new SparseArray<TextView>();
	
	// 当前选中的Tab
	private int mPreTab = 0;
	
	/**
	 * Built on the main thread together with the activity, so the messages it handles, and the
	 * count refresh they trigger, run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_CONTACT_NUMBER:
				// 更新联系人会员数量
				formatContactNum();
				break;
			}
		}
	};
	
	/**
	 * Passing mHandler makes onChange arrive on that handler's thread; it only posts
	 * MSG_UPDATE_CONTACT_NUMBER, so the refresh logic stays in handleMessage.
	 */
	private ContentObserver mContactObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_UPDATE_CONTACT_NUMBER);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manage);
		
		// 初始化控件
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.menu_member_manage));
		
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		ImageView search = (ImageView)findViewById(R.id.search);
		search.setOnClickListener(this);
		ImageView add = (ImageView)findViewById(R.id.add);
		add.setOnClickListener(this);

		// 初始化viewpager
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyMembersPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		
		// 初始化Tab
		mViewSeniorMember = findViewById(R.id.layout_tab_senior_member);
		mViewPotentialMember = findViewById(R.id.layout_tab_potential_member);
		mViewSeniorMember.setOnClickListener(this);
		mViewPotentialMember.setOnClickListener(this);
		
		//初始化所有Tab中的数字和文本
		for (int i = 0; i < TABS.length; i++) {
			TextView view = (TextView)findViewById(TABS[i]);
			mTabViews.put(i, view);
		}
		// Must run after mTabViews is filled, because highLightTab reads all four entries.
		highLightTab(0);

		// 初始化TabBottom，并根据屏幕宽度来设置其宽度
		mTabBottom = findViewById(R.id.tab_bottom);
		// Two tabs share the width, so on a 1080-pixel screen the indicator is 540 wide and
		// switchTab slides it 540 per page.
		mTabWidth = Utils.getScreenWidth(this) / 2;
		mTabBottom.setLayoutParams(new FrameLayout.LayoutParams(mTabWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// 注册通讯录观察者
		getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, 
				true, mContactObserver);
		// Fills the counts once at start; later refreshes come only through the observer
		// registered above, with notifyForDescendants set so changes under child URIs also trigger
		// it.
		formatContactNum();
	}
	
	/** 格式化显示联系人数量 */
	private void formatContactNum() {
		// Reads rows of (level, count): level 0 sets the potential count, levels 1 and 2 are added
		// together, and other levels are ignored. For rows (0,5), (1,3), (2,4) the first tab shows
		// 7 and the second shows 5.
		ApiContactDb contactDb = new ApiContactDb(this);
		Cursor cursor = contactDb.getContactNumGroupByLevel();
		// 保存普通会员和潜在会员的数量
		int myMember = 0;
		int potential = 0;
		
		while (cursor.moveToNext()) {
			int level = cursor.getInt(0);
			int count = cursor.getInt(1);
			switch (level) {
			case 0:
				// 潜在会员
				potential = count;
				break;
			case 1:
				// 普通会员
				myMember += count;
				break;
			case 2:
				myMember += count;
				break;
			}
		}
		mTabViews.get(0).setText(myMember + "");
		mTabViews.get(1).setText(potential + "");
		cursor.close();
	}
	
	/** 得到指定Tab中联系人数量 */
	public int getContactNum(int tabIndex) {
		// Parses the text last written by formatContactNum, so only indices 0 and 1 hold numbers,
		// and the value is the count as of the last refresh.
		return Integer.valueOf(mTabViews.get(tabIndex).getText().toString());
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.layout_tab_senior_member:
			// Only moves the pager; the indicator and colours change when the pager reports the
			// new page through onPageSelected.
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.layout_tab_potential_member:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.search:
			intent = new Intent(this, SearchContactActivity.class);
			startActivity(intent);
			break;
		case R.id.add:
			Intent intentAdd = new Intent(this, AddMemberActivity.class);
			startActivity(intentAdd);
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		switchTab(position);
	}

	/** 切换当前选中的消息对应的Tab */
	public void switchTab(int position) {
		// Slides from the previous tab's offset to the new one, for example from 0 to mTabWidth
		// when moving to page 1; fillAfter keeps the indicator where the animation ends, and
		// mPreTab must be updated so the next slide starts from there.
		TranslateAnimation anim = new TranslateAnimation(mPreTab*mTabWidth,
				mTabWidth*position, 0, 0);
		anim.setFillAfter(true);
		anim.setDuration(200);
		mTabBottom.startAnimation(anim);
		mPreTab = position;
		highLightTab(position);
	}
	
	/** 高亮选中消息对应的Tab */
	private void highLightTab(int position) {
		// Covers the two tabs only: the selected tab gets an orange count and a light blue label,
		// and the other tab stays light gray.
		for (int i = 0; i < TABS.length && i < 2; i++) {
			TextView view = mTabViews.get(i);
			TextView view1 = mTabViews.get(i+2);
			int color = getResources().getColor(R.color.light_gray);
			int color1 = getResources().getColor(R.color.light_gray);
			if (i == position) {
				color = getResources().getColor(R.color.orange);
				color1 = getResources().getColor(R.color.light_blue);
			}
			view.setTextColor(color);
			view1.setTextColor(color1);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering matches the registration in onCreate, so the resolver stops calling an
		// observer tied to a finished activity.
		super.onDestroy();
		// 注销通讯录观察者
		getContentResolver().unregisterContentObserver(mContactObserver);
	}
}
