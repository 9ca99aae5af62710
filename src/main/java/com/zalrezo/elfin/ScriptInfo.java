/*
 * Immutable holder for the shipped script's details and the two paths the engine is given: the
 * script file and the JSON file of saved UI values.
 */
package com.zalrezo.elfin;

//应用所带脚本的信息
public class ScriptInfo {
	/**
	 * Description and best resolution come straight from the properties file and are null when a
	 * key is missing.
	 */
	private final String description;
	private final String bestResolution;
	private final String scriptPath;
	private final String settingsPath;

	public ScriptInfo(String description, String bestResolution, String scriptPath, String settingsPath) {
		this.description = description;
		this.bestResolution = bestResolution;
		this.scriptPath = scriptPath;
		this.settingsPath = settingsPath;
	}

	public String getDescription() {
		return description;
	}

	public String getBestResolution() {
		return bestResolution;
	}

	public String getScriptPath() {
		return scriptPath;
	}

	//脚本界面参数状态的json文件
	public String getSettingsPath() {
		return settingsPath;
	}
}
