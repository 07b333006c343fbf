/*
 * Base for the app's fragments: on attach it stores the activity, runs the subclass's onInitData
 * and records the screen size in pixels. onCreateView takes the layout from the subclass's
 * createContentView, then passes its layout root to BaseActivity.translateViews. Subclasses supply
 * their view by overriding createContentView.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.taba.cctvpro.R;

import app.base.BaseActivity;

import callback.FragmentCallback;

public abstract class BaseFragment extends Fragment implements FragmentCallback {
    public static final String TAG = BaseFragment.class.getName();
    public Activity hostActivity;
    public View rootView;
    public Activity attachedActivity;
    public int screenWidth;
    public int screenHeight;
    public int stateIndex = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
        hostActivity = activity;
        // onInitData runs before the display metrics are read, so screenWidth and screenHeight are
        // still 0 inside it on the first attach.
        onInitData();
        DisplayMetrics dm = new DisplayMetrics();
        attachedActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        ViewGroup layoutRoot = findLayoutRoot(rootView);
        BaseActivity.translateViews(layoutRoot);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return null;
    }

    /**
     * Prefers the view with id layoutRoot inside rootView; otherwise climbs from the host's
     * focused view to its topmost ViewGroup ancestor. If the focused view has no parent it is
     * returned itself, and with no focused view the result is null.
     */
    public ViewGroup findLayoutRoot(View rootView) {
        ViewGroup layoutRoot = rootView.findViewById(R.id.layoutRoot);
        if (layoutRoot == null) {
            View currentFocus = hostActivity.getCurrentFocus();
            if (currentFocus != null) {
                ViewParent parent = currentFocus.getParent();
                if (parent != null) {
                    layoutRoot = (ViewGroup) parent;
                    // Parents that are not ViewGroups are skipped, so the last ViewGroup met on
                    // the way up is returned.
                    while((parent = parent.getParent()) != null){
                        if(parent instanceof ViewGroup){
                            layoutRoot = (ViewGroup) parent;
                        }
                    }
                    return layoutRoot;
                }
                return (ViewGroup) currentFocus;
            }
        }

        return layoutRoot;
    }

    /**
     * True once the activity is destroyed (checked only from API 17, where isDestroyed exists) or
     * the fragment is detached.
     */
    public boolean isHostGone(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            if(getActivity()!=null&&getActivity().isDestroyed()){
                return true;
            }
        }

        if(this.isDetached()){
            return true;
        }

        return false;
    }

}
