package com.mobile.myeye.entity;

/**
 * ModifyPassword: the user name with its old and new password (both already MD5-encrypted by the
 * caller).
 */
public class DevModifyPwdCmd extends BaseConfig {

    public DevModifyPwdCmd(String configName) {
        super(configName);
        put(data, "EncryptType", "MD5");
    }

    public void setUserName(String userName) {
        put(data, "UserName", userName);
    }

    public void setPassWord(String passWord) {
        put(data, "PassWord", passWord);
    }

    public void setNewPassWord(String newPassWord) {
        put(data, "NewPassWord", newPassWord);
    }
}
