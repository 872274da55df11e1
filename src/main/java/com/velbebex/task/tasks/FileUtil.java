/*
 * Static java.io helpers that never throw to the caller: a failed read gives an empty string, a
 * failed write only prints its stack trace, and a failed delete is ignored. writeFile makes
 * missing parent folders, so date-named task folders need no separate mkdirs.
 */
package com.velbebex.task.tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** File helpers over java.io; paths may be relative to the working directory. */
public class FileUtil {

	public static boolean isExistFile(String path) {
		return new File(path).exists();
	}

	/** Reads the whole file as UTF-8; a missing or unreadable file gives "". */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try (InputStream in = new FileInputStream(file)) {
			// The buffer is sized from the length at open time; if the file shrinks, the loop
			// stops at end of stream and only the bytes read are decoded, and an empty file skips
			// the loop.
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) != -1; ) {
				read += n;
			}
			return new String(bytes, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** Writes str as UTF-8, replacing the file and making its parent folders first. */
	public static void writeFile(String path, String str) {
		File file = new File(path);
		// The absolute form is taken because a bare relative name such as "notes" has no parent of
		// its own.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file, false)) {
			out.write(str.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Removes a file, or a folder with all it holds. */
	public static void deleteFile(String path) {
		File file = new File(path);
		// listFiles gives null for a plain or missing file, which ends the recursion; children go
		// first because a folder that still holds entries can't be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		file.delete();
	}

	/** Clears list and fills it with the absolute paths of the folder's entries; a missing folder gives none. */
	public static void listDir(String path, ArrayList<String> list) {
		list.clear();
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			list.add(file.getAbsolutePath());
		}
	}
}
