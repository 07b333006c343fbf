/*
 * Add-device screen with two tabs over a ViewPager: page 0 adds a device by serial number through
 * AddDeviceFragment, and page 1 holds QuickConfigFragment. Clicking a tab moves the pager, and the
 * page listener updates the tab checks, so both stay in step however the page changes. initData
 * binds the views before building the fragments, because initFragments uses viewPager.
 */
package com.mobile.myeye.device.adddevice.view;

import android.os.Bundle;
import android.os.Message;
import android.widget.CheckedTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lib.MsgContent;
import com.taba.cctvpro.R;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 添加设备
 */
public class AddDeviceActivity extends BaseActivity {
    public CheckedTextView snAddTab;
    public CheckedTextView wifiConfigTab;
    public ViewPager viewPager;
    /**
     * List order sets the page positions: 0 is AddDeviceFragment and 1 is QuickConfigFragment.
     */
    public List<Fragment> fragments;
    public QuickConfigFragment quickConfigFragment;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_add_dev_title_back:
                finish();
                break;
            // Checks this tab, unchecks the other and moves to page 0; the listener then sets the
            // same checks again.
            case R.id.ctv_sn_add:
                snAddTab.setChecked(true);
                wifiConfigTab.setChecked(false);
                viewPager.setCurrentItem(0);
                break;
            case R.id.ctv_wifi_config:
                snAddTab.setChecked(false);
                wifiConfigTab.setChecked(true);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    public final void initFragments() {
        fragments = new ArrayList<>();
        FragmentManager fm = getSupportFragmentManager();
        AddDeviceFragment addDeviceFragment = new AddDeviceFragment();
        quickConfigFragment = new QuickConfigFragment();
        Bundle bundle = new Bundle();
        // Copies the launch extras to the serial-add fragment. Missing string extras arrive as
        // null, and isMD5Pwd defaults to false.
        bundle.putString("devSn", getIntent().getStringExtra("devSn"));
        bundle.putString("user", getIntent().getStringExtra("user"));
        bundle.putString("devPassword", getIntent().getStringExtra("devPassword"));
        bundle.putBoolean("isMD5Pwd", getIntent().getBooleanExtra("isMD5Pwd", false));
        addDeviceFragment.setArguments(bundle);
        fragments.add(addDeviceFragment);
        fragments.add(quickConfigFragment);

        // Hands back the prebuilt fragment instances by position, so the page count always equals
        // the size of fragments, which is two.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        // The listener is attached before the adapter and the first page are set.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                      int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 change the tab checks; any other position leaves them as they
            // are.
            if (position == 0) {
                snAddTab.setChecked(true);
                wifiConfigTab.setChecked(false);
            } else if (position == 1) {
                snAddTab.setChecked(false);
                wifiConfigTab.setChecked(true);
            }
        }
    };

    public final void initViews() {
        snAddTab = (CheckedTextView) findViewById(R.id.ctv_sn_add);
        wifiConfigTab = (CheckedTextView) findViewById(R.id.ctv_wifi_config);
        viewPager = (ViewPager) findViewById(R.id.vp_add_device);
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_add_device);
        // Views must be bound first, since initFragments dereferences viewPager.
        initViews();
        initFragments();
    }
}
