/*
 * Shows the privacy statement in a WebView with JavaScript enabled. initData sets the layout, then
 * initWebView sets the translated title, loads the statement page and keeps followed links inside
 * the same WebView. The back button finishes the activity.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.base.BaseActivity;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.taba.cctvpro.R;

public class PrivacyStatementActivity extends BaseActivity
{
   public TextView titleText;
   public WebView webView;

   @Override
   public int OnFunSDKResult(Message message, MsgContent msgcontent) {
      return 0;
   }

   public final void initWebView() {
      this.titleText = (TextView)this.findViewById(R.id.title_content);
      this.titleText.setText(FunSDK.TS("privacy_Key"));
      this.webView = (WebView)this.findViewById(R.id.webView);
      android.webkit.WebSettings settings = this.webView.getSettings();
      // Fixes text scaling at 100 percent, so the system font-size setting doesn't change how the
      // page renders.
      settings.setTextZoom(100);
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.loadUrl("https://www.vendor.example/page/service_privacy.jsp");
      this.webView.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each followed link in this same WebView.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
         }
      });
   }

   @Override
   public void onViewClick(int viewId) {
      if (viewId == R.id.back_btn) {
         this.finish();
      }

   }

   @Override
   public void initData(Bundle savedInstanceState) {
      this.setContentView(R.layout.activity_privacy_statement);
      this.initWebView();
   }
}
