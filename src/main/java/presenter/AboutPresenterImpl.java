package presenter;

import android.os.Message;

import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;

import app.AppHolder;
import app.ContextHolder;

/**
 * Presenter of the "about the app" screen: hands out the application object (for the save paths)
 * of the screen it was made for.
 */
public class AboutPresenterImpl implements AppHolder {

    public ContextHolder holder;

    public AboutPresenterImpl(ContextHolder holder) {
        this.holder = holder;
    }

    @Override
    public MyEyeApplication getApp() {
        return (MyEyeApplication) holder.getContext().getApplication();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
