// Stand-in for the online synthesis SDK's response: one answer of the synthesis server.
package com.baidu.speechsynthesizer.b;

public class b {

    public int a;       // 序号，最后一段为负
    public byte[] b;    // 音频：16位单声道PCM，22050Hz
    public int c;       // 进度（百分比）
    public String d;    // sn
    public int e;       // err_no，0为成功
    public String f;    // err_msg
}
