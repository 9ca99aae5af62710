/*
 * Runnable that saves the options form and then messages the fragment's handler so the guide step
 * goes on.
 */
package com.zalrezo.elfin.option;

//保存界面参数后通知界面线程开始
public class StartScriptTask implements Runnable {
	private final OptionFragment fragment;

	public StartScriptTask(OptionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			fragment.saveState();
		} catch (Exception e) {
			LogUtil.log("界面参数保存出错: " + e);
		}
		// The message is sent even when saving failed, so start still goes ahead.
		fragment.handler.sendEmptyMessage(OptionFragment.msgGuide);
	}
}
