/*
 * Static getters that reload the UserModel stored under "user_bean_key" through SPHelper on every
 * call, returning "" or false when nothing is stored.
 */
package com.pelrivik.android.base.common;

import com.pelrivik.android.base.utils.SPHelper;

public class UserHelper {
    public static String getSnid(){
        UserModel model = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        return null == model ? "" : model.snid;
    }
    public static String getUserId(){
        UserModel model = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        // Returns user_id (JSON key "user_id"), not the separate userid field.
        return null == model ? "" : model.user_id;
    }
    public static String getToken(){
        UserModel model = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        return null == model ? "" : model.token;
    }
    public static boolean isMember() {
        UserModel model = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        // Any memberlevel above 0 counts as a member; 0, a negative level or no stored model gives
        // false.
        return null == model ? false : model.memberlevel > 0;
    }
}
