/*
 * Hosts the follow-up reminder screen: a two-page ViewPager with a sliding indicator under two
 * pairs of tabs. Swipes and taps on the two header layouts both end in onPageSelected. That calls
 * switchTab, which animates the indicator, recolors the tabs and records the page in mPreTab.
 * setCommunicationNum writes the counts from ApiCommunicationDb into the first two tabs, and
 * getCommunicationNum parses them back.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.CommunicationPagerAdapter;
import com.teldavel.smartpalm.model.ApiCommunicationDb;
import com.teldavel.smartpalm.utils.Utils;

/**
 * 跟进Activity
 */
public class CommunicationActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener{

    private ViewPager mViewPager;

    /**
     * Four tab text views in two pairs. Indices i and i+2 belong to the same page, and indices 0
     * and 1 show the counts.
     */
    private static final int[] TABS = new int[] {R.id.tab_no_communication_count,
            R.id.tab_less_communication_count,R.id.tab_no_communication_member, R.id.tab_less_communication_member};

    private SparseArray<TextView> mTabViews = new SparseArray<TextView>();

    /**
     * Page the indicator currently sits on. switchTab uses it as the start offset of the next
     * animation.
     */
    private int mPreTab = 0;
    /**
     * Half the screen width, one slot per page; a 1080 px screen gives 540 px per tab.
     */
    private int mTabWidth;
    private View mTabBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_remind);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.desc_todo_communication));

        findViewById(R.id.back).setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new CommunicationPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(this);

        findViewById(R.id.layout_no_communication_member).setOnClickListener(this);
        findViewById(R.id.layout_less_communication_member).setOnClickListener(this);

        for (int i = 0; i < TABS.length; i++) {
            TextView view = (TextView) findViewById(TABS[i]);
            mTabViews.put(i, view);
        }
        highLightTab(0);

        // 底部指示器
        mTabBottom = findViewById(R.id.tab_bottom);
        // 每个标签的宽度为屏幕宽度的一半
        mTabWidth = Utils.getScreenWidth(this) / 2;

        // 指示器宽度与标签宽度相等
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mTabWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        mTabBottom.setLayoutParams(params);
        setCommunicationNum();
    }

    /**
     * Visits only i = 0 and 1. When i is the selected page, tab i turns orange and tab i+2 turns
     * light blue; otherwise both are gray. For selectIdx 1, tabs 1 and 3 are highlighted and tabs
     * 0 and 2 are gray.
     */
    private void highLightTab(int selectIdx) {
        for (int i = 0; i < TABS.length && i < 2; i++) {
            TextView view = mTabViews.get(i);
            TextView view1 = mTabViews.get(i+2);

            int color = getResources().getColor(R.color.light_gray);
            int color1 = getResources().getColor(R.color.light_gray);
            if (i == selectIdx) {
                color = getResources().getColor(R.color.orange);
                color1 = getResources().getColor(R.color.light_blue);
            }
            view.setTextColor(color);
            view1.setTextColor(color1);
        }
    }

    public void switchTab(int toIdx) {
        // Offsets are page index times tab width, so with 540 px tabs a move from page 0 to 1
        // animates x from 0 to 540. fillAfter keeps the indicator at its end position, because the
        // animation does not move its layout.
        TranslateAnimation anim =
                new TranslateAnimation(mPreTab * mTabWidth, toIdx * mTabWidth, 0, 0);
        anim.setFillAfter(true);
        anim.setDuration(200);

        mTabBottom.startAnimation(anim);
        mPreTab = toIdx;
        highLightTab(toIdx);
    }

    public void setCommunicationNum(){
        ApiCommunicationDb communicationDb = new ApiCommunicationDb(this);
        // Counts for types 0 and 1 are read at creation and again when the table changes.
        mTabViews.get(0).setText("" + communicationDb.getCommunicationCount(0));
        mTabViews.get(1).setText("" + communicationDb.getCommunicationCount(1));
    }

    public int getCommunicationNum(int toIdx){
        // Integer.valueOf throws NumberFormatException if the tab text is not a number. An index
        // outside 0 to 3 gives a null view.
        return Integer.valueOf(mTabViews.get(toIdx).getText().toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_no_communication_member:
                // These taps only move the pager; the tab and indicator update follows through
                // onPageSelected.
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.layout_less_communication_member:
                mViewPager.setCurrentItem(1, true);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        switchTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
