/*
 * Builds a two-page ViewPager inside a given view for adding a device: page 0 is an
 * AddDeviceFragment made from the listener hub and activity, page 1 a QuickConfigFragment. The sn
 * and ip buttons jump to those pages, and a page-change listener swaps their backgrounds so the
 * current page's button looks selected. The constructor passes the view to
 * BaseActivity.translateViews before initView runs, and initView needs the layout to contain
 * vp_add_device, sn_btn and ip_btn.
 */
package com.lib.bean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mobile.myeye.fragment.QuickConfigFragment;
import com.taba.cctvpro.R;

import app.dialog.ListenerHub;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;

public class AddDeviceLayout implements View.OnClickListener {
    public FragmentActivity mActivity;
    private ListenerHub mNewDeviceList ;
    private com.mobile.myeye.fragment.AddDeviceFragment addSnDeviceFragment;
    public ArrayList<Fragment> mFragments;
    public View mView;
    public FragmentManager mFragmentManager;

    public ViewPager mViewPager;
    private Button snBtn, ipBtn;

    public AddDeviceLayout(ListenerHub mNewDeviceList, ViewGroup v, FragmentActivity mActivity) {
        mView = v;
        this.mNewDeviceList = mNewDeviceList;
        this.mActivity = mActivity;
        mFragments = new ArrayList<>();
        BaseActivity.translateViews(mView);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) mView.findViewById(R.id.vp_add_device);

        // The activity's support fragment manager backs the pager adapter, so the pages live under
        // that activity.
        mFragmentManager = mActivity.getSupportFragmentManager();

        snBtn = (Button) mView.findViewById(R.id.sn_btn);
        snBtn.setOnClickListener(this);

        ipBtn = (Button) mView.findViewById(R.id.ip_btn);
        ipBtn.setOnClickListener(this);


        // Kept in a field so getAddDeviceFragment returns the same instance the pager shows as
        // page 0.
        addSnDeviceFragment = new com.mobile.myeye.fragment.AddDeviceFragment( mNewDeviceList, mActivity);
        mFragments.add(addSnDeviceFragment);

        QuickConfigFragment devPlChFragment = new QuickConfigFragment();
        mFragments.add(devPlChFragment);


        // The adapter keeps a reference to mFragments rather than a copy, so the list order fixes
        // the page positions.
        mAdapter = new PageAdapter(mFragmentManager, mFragments);

        mViewPager.setAdapter(mAdapter);

        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Runs for swipes and for button clicks alike. Any position other than 0, here only 1,
            // marks ip as selected. Moving to page 1 sets sn unselected and ip selected.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ipBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
                        snBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_selected));
                        break;
                    default:
                        snBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
                        ipBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_selected));
                        break;
                }
            }
        });

    }


    public com.mobile.myeye.fragment.AddDeviceFragment getAddDeviceFragment() {
        return addSnDeviceFragment;
    }

    public PageAdapter mAdapter;

    /**
     * Serves pages straight from the shared list. The pager may drop and rebuild a page's state,
     * but getItem always hands back the stored instance.
     */
    public static class PageAdapter extends FragmentStatePagerAdapter {

        public List<Fragment> fragments;


        public PageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


    }

    /**
     * Button ids map to page indexes 0 and 1. A click from any other view changes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sn_btn:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.ip_btn:
                mViewPager.setCurrentItem(1);
                break;
        }
    }
}
