package com.mobile.myeye.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OPConsumerProCmd: a command to a consumer device (StartAddDev, StopAddDev, DeleteDev,
 * ChangeDevName, ...) with two arguments. The reply carries Ret and the command's name.
 */
public class OPConsumerProCmd {
    public static final String CALSSNAME = "OPConsumerProCmd";

    public String cmdName;
    public String arg1;
    public String arg2;
    public int ret = -1;

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public int getRet() {
        return ret;
    }

    public String getSendMsg() {
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("Cmd", cmdName);
            cmd.put("Arg1", arg1 == null ? "" : arg1);
            cmd.put("Arg2", arg2 == null ? "" : arg2);
            JSONObject root = new JSONObject();
            root.put("Name", CALSSNAME);
            root.put("SessionID", "0x00000001");
            root.put(CALSSNAME, cmd);
            return root.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** Reads Ret (and the command name when the reply names it); false when the text is not JSON. */
    public boolean onParse(String json) {
        if (json == null) {
            return false;
        }
        try {
            JSONObject root = new JSONObject(json);
            ret = root.optInt("Ret", -1);
            JSONObject cmd = root.optJSONObject(CALSSNAME);
            if (cmd != null && cmd.has("Cmd")) {
                cmdName = cmd.optString("Cmd");
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
