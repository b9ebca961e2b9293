// Stand-in for the online synthesis SDK's SpeechSynthesizer (not served): drives the first commit's
// request/RequestDispatcher, which posts to the server named by the system property "speech.server"
// (default http://127.0.0.1:8790/, see request/b and server/SynthesisServer).
package com.baidu.speechsynthesizer;

import android.content.Context;

import com.baidu.speechsynthesizer.b.a;
import com.baidu.speechsynthesizer.b.c;
import com.baidu.speechsynthesizer.request.RequestDispatcher;
import com.baidu.speechsynthesizer.utility.e;

public class SpeechSynthesizer {

    private final Context context;
    private final SpeechSynthesizerListener listener;
    private final com.baidu.speechsynthesizer.a.a params = new com.baidu.speechsynthesizer.a.a();
    private final a source;
    private final RequestDispatcher dispatcher;

    public SpeechSynthesizer(Context context, String holder, SpeechSynthesizerListener listener) {
        this.context = context;
        this.listener = listener;
        source = new a(this, listener);
        dispatcher = new RequestDispatcher(context, params, source, new c(this, listener));
    }

    /** 没有取token的服务，apiKey即作为token发送 */
    public void setApiKey(String apiKey, String secretKey) {
        e.a(context).a(apiKey);
    }

    public void setAudioStreamType(int streamType) {
        source.a(streamType);
    }

    public void setParam(String key, String value) {
        params.a(key, value);
    }

    /** 合成并朗读，返回0或错误码；正在朗读的文本被取消 */
    public int speak(String text) {
        if (text == null || text.length() == 0) {
            return 1001; // 文本为空
        }
        dispatcher.reset();
        source.b();
        dispatcher.setText(text);
        dispatcher.start();
        return 0;
    }

    /** 停止朗读和下载（没有继续朗读） */
    public void pause() {
        dispatcher.reset();
        if (source.c()) {
            listener.onSpeechPause(this);
        }
    }

    public void cancel() {
        dispatcher.reset();
        if (source.c()) {
            listener.onCancel(this);
        }
    }
}
