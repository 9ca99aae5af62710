/*
 * Logs each message and appends it to a public list, which the tests read to check the last
 * message sent.
 */
package com.zalrezo.elfin.service;

import com.zalrezo.elfin.option.LogUtil;

import java.util.ArrayList;
import java.util.List;

//浮动窗口发给脚本服务的消息, 按发送顺序保存
public class ScriptService {
	public final List<String> messages = new ArrayList<>();

	public void sendMessage(String message) {
		LogUtil.log("ScriptService>>>" + message);
		messages.add(message);
	}
}
