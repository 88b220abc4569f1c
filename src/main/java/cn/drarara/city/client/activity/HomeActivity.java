/*
 * Hosts the main pages in a ViewPager fed by HomePagerAdapter and keeps three bottom buttons in
 * step with it. A button click maps the clicked view to its index in mBottomButtons and loads that
 * page with animation. A swipe fires onPageSelected, which highlights the matching button. A back
 * press exits only when it comes within 2000 of the previous recorded press.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.adapter.HomePagerAdapter;
import cn.drarara.city.client.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序主页Activity
 */
public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /** 页面容器 **/
    private ViewPager mViewPager;
    /** 底部选项卡集合 **/
    private List<LinearLayout> mBottomButtons = new ArrayList<LinearLayout>();
	private HomePagerAdapter mPagerAdapter;
	private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isTemplate=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_home);
    }

    @Override
    protected void onDestroy() {
        // Fields are cleared before super.onDestroy. loadPage checks both for null, so a later
        // call does nothing.
        mViewPager = null;
        mPagerAdapter = null;
        super.onDestroy();
    }

    @Override
    protected void init() {
        // Buttons are added in page order, so the list index is the page number used by onClick
        // and resetBottom.
        mBottomButtons.add(0, (LinearLayout) findViewById(R.id.community_tab_home));
        mBottomButtons.add(1, (LinearLayout) findViewById(R.id.community_tab_dy));
        mBottomButtons.add(2, (LinearLayout) findViewById(R.id.community_tab_my));
        mViewPager = (ViewPager) findViewById(R.id.id_community);
        mPagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        for (LinearLayout ll : mBottomButtons) {
            ll.setOnClickListener(this);
        }
        loadPage(0);
    }

    

    /**
     * 根据页码加载指定的Fragment
     * 
     * @param page
     *            页码
     */
    private void loadPage(int page) {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            // Out-of-range pages are ignored. For a view not in the list, onClick gets -1 from
            // indexOf, and that value is dropped here.
            if (page >= 0 && page < mViewPager.getAdapter().getCount()) {
                mViewPager.setCurrentItem(page, true);
                resetBottom(page);
            }
        }
    }
   
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 重置底部导航条
     * 
     * @param page
     *            当前页
     */
    private void resetBottom(int page) {
        for (LinearLayout layout : mBottomButtons) {
            layout.setSelected(false);
        }
        // Clearing all buttons and then selecting one leaves a single selected button. page must
        // be below the list size of 3.
        mBottomButtons.get(page).setSelected(true);
    }

    

    /**
     * 设置当前页
     * 
     * @param page
     */
    private void setPage(int page) {
        if (mViewPager != null && mPagerAdapter != null &&  page >= 0 && page < mPagerAdapter.getCount()) mViewPager.setCurrentItem(page, false);
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // DO NOTHING
    }

    @Override
    public void onPageSelected(int position) {
        resetBottom(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // DO NOTHING
    }

    @Override
    public void onClick(View v) {
        int page = mBottomButtons.indexOf(v);
        loadPage(page);
    }

    @Override
    public void onBackPressed() {
  		// A press exits only when getNowTime is within 2000 of the last recorded press. Otherwise
  		// it records the time and shows the hint. E.g. presses at 10000 and 11500 exit, while
  		// presses at 10000 and 12500 record again.
  		if (AppContext.getInstance().getNowTime() - exitTime <= 2000) {
  			super.onBackPressed();
  		} else {
  			exitTime = AppContext.getInstance().getNowTime();
  			ToastUtils.showToast(this, "再按一次退出程序");
  		}
  	}
}
