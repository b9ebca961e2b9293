// Stand-in for Bmob's BmobQuery: equality queries over the device store kept by Bmob; the table
// is the listener's type argument, answers come on the main thread.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {

    private final Map<String, Object> equal = new LinkedHashMap<String, Object>();
    private int limit = 10;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        equal.put(key, value);
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public void getObject(final String objectId, final QueryListener<T> listener) {
        equal.put("objectId", objectId);
        List<T> found = find(listener);
        final T object = found.isEmpty() ? null : found.get(0);
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                if (object != null) {
                    listener.done(object, null);
                } else {
                    listener.done(null, new BmobException(101, "object not found for " + objectId + "."));
                }
            }
        });
    }

    public void findObjects(final FindListener<T> listener) {
        final List<T> found = find(listener);
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(found, null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<T> find(Object listener) {
        Class<T> type = (Class<T>) Bmob.typeOf(listener);
        List<T> found = new ArrayList<T>();
        for (JsonElement e : Bmob.read(type.getSimpleName())) {
            if (found.size() >= limit) {
                break;
            }
            if (matches(e.getAsJsonObject())) {
                found.add(Bmob.GSON.fromJson(e, type));
            }
        }
        return found;
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, Object> w : equal.entrySet()) {
            if (!Bmob.GSON.toJsonTree(w.getValue()).equals(row.get(w.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
