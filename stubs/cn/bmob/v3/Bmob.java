// Stand-in for the Bmob cloud SDK's entry class: instead of the cloud, a small store on the device,
// one JSON file per table (the class's simple name) in <files dir>/bmob/, written with Gson.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.util.UUID;

public class Bmob {

    static final Gson GSON = new Gson();
    static Context context;

    /**
     * The application id is ignored here and only the application context is kept, whereas the
     * Bmob SDK uses the application id to reach the cloud app.
     */
    public static void initialize(Context context, String appId) {
        Bmob.context = context.getApplicationContext();
    }

    public static void initialize(BmobConfig config) {
        initialize(config.context, config.applicationId);
    }

    /** 表名：监听器泛型参数（如 QueryListener<FristInfor>）的类名 */
    static Class<?> typeOf(Object listener) {
        ParameterizedType t = (ParameterizedType) listener.getClass().getGenericSuperclass();
        return (Class<?>) t.getActualTypeArguments()[0];
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** 回调在主线程执行，和云端应答一样 */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static File file(String table) {
        return new File(context.getFilesDir(), "bmob/" + table + ".json");
    }

    static synchronized JsonArray read(String table) {
        File f = file(table);
        if (!f.exists()) {
            return new JsonArray();
        }
        try (Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized void write(String table, JsonArray rows) {
        File f = file(table);
        f.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
            GSON.toJson(rows, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized void insert(String table, JsonObject row) {
        JsonArray rows = read(table);
        rows.add(row);
        write(table, rows);
    }

    /** 把changes合并进objectId那一行；没有这一行时返回false */
    static synchronized boolean merge(String table, String objectId, JsonObject changes) {
        JsonArray rows = read(table);
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("objectId") && objectId.equals(row.get("objectId").getAsString())) {
                for (String key : changes.keySet()) {
                    row.add(key, changes.get(key));
                }
                write(table, rows);
                return true;
            }
        }
        return false;
    }
}
