// Stand-in for the online synthesis SDK's SpeechError: an error code and its description.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {

    public int errorCode;
    public String errorDescription;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription(errorCode);
    }

    public static String errorDescription(int errorCode) {
        if (errorCode > 4000) {
            return "服务器返回错误"; // 4000 + 服务器的err_no
        }
        switch (errorCode) {
            case 0:
                return "成功";
            case 1001:
                return "文本为空";
            case 1006:
                return "文本编码失败";
            case 2001:
                return "网络连接失败";
            case 2002:
                return "服务器响应无法解析";
            default:
                return "未知错误";
        }
    }
}
