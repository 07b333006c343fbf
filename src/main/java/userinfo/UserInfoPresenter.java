/*
 * Registers itself with FunSDK on creation. When a 5049 reply arrives, it parses the reply's JSON
 * text into UserInfoBean and passes the user name to the view if one is present.
 */
package userinfo;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.mainpage.personalcenter.personalsetting.menu.entity.UserInfoBean;

import usercontract.UserInfoCallback;
import usercontract.UserInfoView;

public class UserInfoPresenter implements UserInfoCallback {
    public UserInfoView view;
    public final String configKey = "YOUR_CONFIG_KEY";
    /**
     * Passed to FunSDK.GetId and then replaced by the id it returns.
     */
    public int handle = 0xFF00FF;


    public UserInfoPresenter(UserInfoView view) {
        this.view = view;
        register();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5049:
                // Replies missing the bean, its user info or the name are ignored; every path
                // returns 0.
                UserInfoBean userInfoBean = JSON.parseObject(msgContent.str, UserInfoBean.class);
                if (userInfoBean != null
                        && userInfoBean.getUserInfo() != null
                        && userInfoBean.getUserInfo().getUserName() != null) {
                    view.showUserName(userInfoBean.getUserInfo().getUserName());
                    return 0;
                } else {
                    return 0;
                }
        }
        return 0;
    }

    /**
     * 注册
     */
    public synchronized int register() {
        handle = FunSDK.GetId(handle, this);
        return handle;
    }
}
