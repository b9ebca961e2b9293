/*
 * Wraps a Baidu SpeechSynthesizer: the constructor builds it with this object as its listener,
 * setParams configures voice, speed and pitch, Speak starts synthesis and pause halts it. Results
 * go back to the owner only through the Handler passed in: message what=5 when the engine starts
 * working and what=3 with obj "ok" when speech finishes. Every other callback only logs, so errors
 * reach the owner through neither message.
 */
package com.obberia.huanxing.model;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;

/**
 * 语音合成引擎封装
 *
 */
public class SpeechInfo implements SpeechSynthesizerListener {
    Context context;
    Handler mHandler;


    /**
     * Context and Handler are kept as given; the handler receives all notifications this class
     * sends.
     */
    public SpeechInfo(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;

        // Set up here, not on a thread of its own, so Speak, pause and setParams always find it.
        // 初始化SpeechSynthesizer，第一个参数为Context，第二个参数为Holder名称，第三个参数为SpeechSynthesizerListener实例
        speechSynthesizer = new SpeechSynthesizer(context, "holder", SpeechInfo.this);
        // 设置在线的APIKEY和SECRET_KEY
        speechSynthesizer.setApiKey("YOUR_API_KEY",
                "YOUR_SECRET_KEY");

        // Plays through the music stream, so the media volume controls loudness.
        speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    private String text;
    private SpeechSynthesizer speechSynthesizer;

    /**
     * A null text replays the last stored text, so Speak(null, s) repeats the previous utterance.
     */
    public void Speak(String text, int state) {

        if (text != null)
            this.text = text;

        int result = speechSynthesizer.speak(this.text);
        System.err.println("开始合成器失败：" + this.errorCodeAndDescription(result));
        // A nonzero return from speak means the engine refused the request; it is logged, and with
        // state 1 and a handler present the synthesizer is also cancelled.
        if (result != 0) {
            logError("开始合成器失败：" + this.errorCodeAndDescription(result));
            if (state == 1 && mHandler != null) {
                speechSynthesizer.cancel();
                System.err.println("开始合成器失败：" + this.errorCodeAndDescription(result));
            }
        }
    }

    public void pause() {

        speechSynthesizer.pause();

    }

    /**
     * Set before returning, so a Speak right after it uses these parameters.
     */
    public void setParams(String voiceType, String speed, String pitch) {
        // vol is fixed at "9" while voice, speed and pitch come from the caller as strings; aue
        // and rate are also fixed.
        speechSynthesizer.setParam("per", voiceType);//设置发音人
        speechSynthesizer.setParam("vol", "9");//设置音量
        speechSynthesizer.setParam("spd", speed);//设置说话速度
        speechSynthesizer.setParam("pit", pitch);//音调
        speechSynthesizer.setParam("aue", "1");
        speechSynthesizer.setParam("rate", "4");

    }

    @Override
    public void onStartWorking(SpeechSynthesizer synthesizer) {
        logDebug("开始工作，请等待数据...");
        System.err.println("开始工作，请等待数据...");

        // Sends what=5 through the handler each time the engine begins a job.
        Message message = mHandler.obtainMessage();
        message.what = 5;
        mHandler.sendMessage(message);

    }

    @Override
    public void onSpeechStart(SpeechSynthesizer synthesizer) {
        System.err.println("朗读开始");
    }

    @Override
    public void onSpeechResume(SpeechSynthesizer synthesizer) {
        logDebug("朗读继续");
    }

    @Override
    public void onSpeechProgressChanged(SpeechSynthesizer synthesizer,
                                        int currentProgress) {
        System.err.println(currentProgress);



    }

    @Override
    public void onSpeechPause(SpeechSynthesizer synthesizer) {
        logDebug("朗读已暂停");
    }

    @Override
    public void onSynthesizeFinish(SpeechSynthesizer synthesizer) {


        System.err.println("onSynthesizeFinish");


    }

    @Override
    public void onSpeechFinish(SpeechSynthesizer synthesizer) {
        logDebug("朗读已停止");
        System.out.println("完成");
        // what=3 with obj "ok" is the only completion signal; it is skipped when no handler was
        // given.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = 3;
            message.obj = "ok";
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] audioData,
                                boolean lastData) {
        // Audio bytes are only counted for the log, with "(end)" appended on the last chunk.
        logDebug("新的音频数据：" + audioData.length + (lastData ? "(end)" : ""));

    }

    @Override
    public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
        logError("发生错误：" + error.errorDescription + "(" + error.errorCode + ")");
        System.err.println("发生错误：" + error.errorDescription + "(" + error.errorCode + ")");
    }

    @Override
    public void onCancel(SpeechSynthesizer synthesizer) {
        logDebug("已取消");
    }

    @Override
    public void onBufferProgressChanged(SpeechSynthesizer synthesizer,
                                        int currentBufferProgress) {
        System.err.println(currentBufferProgress);

    }

    private void logDebug(String logMessage) {
        logMessage(logMessage, Color.BLUE);
    }

    private void logError(String logMessage) {
        logMessage(logMessage, Color.RED);
    }

    /**
     * Builds a colored span over the message, excluding the appended newline.
     */
    private void logMessage(String logMessage, int color) {
        Spannable colorfulLog = new SpannableString(logMessage + "\n");
        colorfulLog.setSpan(new ForegroundColorSpan(color), 0,
                logMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * Formats as description followed by the code in parentheses; code 7 gives "<description>(7)".
     */
    private String errorCodeAndDescription(int errorCode) {
        String errorDescription = SpeechError.errorDescription(errorCode);
        return errorDescription + "(" + errorCode + ")";
    }
}
