/*
 * Stand-in for the script engine library that the app runs on a device; it is not that library.
 * It reads a script's UI file for real: the file beside the script with the script's name and the
 * extension .ui.
 */
package com.zalrezo.mqm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MiscUtilities {
	/** Returns the UI file's text, or "" where it can't be read. The flag is taken as the engine's call has it. */
	public String LoadUIFile(String scriptPath, boolean flag) {
		String uiPath = scriptPath.replaceFirst("\\.[^./]*$", "") + ".ui";
		try {
			return new String(Files.readAllBytes(Paths.get(uiPath)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
