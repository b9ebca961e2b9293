// Stand-in for Bmob's BmobObject: a row of the device store kept by Bmob (table = simple class name).
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonObject;

public class BmobObject {

    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    /** 新增一行，生成objectId后回调 */
    public void save(final SaveListener<String> listener) {
        objectId = Bmob.newId();
        Bmob.insert(getClass().getSimpleName(), Bmob.GSON.toJsonTree(this).getAsJsonObject());
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(objectId, null);
            }
        });
    }

    /** 把本对象的非空字段合并进objectId那一行 */
    public void update(final String objectId, final UpdateListener listener) {
        JsonObject changes = Bmob.GSON.toJsonTree(this).getAsJsonObject();
        changes.remove("objectId");
        final boolean found = Bmob.merge(getClass().getSimpleName(), objectId, changes);
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(found ? null : new BmobException(101, "object not found for " + objectId + "."));
            }
        });
    }
}
