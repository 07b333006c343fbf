/*
 * Shows a web page whose URL and title come from the fragment arguments, inside a dialog with a
 * title bar. onCreateView inflates the layout, then initViews binds and configures the WebView,
 * and loadContent reads the arguments and starts loading; this order is required because
 * loadContent uses the views. A loading indicator is posted in onCreate and hidden when the page
 * finishes. The back key first steps back through the page history and only closes the dialog when
 * there is none. The WebView is destroyed in onDestroy.
 */
package com.mobile.myeye.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mobile.myeye.base.BaseDialogFragment;
import com.taba.cctvpro.R;
import com.ui.controls.XTitleBar;

import ui.dialog.LoadingDialog;

public class WebViewDlg extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    public String url;
    public String title;
    public WebView webView;
    public XTitleBar titleBar;

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The style is set before super.onCreate so that the dialog is built with it.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_style);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.showDefaultLoading();
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dlg_webview, container,false);
        initViews();
        loadContent();
        Dialog dialog = getDialog();
        if (dialog != null){
            // The key listener is attached here because the dialog already exists by the time the
            // view is created.
            dialog.setOnKeyListener(this::onKey);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its resources once the fragment is finished with it.
        if (this.webView != null){
            this.webView.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Both the down and up events of a back press are consumed, but only the up event
            // navigates, so one press goes back exactly one page.
            if (webView != null && webView.canGoBack()){
                if (event.getAction() == KeyEvent.ACTION_UP){
                    webView.goBack();
                }
                return true;
            }
        }
        return false;
    }

    public final void loadContent() {
        Bundle arguments = getArguments();
        // Without arguments the url and title fields keep whatever they already held.
        if (arguments != null){
            url = arguments.getString("url");
            title = arguments.getString("title");
        }
        webView.getSettings().setTextZoom(100);
        webView.loadUrl(url);
        // An empty or null title leaves the title bar's default text in place.
        if (!TextUtils.isEmpty(title)){
            titleBar.setTitleText(title);
        }
    }

    public final void initViews() {
        titleBar = (XTitleBar) contentView.findViewById(R.id.xb_web_view);
        webView = (WebView) contentView.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Remote debugging of the page is enabled only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((contentView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every opening fetch the page again instead of using stored copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.hideLoading();
                    }
                });
                super.onPageFinished(view, url);
            }
        });
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
               dismiss();
            }
        });
    }

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, and the
     * arguments are restored from the saved state.
     */
    public WebViewDlg(){

    }

    public WebViewDlg(String url, String title){
        // The values go into the arguments rather than fields so that they survive recreation and
        // are read back by loadContent.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        setArguments(bundle);
    }
}
