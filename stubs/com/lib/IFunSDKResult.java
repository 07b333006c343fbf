// Stand-in for the device SDK (native in the real app): the callback that receives the SDK's replies.
package com.lib;

import android.os.Message;

/** Receives every reply of the SDK stand-in (registered through FunSDK.RegUser / GetId). */
public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent ex);
}
