/*
 * Carries the signed-in user's data: id, token, int isImprove and isValidate values, imName and
 * imPwd, tel, name and picture, all read-only. Because the class is Serializable and holds token
 * and imPwd, any serialized copy contains those values.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 用户信息（登录、用户详情） */
public class UserInfo implements Serializable {
    private int userId;
    private String token;
    private int isImprove;
    private int isValidate;
    private String imName;
    private String imPwd;
    private String tel;
    private String userName;
    private String userPic;

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public int getIsImprove() {
        return isImprove;
    }

    public int getIsValidate() {
        return isValidate;
    }

    public String getImName() {
        return imName;
    }

    public String getImPwd() {
        return imPwd;
    }

    public String getTel() {
        return tel;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }
}
