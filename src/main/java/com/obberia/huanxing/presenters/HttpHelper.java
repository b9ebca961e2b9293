/*
 * Returns the logged-in Bmob user as a MyUser, or a new empty MyUser instead of null when nobody
 * is logged in.
 */
package com.obberia.huanxing.presenters;

import cn.bmob.v3.BmobUser;

import com.obberia.huanxing.other.Bmob.bean.MyUser;

public class HttpHelper {

    public static MyUser getMyUser(){
        if (BmobUser.getCurrentUser(MyUser.class) == null) {
            return new MyUser();
        } else {
            return BmobUser.getCurrentUser(MyUser.class);
        }
    }
}
