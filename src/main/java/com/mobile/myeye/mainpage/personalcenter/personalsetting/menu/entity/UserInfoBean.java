package com.mobile.myeye.mainpage.personalcenter.personalsetting.menu.entity;

/**
 * The account's user info as the cloud returns it (JSON, parsed with fastjson); only the user
 * name is read.
 */
public class UserInfoBean {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static class UserInfo {
        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
