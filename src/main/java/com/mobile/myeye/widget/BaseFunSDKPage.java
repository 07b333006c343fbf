/*
 * Abstract base for a device settings page driven by FunSDK results. init must run first: it
 * stores the context, creates the config holder and registers the page with FunSDK, keeping the
 * returned handle in sdkHandle. onActivityDestroyed later passes that handle to UnRegUser. Results
 * come back through OnFunSDKResult, where a negative arg1 counts as failure. Subclasses apply
 * picked values through applyOption and call saveConfig before sending settings.
 */
package com.mobile.myeye.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;

import callback.DeviceConfigCallback;
import page.PageCallback;
import listeners.TimeSelectListener;

public abstract class BaseFunSDKPage implements Application.ActivityLifecycleCallbacks,IFunSDKResult{
	public Context context;
	public View rootView;
	public PageCallback callback;
	public HandleConfigData config;
	public TimeSelectListener timeSelectListener;
	public int sdkHandle;
	public String text;
	public boolean active;
	public boolean ready = false;
	/** Device the page configures. */
	public String devId;
	/** The hosting screen: shows and dismisses the wait dialog for the page. */
	public DeviceConfigCallback listener;
	/** The hosting screen that shows the time picker; the picked time comes back through applyOption. */
	public DeviceConfigCallback timePicker;
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// A negative arg1 marks a failed request, and the page callback is told first. Message
		// codes 5129 and 5128 then each get their own localized toast, while other codes get none.
		// The method returns 0 whatever the outcome.
		if(msg.arg1 < 0){
			if(callback != null){
				callback.onError();
			}
			if(msg.what == 5129){
				Toast.makeText(context.getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
			}else if(msg.what == 5128){
				Toast.makeText(context.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
			}
		}
		return 0;
	}
	
	/**
	 * Fills the spinner with the given labels and stores the value array as its tag, so position i
	 * maps to values[i]. With null values the positions themselves are stored; for example, three
	 * items tag {0, 1, 2}. Needs rootView set and items non-null, and always returns 0.
	 */
	public int bindSpinner(int id,String[] items,int[] values){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spMotionDectect = (Spinner)rootView.findViewById(id);
		spMotionDectect.setAdapter(adapter);
		if(values == null)
		{
			values = new int[items.length];
			for (int i = 0; i < items.length; i++) {
				values[i] = i;
			}
		}
		spMotionDectect.setTag(values);
		
		return 0;
	}

	public void init(Context context){
		this.context = context;
		config = new HandleConfigData();
		sdkHandle = FunSDK.RegUser(this);
	}

	public abstract boolean applyOption(int key,int value,boolean flag);
	
	public void release(){
		if(callback != null)
			callback.onRelease();
	}
	
	public void setCallback(PageCallback callback){
		this.callback = callback;
	}
	
	public void setHost(DeviceConfigCallback host){
		this.listener = host;
	}

	/**
	 * Overloads setCallback(PageCallback), and the argument's static type picks which one runs.
	 * This overload only sets timePicker and leaves callback unchanged.
	 */
	public void setCallback(DeviceConfigCallback timePicker){
		this.timePicker = timePicker;
	}

	/**
	 * Subclasses send their config after calling this; the wait dialog shown here is dismissed when
	 * the set result arrives.
	 */
	public void saveConfig(){
		if(listener != null){
			listener.showWaitDialog();
		}
	}

	public void setTimeSelectListener(TimeSelectListener timeSelectListener){
		this.timeSelectListener = timeSelectListener;
	}

	public void addToContainer(ViewGroup container,ViewGroup.LayoutParams params,int id){
		if(container == null){
			new RuntimeException("Container not be null");
		}
		
		if(params == null){
			// Without params the page fills the container in both directions.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		
		container.addView(rootView, params);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		
	}

	@Override
	public void onActivityResumed(Activity activity) {
		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		
	}

	@Override
	public void onActivityStopped(Activity activity) {
		
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Releases the handle taken in init; the other lifecycle callbacks do nothing.
		FunSDK.UnRegUser(sdkHandle);
	}
}
