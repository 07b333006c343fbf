/*
 * Settings screen for choosing when device updates are downloaded: never, only on Wi-Fi, or
 * automatically. onCreateView inflates the layout and initViews builds one row per DownloadPolicy,
 * drawing in red the row that matches the stored "auto_dl_upgrade_type" int, which defaults to 1
 * (Wi-Fi). Tapping a row writes that policy's value to PreferenceStore and removes the fragment,
 * and the back button removes it without writing. It extends the platform android.app.Fragment
 * instead of BaseFragment.
 */
package com.mobile.myeye.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;

import app.util.PreferenceStore;

public class DevUpdateTypeFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public ImageView backButton;
    public TextView titleView;
    public LinearLayout settingsContainer;

    /**
     * Stored as 0, 1 and 2 in the order declared here; onClick writes those numbers explicitly
     * instead of taking them from ordinal().
     */
    public enum DownloadPolicy {
        //从不下载
        NEVER_DOWNLOAD,
        //仅在wifi网络下下载
        WIFI_DOWNLOAD,
        //自动下载
        AUTO_DOWNLOAD
    }

    public static DevUpdateTypeFragment newInstance() {
        return new DevUpdateTypeFragment();
    }

    /**
     * Inflates one row and tags it with its policy so onClick can tell rows apart; isSelect
     * colours the title red and otherwise black. Only enabled rows get the press highlight, but
     * every row gets the click listener.
     */
    public final View addSettingItem(DownloadPolicy policy, CharSequence title, boolean enabled, View valueView, boolean isSelect) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_setting, settingsContainer, false);
        TextView txtTitle = (TextView) root.findViewById(R.id.tv_setting_title);
        FrameLayout layoutValue = (FrameLayout) root.findViewById(R.id.fl_setting_val);
        txtTitle.setText(title);

        if (isSelect) {
            txtTitle.setTextColor(getActivity().getResources().getColor(R.color.red));
        } else {
            txtTitle.setTextColor(getActivity().getResources().getColor(R.color.black));
        }

        if (valueView != null) {
            layoutValue.addView(valueView);
        }
        root.setTag(policy);
        if (enabled) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundColor(getResources().getColor(android.R.color.white));
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the touch unconsumed, so the click listener still
                    // fires after the highlight.
                    return false;
                }
            });
        }
        root.setOnClickListener(this);

        // A divider goes before every row but the first, so three rows give two dividers.
        if (settingsContainer.getChildCount() > 0) {
            settingsContainer.addView(createDivider());
        }

        settingsContainer.addView(root);
        return root;
    }

    public final View createDivider() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.line, settingsContainer, false);
    }

    public final void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.img_back);
        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        settingsContainer = (LinearLayout) rootView.findViewById(R.id.ll_settings);
        titleView.setText(FunSDK.TS("Device_Update_Type"));
        backButton.setOnClickListener(this);
        // Each row reads the preference on its own; with nothing stored the default 1 highlights
        // only the Wi-Fi row.
        addSettingItem(
                DownloadPolicy.NEVER_DOWNLOAD,
                FunSDK.TS("Device_Update_Never"),
                true, null, PreferenceStore.getInstance(getActivity()).getInt("auto_dl_upgrade_type", 1) == 0);
        addSettingItem(
                DownloadPolicy.WIFI_DOWNLOAD,
                FunSDK.TS("Device_Update_Wifi"),
                true, null, PreferenceStore.getInstance(getActivity()).getInt("auto_dl_upgrade_type", 1) == 1);
        addSettingItem(
                DownloadPolicy.AUTO_DOWNLOAD,
                FunSDK.TS("Device_Update_Auto"),
                true, null, PreferenceStore.getInstance(getActivity()).getInt("auto_dl_upgrade_type", 1) == 2);
    }

    @Override
    public void onClick(View v) {

        // The back button shares this listener, so it is checked before any tag is read.
        if (v.getId() == R.id.img_back) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        // Only rows created by addSettingItem carry a DownloadPolicy tag; any other clicked view
        // is ignored.
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }

        if (!(tag instanceof DownloadPolicy)) {
            return;
        }
        DownloadPolicy policy = (DownloadPolicy) tag;
        // The screen is removed right after each write, so the red highlight is never redrawn
        // here; it is rebuilt from the stored value the next time the screen opens.
        switch (policy) {
            case NEVER_DOWNLOAD:
                PreferenceStore.getInstance(getActivity()).putInt("auto_dl_upgrade_type", 0);
                getFragmentManager().beginTransaction().remove(this).commit();
                break;
            case WIFI_DOWNLOAD:
                PreferenceStore.getInstance(getActivity()).putInt("auto_dl_upgrade_type", 1);
                getFragmentManager().beginTransaction().remove(this).commit();
                break;
            case AUTO_DOWNLOAD:
                PreferenceStore.getInstance(getActivity()).putInt("auto_dl_upgrade_type", 2);
                getFragmentManager().beginTransaction().remove(this).commit();
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which looks up every view through it.
        rootView = inflater.inflate(R.layout.activity_general_setting, container, false);
        initViews();
        return rootView;
    }

}
