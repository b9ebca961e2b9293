// Stand-in for the online synthesis SDK's error handler: stops the speech and tells the listener.
package com.baidu.speechsynthesizer.b;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;

public class c {

    private final SpeechSynthesizer synthesizer;
    private final SpeechSynthesizerListener listener;

    public c(SpeechSynthesizer synthesizer, SpeechSynthesizerListener listener) {
        this.synthesizer = synthesizer;
        this.listener = listener;
    }

    public void a(a source, int errorCode) {
        if (source.c()) {
            listener.onError(synthesizer, new SpeechError(errorCode));
        }
    }
}
