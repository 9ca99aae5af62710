/*
 * Stand-in for the engine of the script engine library that the app runs on a device; it is not
 * that engine. It runs no script: it keeps what it was told, where tests and the start command
 * can see it.
 */
package com.zalrezo.mqm;

public class ScriptEngine {
	public boolean running;
	public String scriptPath;
	public String settingsPath;
	public ScriptListener listener;
	public int rotation;

	public void RunScript(String scriptPath, String settingsPath, ScriptListener listener) {
		this.scriptPath = scriptPath;
		this.settingsPath = settingsPath;
		this.listener = listener;
		running = true;
	}

	public void StopScript() {
		running = false;
	}

	public void NotifyRotationStatus(int rotation) {
		this.rotation = rotation;
	}
}
