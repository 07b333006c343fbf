// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** General.PwdSafety: the security questions and the contact used to restore the password. */
public class GeneralPwdSafety {
    private List<PwdReset> pwdReset;
    private int verifyCodeRestorePwdType;
    private String securityEmail;
    private String securityPhone;

    @JSONField(name = "PwdReset")
    public List<PwdReset> getPwdReset() {
        return pwdReset;
    }

    @JSONField(name = "PwdReset")
    public void setPwdReset(List<PwdReset> pwdReset) {
        this.pwdReset = pwdReset;
    }

    @JSONField(name = "VerifyCodeRestorePwdType")
    public int getVerifyCodeRestorePwdType() {
        return verifyCodeRestorePwdType;
    }

    @JSONField(name = "VerifyCodeRestorePwdType")
    public void setVerifyCodeRestorePwdType(int type) {
        this.verifyCodeRestorePwdType = type;
    }

    @JSONField(name = "SecurityEmail")
    public String getSecurityEmail() {
        return securityEmail;
    }

    @JSONField(name = "SecurityEmail")
    public void setSecurityEmail(String securityEmail) {
        this.securityEmail = securityEmail;
    }

    @JSONField(name = "SecurityPhone")
    public String getSecurityPhone() {
        return securityPhone;
    }

    @JSONField(name = "SecurityPhone")
    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }
}
