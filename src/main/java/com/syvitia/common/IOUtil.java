/*
 * File helpers that check, create and delete paths without throwing to the caller. deleteFile
 * recurses into directories through deleteRecursively and deleteChildren, and deleteSingleFile
 * removes each entry. The silent flag makes deleteSingleFile rename an entry to a timestamped name
 * before deleting it. createDirs removes a plain file sitting at the target path before calling
 * mkdirs.
 */
package com.syvitia.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;

public class IOUtil {
	public static final void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean existsPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return exists(new File(path));
	}
	
	public static boolean exists(File file) {
		boolean result = false;
		if (file != null) {
			try {
				result = file.exists();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static void createDirs(String dirs) {
		if (TextUtils.isEmpty(dirs)) {
			return;
		}
		
		createDirs(new File(dirs));
	}

	public static void createDirs(File dirs) {
		createDirs(dirs, false);
	}

	public static boolean deletePath(String path) {
		if (TextUtils.isEmpty(path)) {
			// An empty path counts as already deleted and returns true, whereas deleteFile returns
			// false for a null or missing File.
			return true;
		}
		
		return deleteFile(new File(path));
	}
	
	public static boolean deleteFile(File file) {
		return deleteFile(file, false);
	}

	// In silent mode the file is renamed before deleting
	private static boolean deleteSingleFile(File file, boolean silent) {
		boolean deleted = false;
		if (file != null && file.exists()) {
			if (silent) {
				try {
					// The renamed path is the original plus a dash and the current millis. If the
					// rename or that delete fails, the code falls back to deleting the original
					// file.
					File tmpFile = new File(file.getAbsolutePath() + "-" + System.currentTimeMillis());
					file.renameTo(tmpFile);
					deleted = tmpFile.delete();
				} catch (Throwable t) {
				}
			}
			if (!deleted) {
				deleted = file.delete();
			}
		}
		return deleted;
	}

	private static boolean deleteChildren(File dir, boolean silent) {
		// Returns only the result of the last child handled, so an earlier child that failed to
		// delete is not reflected.
		boolean result = false;
		if (dir.exists() && dir.isDirectory()) {
			File[] subFiles = dir.listFiles();
			for (File file : subFiles) {
				if (file.isFile()) {
					result = deleteSingleFile(file, silent);
				} else if (file.isDirectory()) {
					result = deleteRecursively(file, silent);
				}
			}
		}
		return result;
	}
	private static boolean deleteRecursively(File dir, boolean silent) {
		try {
			// The children's result is ignored; success depends on deleting the directory itself,
			// and that fails if anything remains inside.
			deleteChildren(dir, silent);
			return deleteSingleFile(dir, silent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void createDirs(File dirs, boolean silent) {
		if (dirs != null) {
			if (dirs.exists() && !dirs.isDirectory()) {
				if (BuildCfg.DEBUG) {
					Log.e("IOUtil", "createDirs but exists: " + dirs.getAbsolutePath());
				}
				deleteSingleFile(dirs, silent);
			}
			// The mkdirs result is not checked, and the method reports nothing to the caller.
			dirs.mkdirs();
		}
	}

	public static boolean deleteFile(File file, boolean silent) {
		if (file == null || (file != null && !file.exists())) {
			return false;
		}

		if (file.isDirectory()) {
			return deleteRecursively(file, silent);
		}
		return deleteSingleFile(file, silent);
	}
}
