/*
 * Account profile filled by fastjson from the data part of the user-info reply. It holds ids,
 * contact details, the last password-change time and a nested authorisation record. Two derived
 * checks report whether email or phone still need binding; @JSONField(serialize = false) keeps
 * them out of serialised JSON.
 */
package com.mobile.myeye.manager.userinfo;

import com.alibaba.fastjson.annotation.JSONField;

import util.StringUtils2;

import util.DensityUtil;

public class XMUserInfoBean {

    private String userId;
    private String mail;
    private String phone;
    private String username;
    private String id;
    private AuthorizesBean authorizes;
    /**
     * UserInfoManager compares this against seconds since the epoch; it stays 0 when the reply
     * omits it.
     */
    private long passUpdateTime;

    public AuthorizesBean getAuthorizes() {
        return authorizes;
    }

    public String getId() {
        return id;
    }

    public String getMail() {
        return mail;
    }

    public long getPassUpdateTime() {
        return passUpdateTime;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    @JSONField(serialize = false)
    public boolean isNeedBindEmail() {
        // True when mail is empty, when the whole address is word characters at the domain in the
        // pattern (its unescaped dot matches any character), or when DensityUtil rejects it.
        // Short-circuit order ensures mail is non-null before matches runs.
        return StringUtils2.isEmpty(mail) || mail.matches("\\w+@vendor.example") || !DensityUtil.isValidEmail(mail);
    }

    @JSONField(serialize = false)
    public boolean isNeedBindPhone() {
        // True when phone is empty or DensityUtil rejects it; isEmpty runs first, so isValidPhone
        // only sees non-empty input.
        return StringUtils2.isEmpty(phone) || !DensityUtil.isValidPhone(phone);
    }

    public void setAuthorizes(AuthorizesBean authorizes) {
        this.authorizes = authorizes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPassUpdateTime(long passUpdateTime) {
        this.passUpdateTime = passUpdateTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * UserInfoManager treats member greater than 0 as VIP; wxbind and wxpms are plain flags.
     */
    public static class AuthorizesBean {

        private boolean wxbind;
        private boolean wxpms;
        private int member;

        public int getMember() {
            return member;
        }

        public boolean isWxbind() {
            return wxbind;
        }

        public boolean isWxpms() {
            return wxpms;
        }

        public void setMember(int member) {
            this.member = member;
        }

        public void setWxbind(boolean wxbind) {
            this.wxbind = wxbind;
        }

        public void setWxpms(boolean wxpms) {
            this.wxpms = wxpms;
        }
    }
}
