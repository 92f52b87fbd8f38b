/*
 * Shows a member's call and message interaction counts on two swipeable pages under a tab header.
 * Ten tab text views are looked up from TABS into mTabViews by index. Indexes 0–3 are labels, 4–7
 * are counts split by period that are not filtered by number, and 8–9 are counts for one number.
 * The single_interact extra decides which count set is shown and filled from the call log and
 * message databases. Swipes and tab taps both reach switchTab through onPageSelected, which slides
 * the underline and recolors the tabs.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.MemberInteractPagerAdapter;
import com.teldavel.smartpalm.model.ApiCallLogDb;
import com.teldavel.smartpalm.model.ApiMmsDb;
import com.teldavel.smartpalm.utils.Utils;

import java.util.Calendar;

/**
 * 互动记录模块
 */
public class MemberInteractActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private View mTabCallLogs;
    private View mTabMms;
    private ImageView mImgCallLogs;
    private ImageView mImgMms;
    private View mTabBottom;

    private View mViewMultiCallLogs;
    private View mViewMultiMms;
    private boolean singleInteract;
    private int mMemberId;
    private String mMemberName;
    private String mMemberNum;
    /**
     * Maps a TABS index to its text view.
     */
    private SparseArray<TextView> mTabViews = new SparseArray<TextView>();
    /**
     * Half the screen width: both the underline's width and the distance it slides per page.
     */
    private int mTabWidth;
    /**
     * Page the underline currently sits on; switchTab starts its next slide from here.
     */
    private int mPreTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_interact);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_member_interact);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MemberInteractPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(this);
        
        mTabCallLogs = findViewById(R.id.layout_tab_call_logs);
        mTabMms = findViewById(R.id.layout_tab_mms);
        mViewMultiCallLogs = findViewById(R.id.layout_multi_call_logs);
        mViewMultiMms = findViewById(R.id.layout_multi_mms);

        mTabCallLogs.setOnClickListener(this);
        mTabMms.setOnClickListener(this);

        mImgCallLogs = (ImageView) findViewById(R.id.iv_interact_phone);
        mImgMms = (ImageView) findViewById(R.id.iv_interact_mms);

        // Fills mTabViews before highLightTab below, which reads every index 0–9 from it.
        for(int i=0;i<TABS.length;i++) {
            TextView view = (TextView) findViewById(TABS[i]);
            mTabViews.put(i, view);
        }

        highLightTab(0);

        mTabBottom = findViewById(R.id.tab_bottom);
        // The underline spans one of two equal tabs; a height of -1 is MATCH_PARENT.
        mTabWidth = Utils.getScreenWidth(this) / 2;
        mTabBottom.setLayoutParams(new FrameLayout.LayoutParams(mTabWidth, -1));

        Intent mIntent = getIntent();
        // The key matches MemberDetailActivity.SINGLE_INTERACT; when it is absent, the multi-count
        // layout is shown.
        singleInteract = mIntent.getBooleanExtra("single_interact", false);
        mMemberId = mIntent.getIntExtra("bundle_contact_id", -1);
        mMemberName = mIntent.getStringExtra("bundle_contact_name");
        mMemberNum = mIntent.getStringExtra("bundle_contact_num");

        // Single mode hides both period blocks and shows only views 8 and 9; the other mode does
        // the reverse.
        if (singleInteract) {
            mViewMultiCallLogs.setVisibility(View.GONE);
            mViewMultiMms.setVisibility(View.GONE);
            mTabViews.get(8).setVisibility(View.VISIBLE);
            mTabViews.get(9).setVisibility(View.VISIBLE);
            getSingleInteractCount();
        } else {
            mViewMultiCallLogs.setVisibility(View.VISIBLE);
            mViewMultiMms.setVisibility(View.VISIBLE);
            mTabViews.get(8).setVisibility(View.GONE);
            mTabViews.get(9).setVisibility(View.GONE);
            getMemberCount();
        }
    }

    /**
     * Counts call log entries and messages for mMemberNum under the current login and writes them
     * into views 8 and 9.
     */
    private void getSingleInteractCount() {
        ApiCallLogDb mApiCallLogDb = new ApiCallLogDb(this);
        ApiMmsDb mApiMmsDb = new ApiMmsDb(this);
        int callLogsCount = mApiCallLogDb.getCountByNumber(mMemberNum, getLoginId());
        int mmsCount = mApiMmsDb.getCountByNumber(mMemberNum, getLoginId());
        mTabViews.get(8).setText(callLogsCount+"");
        mTabViews.get(9).setText(mmsCount+"");
    }

    /**
     * Both cutoffs fall at midnight on a month's first day, in the device's time zone: the first
     * is the start of the current month, the second two months earlier. E.g. on 15 May they are 1
     * May 00:00 and 1 March 00:00. Counts for the first go to views 4 and 6, those for the second
     * to 5 and 7.
     */
    private void getMemberCount() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long mTimeBeforeOneMonth = c.getTimeInMillis();
        c.add(Calendar.MONTH, -2);
        long mTimeBeforeThreeMonth = c.getTimeInMillis();

        Log.d("MemberInteractActivity", "mTimeBeforeOneMonth = " + mTimeBeforeOneMonth);
        Log.d("MemberInteractActivity", "mTimeBeforeThreeMonth = " + mTimeBeforeThreeMonth);

        ApiCallLogDb mApiCallLogDb = new ApiCallLogDb(this);
        ApiMmsDb mApiMmsDb = new ApiMmsDb(this);

        int count1 = mApiCallLogDb.getLastCallCount(mTimeBeforeOneMonth, getLoginId());
        int count3 = mApiMmsDb.getLastMmsCount(mTimeBeforeOneMonth, getLoginId());

        mTabViews.get(4).setText(count1+"");
        mTabViews.get(6).setText(count3+"");

        int count2 = mApiCallLogDb.getLastCallCount(mTimeBeforeThreeMonth, getLoginId());
        int count4 = mApiMmsDb.getLastMmsCount(mTimeBeforeThreeMonth, getLoginId());

        mTabViews.get(5).setText(count2+"");
        mTabViews.get(7).setText(count4+"");
    }

    /**
     * Page 0 marks the call log side (selected icon, blue labels, orange counts) and greys the
     * message side; page 1 does the reverse. Any other value leaves colors unchanged.
     */
    private void highLightTab(int current) {
        int blue = getResources().getColor(R.color.light_blue);
        int orange = getResources().getColor(R.color.orange);
        int gray = getResources().getColor(R.color.light_gray);
        if (current == 0) {
            mImgCallLogs.setImageResource(R.drawable.ic_interact_phone_s);
            mImgMms.setImageResource(R.drawable.ic_interact_mms);

            mTabViews.get(0).setTextColor(blue);
            mTabViews.get(1).setTextColor(blue);
            mTabViews.get(2).setTextColor(gray);
            mTabViews.get(3).setTextColor(gray);
            mTabViews.get(4).setTextColor(orange);
            mTabViews.get(5).setTextColor(orange);
            mTabViews.get(6).setTextColor(gray);
            mTabViews.get(7).setTextColor(gray);
            mTabViews.get(8).setTextColor(orange);
            mTabViews.get(9).setTextColor(gray);
        } else if (current == 1) {
            mImgCallLogs.setImageResource(R.drawable.ic_interact_phone);
            mImgMms.setImageResource(R.drawable.ic_interact_mms_s);

            mTabViews.get(0).setTextColor(gray);
            mTabViews.get(1).setTextColor(gray);
            mTabViews.get(2).setTextColor(blue);
            mTabViews.get(3).setTextColor(blue);
            mTabViews.get(4).setTextColor(gray);
            mTabViews.get(5).setTextColor(gray);
            mTabViews.get(6).setTextColor(orange);
            mTabViews.get(7).setTextColor(orange);
            mTabViews.get(8).setTextColor(gray);
            mTabViews.get(9).setTextColor(orange);
        }
    }

    /**
     * Tab taps only change the pager page; the highlighting and underline follow through
     * onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_tab_call_logs:
            mViewPager.setCurrentItem(0, true);
            break;
        case R.id.layout_tab_mms:
            mViewPager.setCurrentItem(1, true);
            break;
        case R.id.back:
            finish();
            break;
        }
    }

    /**
     * The order fixes the indexes used throughout: four labels, then the four period counts in the
     * same order, then the two single-member counts.
     */
    private static final int[] TABS = new int[] {
            R.id.tv_last_month_call_logs,
            R.id.tv_last_three_month_call_logs,
            R.id.tv_last_month_mms,
            R.id.tv_last_three_month_mms,
            R.id.tv_last_month_call_logs_count,
            R.id.tv_last_three_month_call_logs_count,
            R.id.tv_last_month_mms_count,
            R.id.tv_last_three_month_mms_count,
            R.id.tv_single_call_logs,
            R.id.tv_single_mms
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switchTab(position);
    }

    /**
     * Animates the underline from mPreTab * mTabWidth to position * mTabWidth over 200 ms; e.g.
     * with a 720 px screen, page 0 to 1 slides from 0 to 360 px. setFillAfter keeps it drawn at
     * the end point, because the view's layout position never moves.
     */
    public void switchTab(int position) {
        TranslateAnimation animation = new TranslateAnimation(mPreTab * mTabWidth, position * mTabWidth, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        mTabBottom.startAnimation(animation);
        mPreTab = position;
        highLightTab(position);
    }

    /**
     * Accessors for the values read from the launching intent in onCreate.
     */
    public boolean isSingleInteract() {
        return singleInteract;
    }

    public int getmMemberId() {
        return mMemberId;
    }

    public String getmMemberName() {
        return mMemberName;
    }

    public String getmMemberNum() {
        return mMemberNum;
    }

}
