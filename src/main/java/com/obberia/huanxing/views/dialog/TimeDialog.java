package com.obberia.huanxing.views.dialog;

/**
 * 提醒时长对话框：现由 NiftyDialogBuilder 显示，这里只被声明。
 */
public class TimeDialog {
}
