// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * GetSafetyAbility: how a device can restore a forgotten password. Question and VerifyQRCode are
 * 0 when unsupported; SetResetUser tells whether the reset user can be set.
 */
public class GetSafetyAbility {
    private int question;
    private int verifyQRCode;
    private int setResetUser;

    @JSONField(name = "Question")
    public int getQuestion() {
        return question;
    }

    @JSONField(name = "Question")
    public void setQuestion(int question) {
        this.question = question;
    }

    @JSONField(name = "VerifyQRCode")
    public int getVerifyQRCode() {
        return verifyQRCode;
    }

    @JSONField(name = "VerifyQRCode")
    public void setVerifyQRCode(int verifyQRCode) {
        this.verifyQRCode = verifyQRCode;
    }

    @JSONField(name = "SetResetUser")
    public int getSetResetUser() {
        return setResetUser;
    }

    @JSONField(name = "SetResetUser")
    public void setSetResetUser(int setResetUser) {
        this.setResetUser = setResetUser;
    }
}
