/*
 * Hands out one process-wide ScriptService, created when the class loads.
 */
package com.zalrezo.elfin.service;

public class ServiceLocator {
	private static final ScriptService scriptService = new ScriptService();

	public static ScriptService getScriptService() {
		return scriptService;
	}
}
