/*
 * Shows a help page: the "text" extra becomes the title and the "tag" extra names a local HTML
 * asset loaded into a WebView. The asset folder depends on the default locale. The back key first
 * walks back through the WebView's history and closes the screen only when there is no earlier
 * page.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lib.MsgContent;
import com.taba.cctvpro.R;

import app.base.BaseActivity;

import java.util.Locale;

public class DetailActivity extends BaseActivity {
	
	public TextView txt_choose;
	
	public String intentText;
	public String intentTag;
	public WebView wv_oauth;
	
	
	public Button btn_back;
	public String mimeType = "text/html";
	public String encoding = "UTF-8";
    public String language;

	
	@Override
	public void onViewClick(int id) {
		if (id == R.id.btn_back) {
		    finish();
		}		
	}

	@Override
	public int OnFunSDKResult(Message message, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void initData(Bundle bundle) {
		
		// This must run before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);
		
		Intent intent = getIntent();
		intentText = intent.getStringExtra("text");
		intentTag = intent.getStringExtra("tag");
		wv_oauth = (WebView) findViewById(R.id.wv_oauth);
		btn_back = (Button) findViewById(R.id.btn_back);
		
		txt_choose = (TextView) findViewById(R.id.txt_choose);
		txt_choose.setText(intentText);
		btn_back.setOnClickListener(this);
		Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        if ("zh".equals(language)) {
        	
        	wv_oauth.loadUrl("file:///android_asset/folder-zh-rCN/"+intentTag+".htm");

        } else {
        	wv_oauth.loadUrl("file:///android_asset/folder/"+intentTag+".htm");

        }

        WebSettings webSettings=wv_oauth.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history goes back inside the WebView and consumes the key, so the activity
		// stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_oauth.canGoBack()) { 
			wv_oauth.goBack(); // goBack()表示返回WebView的上一页面 
			return true; 
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
