package cn.drarara.city.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.drarara.city.client.activity.fragment.HomeFragment;
import cn.drarara.city.client.activity.fragment.MyFragment;
import cn.drarara.city.client.activity.fragment.NewsFragment;

/**
 * 主页的三个选项卡：首页、消息、我的。
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new NewsFragment();
            default:
                return new MyFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
