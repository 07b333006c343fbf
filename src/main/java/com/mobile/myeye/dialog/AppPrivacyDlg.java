/*
 * Shows the privacy statement in a web page inside a dialog and reports whether the user agreed. A
 * loading indicator is shown when the dialog is created and hidden once the page finishes loading,
 * which is also when the confirm and cancel bar becomes visible. Both the confirm button and the
 * second choice of the cancel prompt set agreed before dismissing. The first choice of the cancel
 * prompt closes the host activity instead. The result reaches resultCallback when the view is
 * destroyed.
 */
package com.mobile.myeye.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.base.BaseActivity;
import app.dialog.MessageDialogs;
import com.lib.FunSDK;
import com.taba.cctvpro.R;

import ui.dialog.LoadingDialog;

public class AppPrivacyDlg extends DialogFragment implements View.OnClickListener {
    public View rootView;
    public ResultCallback resultCallback;
    /**
     * Checked by every confirm path and read once in onDestroyView; it stays false unless one of
     * those paths ran.
     */
    public WebView webView;

    public interface ResultCallback {
        void onResult(boolean result);
    }

    public boolean agreed = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            // Cancel does not close the dialog directly. The first listener finishes the host
            // activity, and the second counts as agreement.
            MessageDialogs.showCustomButtonsDialog(getContext(),
                    FunSDK.TS("TR_Disagree_Can_Not_Continue"), FunSDK.TS("Disagree"), FunSDK.TS("Agree"),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   getActivity().finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreed = true;
                    dismiss();
                }
            });
        } else if (v.getId() == R.id.tv_confirm){
            agreed = true;
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so that it is in place when the framework builds
        // the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
        // Posting to the main looper defers showing the indicator until after the current
        // lifecycle step returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.showLoading(FunSDK.TS("Waiting2"));
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_privacy_statement, container, false);
        webView = rootView.findViewById(R.id.webView);
        // A zoom of 100 keeps the page at its own text size whatever the system font scale is.
        webView.getSettings().setTextZoom(100);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("https://www.privacy.example/page/service_privacy.jsp");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                    }
                });
                // The agree/disagree buttons appear once the statement has loaded
                rootView.findViewById(R.id.ll_privacy_bottom).setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        BaseActivity.translateViews((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Because this runs on any view teardown, the caller gets agreed, which is false unless a
        // confirm path ran first.
        if (resultCallback != null){
            resultCallback.onResult(agreed);
        }
        super.onDestroyView();
    }
}
