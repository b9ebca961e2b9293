/*
 * Wraps Bmob cloud reads and updates of a MyUser record and turns each asynchronous result into
 * either a Handler message or an app-wide broadcast. getUserInfo fetches a record by objectId and
 * hands it to the caller's Handler. The Handler form of setUserInfo reports success or failure
 * with a code chosen by the user's VIP flag. The other setUserInfo form broadcasts a SUCCESS or
 * FAIL action through AppContext instead. Handlers are called with handleMessage directly, so the
 * caller's code runs inside the Bmob callback rather than being queued.
 */
package com.obberia.huanxing.other.Bmob;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obberia.huanxing.AppContext;
import com.obberia.huanxing.other.Bmob.bean.MyUser;

public class UserUtils {
    public static final int HANDLER_1 = 1;
    public static final int HANDLER_2 = 2;
    public static final int HANDLER_3 = 3;
    public static final int HANDLER_4 = 4;
    public static final int HANDLER_7 = 7;
    public static final int HANDLER_8 = 8;
    /**
     * Result codes sent as Message.what: 20x marks a successful update and 40x a failed one, and
     * the last digit is 1 for VIP users and 0 for ordinary logins.
     */
    public static final int VIPFAIL = 401;
    public static final int VIPSUCCESS = 201;
    public static final int LOGINFAIL = 400;
    public static final int LOGINSUCCESS = 200;

    /**
     *
     * @param objectId 要查询的bmob云端的objectId
     */
    public static void getUserInfo(final Handler handler, String objectId) {
        BmobQuery<MyUser> query = new BmobQuery<MyUser>();

        // getObject is asynchronous, so this method returns at once and the result arrives later
        // in done.
        query.getObject(objectId, new QueryListener<MyUser>() {

            @Override
            public void done(MyUser object, BmobException e) {
                // A null exception means the fetch succeeded; on failure only a log line is
                // written and the Handler receives nothing.
                if (e==null){
                    Message msg=new Message();
                    // what is the literal 2, equal to HANDLER_2, and obj carries the fetched
                    // MyUser.
                    msg.what=2;
                    msg.obj=object;
                    handler.handleMessage(msg);

                }else{
                    Log.i("bmob","失败："+e.getMessage()+","+e.getErrorCode());
                }
            }

        });
    }

    /**
     * Pushes the fields of user to the record objectId and reports through handler, choosing the
     * code from user.isVIP() once the update returns; for example, a failed VIP update yields
     * VIPFAIL (401) and a successful non-VIP one yields LOGINSUCCESS (200).
     */
    public static void setUserInfo(String objectId, final Handler handler, final MyUser user) {

        user.update( objectId, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    if (user.isVIP()) {
                        Message msg = new Message();
                        msg.what = VIPSUCCESS;
                        handler.handleMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = LOGINSUCCESS;
                        handler.handleMessage(msg);
                    }
                    Log.i("bmob", "更新成功");
                } else {
                    if (user.isVIP()) {
                        Message msg = new Message();
                        msg.what = VIPFAIL;
                        handler.handleMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = LOGINFAIL;
                        handler.handleMessage(msg);
                    }
                    Log.i("bmob", "更新失败：" + e.getMessage() + "," + e.getErrorCode());
                }

            }
        });
    }

    /**
     * Runs the same update as the Handler form, but sends the outcome as a broadcast with action
     * SUCCESS or FAIL on the application context, so any receiver registered for those actions
     * gets it.
     */
    public static void setUserInfo(final String objectId, final MyUser user) {

        user.update( objectId, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    Log.i("bmob", "更新成功");
                    Intent intent = new Intent();
                    intent.setAction("SUCCESS");
                    AppContext.getInstance().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("FAIL");
                    AppContext.getInstance().sendBroadcast(intent);
                    Log.i("bmob", "更新失败：" + e.getMessage() + "," + e.getErrorCode());
                }

            }

        });
    }
}
