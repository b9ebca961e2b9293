// Stand-in for the online synthesis SDK's audio source: gives RequestDispatcher the sn and the next
// index of the text being spoken, plays each answer's audio (AudioTrack) and reports to the listener.
package com.baidu.speechsynthesizer.b;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;

import java.util.Set;
import java.util.UUID;

public class a {

    private static final int RATE = 22050; // 服务器返回的PCM采样率

    private final SpeechSynthesizer synthesizer;
    private final SpeechSynthesizerListener listener;
    private Handler handler;
    private int streamType = AudioManager.STREAM_MUSIC;

    private String sn = "";
    private int next;           // 下一个请求的序号
    private boolean speaking;
    private AudioTrack track;
    private long startTime;
    private long frames;

    public a(SpeechSynthesizer synthesizer, SpeechSynthesizerListener listener) {
        this.synthesizer = synthesizer;
        this.listener = listener;
    }

    /** 分派线程的handler，发1请求下一段 */
    public synchronized void a(Handler handler) {
        this.handler = handler;
    }

    public synchronized void a(int streamType) {
        this.streamType = streamType;
    }

    public synchronized String a() {
        return sn;
    }

    /** 下一个请求的序号，跳过正在请求的 */
    public synchronized Integer a(Set<Integer> pending) {
        if (next == 1) {
            listener.onStartWorking(synthesizer);
        }
        while (pending.contains(next)) {
            next++;
        }
        return next++;
    }

    /** 收到一段音频：播放，不是最后一段就请求下一段 */
    public synchronized void a(b data) {
        if (!speaking || !sn.equals(data.d)) {
            return; // 已停止，或是之前文本的回应
        }
        boolean last = data.a < 0;
        if (track == null) {
            int size = Math.max(AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), data.b.length);
            track = new AudioTrack(streamType, RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
            startTime = System.currentTimeMillis();
            listener.onSpeechStart(synthesizer);
        }
        listener.onNewDataArrive(synthesizer, data.b, last);
        listener.onBufferProgressChanged(synthesizer, data.c);
        track.write(data.b, 0, data.b.length);
        frames += data.b.length / 2;
        if (!last) {
            handler.sendEmptyMessage(1);
            return;
        }
        listener.onSynthesizeFinish(synthesizer);
        // 等已写入的音频播完
        final String finishing = sn;
        final long wait = startTime + frames * 1000 / RATE - System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(Math.max(0, wait));
                } catch (InterruptedException e) {
                    return;
                }
                finish(finishing);
            }
        }.start();
    }

    private synchronized void finish(String finishing) {
        if (speaking && sn.equals(finishing)) {
            c();
            listener.onSpeechFinish(synthesizer);
        }
    }

    /** 开始一段新文本：停止当前的，新的sn，从序号1开始 */
    public synchronized void b() {
        c();
        sn = UUID.randomUUID().toString();
        next = 1;
        frames = 0;
        speaking = true;
    }

    /** 停止朗读，之后的回应不再播放；返回之前是否在朗读 */
    public synchronized boolean c() {
        boolean was = speaking;
        speaking = false;
        if (track != null) {
            track.pause();
            track.flush();
            track.release();
            track = null;
        }
        return was;
    }
}
