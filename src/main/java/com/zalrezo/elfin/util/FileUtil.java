/*
 * Reads a whole file as UTF-8 text; any IO error, a missing file included, gives an empty string
 * instead of an exception.
 */
package com.zalrezo.elfin.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
	//以UTF-8读取整个文件, 读不了时返回空串
	public static String readFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
