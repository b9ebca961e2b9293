/*
 * Runs speech-synthesis HTTP requests on a dedicated handler thread and routes every reply back
 * through that same thread. Message 1 asks source for the next index, given the pending set, then
 * builds a form-encoded request and starts it on a new worker of type b. Message 2 hands a
 * successful reply to source or reports its error code, and message 3 drops an index and forwards
 * a failure code. The pending set and the worker list are shared between this handler and reset.
 * setText should be called before start so that the first request carries the text.
 */
package com.baidu.speechsynthesizer.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speechsynthesizer.b.c;
import com.baidu.speechsynthesizer.request.b;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.utility.e;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 语音合成请求分派器，维护和控制下载任务
 */
public class RequestDispatcher {
    private Context context;
    private com.baidu.speechsynthesizer.b.a source;
    private c errorHandler;
    private RequestDispatcherThread dispatcherThread;
    private Handler handler;
    
    private String text;
    private com.baidu.speechsynthesizer.a.a paramProvider;
    /**
     * Indices of requests that have started but have no successful reply yet; it is passed to
     * source.a when the next index is chosen, and being a set it holds each index once.
     */
    private Set<Integer> pendingSns;
    /**
     * Every worker started by message 1; cancelAll and reset walk this list.
     */
    private ArrayList<b> workers;
    
    // 请求分派的处理线程
    private class RequestDispatcherThread extends HandlerThread {
        public RequestDispatcherThread(String name) {
            super(name);
        }
        
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // The handler is created on this thread's own looper, so the three message cases run
            // one at a time here; each worker receives it and posts its results back to it.
            handler = new Handler(getLooper()) {
                @SuppressLint("NewApi")
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // 发起一个下载任务，并保存
                            Integer idx = source.a(pendingSns);
                            // buildEntity returns null when encoding fails, and then no worker
                            // starts and the index is not recorded as pending.
                            HttpEntity entity = buildEntity(idx, source.a());
                            if (entity != null) {
                                b worker = new b(
                                        context,
                                        idx, 
                                        entity, 
                                        handler);
                                worker.start();
                                workers.add(worker);
                                pendingSns.add(idx);
                            }
                            break;
                        case 2:
                            com.baidu.speechsynthesizer.b.b data = (com.baidu.speechsynthesizer.b.b) msg.obj;
                            // A non-zero server code is moved into the 4000 range before
                            // reporting, so a code of 3 reaches errorHandler as 4003.
                            if(data.e != 0) { // 返回错误代码
                                errorHandler.a(source, data.e + 4000);
                                SpeechLogger.logI("get response, err_no: " + data.e + ", error_msg: " + data.f);
                            }
                            else {
                                // The index is removed by absolute value, so a reply whose idx is
                                // -4 clears pending index 4.
                                pendingSns.remove(Math.abs(data.a));
                                source.a(data);
                                SpeechLogger.logI("get response, sn: " + data.d + ", idx: " + data.a + ", err_no: " + data.e + ", progress: " + data.c);
                            }
                            break;
                        case 3:
                            // 下载任务返回错误信息，统一捕获，并且描述错误信息，进行上一层错误处理
                            pendingSns.remove(msg.obj);
                            errorHandler.a(source, msg.arg1);
                            break;
                    }
                }
            };

            // source receives the handler before the first request is queued on it.
            source.a(handler);
            // 开始接收信息
            handler.sendEmptyMessage(1);
        }
    }

    public RequestDispatcher(Context context, com.baidu.speechsynthesizer.a.a paramProvider, com.baidu.speechsynthesizer.b.a source, c errorHandler) {
        this.context = context;
        this.paramProvider = paramProvider;
        this.source = source;
        this.errorHandler = errorHandler;
        // Calling reset here creates the empty pending set and worker list that the handler
        // depends on.
        this.reset();
    }
    
    @SuppressLint("NewApi")
    public void reset() {
        this.text = "";
        // On the first call only the collections are allocated; on later calls pending indices are
        // cleared, and cancelAll runs over the old workers before the list is emptied.
        if(this.pendingSns == null) {
            this.pendingSns = new TreeSet<Integer>();
        }
        else {
            this.pendingSns.clear();
        }
        if(this.workers == null) {
            this.workers = new ArrayList<b>();
        }
        else {
            cancelAll();
            this.workers.clear();
        }
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    /**
     * 启动下载线程，运行到等待请求状态
     */
    public void start() {
        // The first call starts the thread, and its looper setup queues the first request itself;
        // later calls post message 1 to the handler that already exists.
        if(this.dispatcherThread == null) {
            // 启动
            this.dispatcherThread = new RequestDispatcherThread("RequestDispatcherThread");
            this.dispatcherThread.start();
        }
        else {
            // 激活
            this.handler.sendEmptyMessage(1);
        }
    }
    
    /**
     * 终止所有的下载任务
     */
    public void cancelAll() {
        for(b worker : this.workers) {
            worker.a();
        }
    }
    
    /**
     * 拼装http请求参数
     */
    private HttpEntity buildEntity(int idx, String sn) {
        // The entity stays null on the text-encoding failure path, so that path returns null.
        UrlEncodedFormEntity entity = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sn", sn));
        params.add(new BasicNameValuePair("idx", String.valueOf(idx)));

        String charset;
        // cod selects one charset, used both to URL-encode the text and to encode the form: "0"
        // gives gb18030, "1" gives big5, and any other value gives utf-8.
        String cod = paramProvider.a().get("cod");
        if(cod.equals("0")) {
            charset = "gb18030";
        }
        else if(cod.equals("1")) {
            charset = "big5";
        }
        else {
            // 其他取值采用utf-8
            charset = "utf-8";
        }
        
        // 首次请求参数
        if(idx == 1) {
            // Only index 1 carries the text and the full parameter set; later indices send just sn
            // and idx. The text is URL-encoded here and encoded again by the form entity.
            try {
                params.add(new BasicNameValuePair("tex", URLEncoder.encode(text, charset)));
            } catch(UnsupportedEncodingException e) {
                // Reports code 1006 and returns null, so no worker is started for this index.
                errorHandler.a(source, 1006);
                e.printStackTrace();
                return entity;
            }

            // 添加其他的合成参数
            params.add(new BasicNameValuePair("ctp", "10"));
            params.add(new BasicNameValuePair("cuid", com.baidu.speechsynthesizer.utility.b.a(context)));
            params.add(new BasicNameValuePair("ver", "A1.1.2-15081+"));
            params.addAll(buildCommonParams(paramProvider.a()));
        }

        StringBuffer logStr = new StringBuffer();
        // Pairs are written to the log only at level 1 or above, and the token value is masked.
        if(SpeechLogger.getLogLevel() >= 1) {
            for(NameValuePair pair : params) {
                logStr.append(pair.getName());
                logStr.append("=");
                // 不在日志中输出token
                logStr.append("tok".equals(pair.getName()) ? "***" : pair.getValue());
                logStr.append(",");
            }
        }
        SpeechLogger.logI("request params: " + logStr);

        try {
            // A failure here only prints the stack trace and returns null, without a call to
            // errorHandler.
            entity = new UrlEncodedFormEntity(params, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }
    
    /**
     * 拼装通用的请求参数
     */
    private List<NameValuePair> buildCommonParams(Map<String, String> params) {
        List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
        // 包含pdt参数时不添加tok
        if(!params.containsKey("pdt")) {
            entityParams.add(new BasicNameValuePair("tok", e.a(context).a()));
        }
        
        for(String key : params.keySet()) {
            entityParams.add(new BasicNameValuePair(key, params.get(key)));
        }
            
        return entityParams;
    }
}
