package storage;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.lib.MsgContent;

import devconfig.ConfigParam;

/**
 * Screen side of the device storage page: it takes the configs the presenter registers (get and
 * set, or get only) into its config chain.
 */
public interface StorageView {
    void onAddConfig(ConfigParam param);

    void onAddGetConfig(ConfigParam param);

    void onClickDev(View view);

    int onFunSdkMessage(Message message, MsgContent ex);

    Context getContext();
}
