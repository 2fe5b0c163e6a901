/*
 * Manages the app's file storage under a base folder on external storage, with one subfolder per
 * integer type flag. getDirPath maps a flag to its folder, appends a slash and creates the folder;
 * getFilePath, createFile, saveBitmap, getCacheSize and clearCache all go through it, so each of
 * them also creates directories as a side effect. Other helpers delete trees, measure and format
 * sizes, read streams into byte arrays, and write bitmaps before broadcasting a media-scan request
 * so gallery apps pick up the file.
 */
package com.obneza.news.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obneza.news.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件API，所有文件读写操作通过本类来统一控制
 */
public class FileUtils {

	/*----------------------------------------------------------------- Constant */
	/**
	 * 外部存储卡（SDCard）的绝对路径<br>
	 * 例如：/mnt/sdcard
	 */
	public static final String sdCardPath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * 私有存储路径（日志数据，崩溃日志等）
	 */
	public static final int DIR_LOG = 0x01 << 1;
	/**
	 * 数据库数据目录
	 */
	public static final int DIR_DB = 0x01 << 2;
	/**
	 * 图片数据目录
	 */
	public static final int DIR_IMAGE = 0x01 << 3;
	/**
	 * 缓存文件目录
	 */
	public static final int DIR_CACHE = 0x01 << 5;
	/**
	 * 应用程序的存储目录
	 */
	public static final int DIR_APP = 0x01 << 4;
	/** 缓存的最大值限制（10M） */
	public static final long MAX_CACHE_SIZE = 1024L * 1024 * 10;

	/*----------------------------------------------------------------- Static*/
	private static String baseDir = sdCardPath + "/obneza/news";
	/**
	 * The log, image, app and cache folders are fixed when the class loads, from sdCardPath; the
	 * database folder is instead resolved on every call in getDirPath.
	 */
	private static String logDir = baseDir + "/log";
	private static String imageDir = baseDir + "/image";
	private static String appDir = baseDir + "/app";
	private static String cacheDir = baseDir + "/cache";
	/**
	 * Media scanners skip a folder holding a .nomedia file, so this marker in the base folder
	 * keeps the app's images out of galleries once createNoMediaFile has run.
	 */
	private static final String noMediaPath = baseDir + "/.nomedia";

	private static void reserved() {
		// Do nothing
	}

	/**
	 * 返回存储目录的绝对路径，该方法根据类型参数返回相应类型的存储目录<br>
	 * 例如：{@link #sdCardPath} + "/obneza/news/log/"
	 * 
	 * @param type
	 *            目录类型
	 * @return 目录的绝对路径
	 */
	public static String getDirPath(int type) {
		// A type matching no case leaves dir empty, so the result is just "/" and createDirs is
		// run on the root.
		String dir = "";
		File dbFile;
		switch (type) {
		case DIR_APP:
			dir = appDir;
			break;
		case DIR_DB:
			// getExternalCacheDir returns null when external storage is unavailable, so the
			// database folder falls back to the base folder.
			dbFile = MyApplication.gContext.getExternalCacheDir();
			if (dbFile != null) {
				dir = dbFile.getAbsolutePath() + "/db";
			} else {
				dir = baseDir + "/db";
			}
			break;
		case DIR_LOG:
			dir = logDir;
			break;
		case DIR_IMAGE:
			dir = imageDir;
			break;
		case DIR_CACHE:
			dir = cacheDir;
			break;
		}

		// The trailing slash lets saveBitmap append a file name directly; getFilePath and
		// createFile add File.separator as well, giving ".../image//temp", which File normalizes.
		dir += "/";
		Logger.log("dir" + dir + "type:" + type);
		// Failures to create the folder are swallowed, so the path is returned even when the
		// folder does not exist.
		try {
			createDirs(dir);
		} catch (Exception e) {
		}
		return dir;
	}

	/**
	 * 检测 SD 卡是否可用
	 * 
	 * @return [true]:可用，[false]:不可用
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 检测手机中是否有足够的存储空间（10M）
	 * 
	 * @return true or false
	 */
	public static boolean hasMinimumSpace() {
		// The threshold is 10 MB, 10,485,760 bytes, the same value as MAX_CACHE_SIZE.
		return hasAvailableSpace(1024 * 1024 * 10);
	}

	/**
	 * 检测SD卡中是否有足够的存储空间
	 * 
	 * @param minSize
	 * @return true or false
	 */
	public static boolean hasAvailableSpace(float minSize) {
		boolean available = false;
		if (isSdCardMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Free bytes are available blocks times block size. For example, 1000 blocks of 4096
			// bytes give 4,096,000 bytes, which is below 10 MB, so the check fails; the space must
			// be strictly greater than minSize.
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			if (minSize < (availableBlocks * blockSize)) {
				available = true;
			}
		}
		return available;
	}

	/**
	 * 返回一个存储文件的绝对路径，当文件夹不存在的时候会创建文件夹，已存在的同名文件会被删除。<br>
	 * （注意：文件名中特殊字符会被替换成下划线，见{@link #sanitizeFileName(String)}）
	 * 
	 * @param type
	 *            存储文件的类型
	 * @param fileName
	 *            文件名
	 * @return 返回文件绝对路径
	 */
	public static String getFilePath(int type, String fileName) {
		// A null or empty name becomes "temp", so such calls all share one file.
		if (TextUtils.isEmpty(fileName)) {
			fileName = "temp";
		}
		String filePath = getDirPath(type) + File.separator + sanitizeFileName(fileName);
		File file = new File(filePath);
		// Only a path is returned, but any existing file there is deleted first so the caller
		// writes fresh; the delete result is ignored.
		if (file.exists()) {
			file.delete();
		}
		return filePath;
	}

	/**
	 * 创建一个新的空文件，已存在的同名文件会先被删除。
	 * 
	 * @param type
	 *            存储文件的类型
	 * @param fileName
	 *            文件名
	 * @return 文件对象或者为 null
	 */
	public static File createFile(int type, String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			fileName = "temp";
		}
		String filePath = getDirPath(type) + File.separator + sanitizeFileName(fileName);
		File file = new File(filePath);
		try {
			// Only a regular file is removed. If a directory has this name, createNewFile returns
			// false without throwing, and that directory's File is returned.
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			// On IOException, null is returned, so callers must check the result.
			file = null;
		}
		return file;
	}

	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param fileOrDir
	 *            要删除的文件或者文件夹路径
	 * @return 删除成功返回 true，否则返回 false。
	 */
	public static boolean deleteRecursive(String fileOrDir) {
		if (TextUtils.isEmpty(fileOrDir)) {
			return false;
		}

		boolean result = false;

		File dir = new File(fileOrDir);
		// A missing path gives false here, whereas the File overload treats it as success.
		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] children = dir.listFiles();
				if (children != null && children.length > 0) {
					for (File child : children) {
						// Each child's result is ignored; a child that survives keeps the
						// directory non-empty, so the final delete returns false.
						deleteRecursive(child.getAbsolutePath());
					}
				}
			}
			result = dir.delete();
		}

		return result;
	}

	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param fileOrDir
	 *            要删除的文件或者文件夹
	 * @return 删除成功或文件不存在返回 true，否则返回 false。
	 */
	public static boolean deleteRecursive(File fileOrDir) {
		if (fileOrDir == null) {
			return false;
		}

		boolean result = false;

		File dir = fileOrDir;
		// A file that does not exist counts as deleted and returns true.
		if (!dir.exists()) {
			result = true;
		} else {
			if (dir.isDirectory()) {
				File[] children = dir.listFiles();
				if (children != null && children.length > 0) {
					for (File child : children) {
						deleteRecursive(child.getAbsolutePath());
					}
				}
			}
			result = dir.delete();
		}

		return result;
	}

	/**
	 * 创建 .nomedia文件
	 */
	public static void createNoMediaFile() {
		File noMedia = new File(noMediaPath);
		try {
			if (!noMedia.exists()) {
				// The base folder must exist first, because createNewFile throws when the parent
				// directory is missing.
				noMedia.getParentFile().mkdirs();
				noMedia.createNewFile();
			}
		} catch (IOException e) {
			Logger.log(e);
		}
	}

	/**
	 * 创建一个文件目录
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean createDirs(String dir) {
		if (dir == null) {
			return false;
		}
		return createDirs(new File(dir));
	}

	/**
	 * 创建目录
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean createDirs(File dir) {
		if (dir == null) {
			return false;
		}

		// Returns true if the path is already a directory. mkdirs returns false if a plain file
		// occupies the path.
		return dir.isDirectory() ? true : dir.mkdirs();
	}

	/**
	 * Closes 'closeable', ignoring any exceptions. Does nothing if 'closeable' is null.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Reads 8 KB chunks until read returns -1. The input stream stays open for the caller to
	 * close; closing a ByteArrayOutputStream has no effect.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		// Read the entire resource into a local byte buffer.
		ByteArrayOutputStream byteBuffer = null;
		try {
			byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024 * 8;
			byte[] buffer = new byte[bufferSize];
			int read;
			while (true) {
				read = inputStream.read(buffer);
				if (read == -1) {
					break;
				}
				byteBuffer.write(buffer, 0, read);
			}
			byteBuffer.flush();
			return byteBuffer.toByteArray();
		} finally {
			closeQuietly(byteBuffer);
		}
	}

	/*----------------------------------------------------------------- Public*/
	public static String saveBitmap(Bitmap bitmap) {
		// The file name is appended with no separator, relying on getDirPath's trailing slash; the
		// bitmap is saved as JPEG at quality 58.
		String path = getDirPath(DIR_IMAGE) + BitmapSaver.generateFileName() + ".jpg";
		BitmapSaver.save(bitmap, path, 58, Bitmap.CompressFormat.JPEG);
		return path;
	}

	/**
	 * 保存bitmap到本地， 并扫描文件
	 * 
	 * @param bitmap
	 *            需要保存的bitmap
	 * @param context
	 *            用于发送扫描广播的 context
	 */
	public static String saveBitmap(Bitmap bitmap, Context context) {
		String path = getDirPath(DIR_IMAGE) + BitmapSaver.generateFileName() + ".jpg";
		BitmapSaver.save(bitmap, path, 58, Bitmap.CompressFormat.JPEG);
		// Broadcasting a scan request lets the media scanner index the new image.
		scanMediaFile(context, path);
		return path;
	}

	/**
	 * 扫描文件
	 * 
	 * @param context
	 * @param filePath
	 */
	private static void scanMediaFile(Context context, String filePath) {
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri localUri = Uri.fromFile(new File(filePath));
		scanFileIntent.setData(localUri);
		context.sendBroadcast(scanFileIntent);
	}

	/**
	 * 去除非法文件名字符
	 * 
	 * @param displayName
	 * @return
	 */
	public static String sanitizeFileName(String displayName) {
		// Replaces '/', ':' and '?' with '_' and cuts the name to 58 characters, so "a/b:c?"
		// becomes "a_b_c_". A null or empty name is returned unchanged.
		if (!TextUtils.isEmpty(displayName)) {
			displayName = displayName.replace('/', '_');
			displayName = displayName.replace(':', '_');
			displayName = displayName.replace("?", "_");
			// 文件名不能太长
			if (displayName.length() > 58) {
				displayName = displayName.substring(0, 58);
			}
		}

		return displayName;
	}

	/**
	 * 计算当前cache目录下与包下文件总大小
	 * 
	 * @return
	 */
	public static String getCacheSize() {

		long fileSize = 0;
		// The database folder is not counted. Each getDirPath call also creates its folder, so
		// measuring creates any folder that is missing.
		fileSize += getFolderSize(new File(FileUtils.getDirPath(FileUtils.DIR_APP)));
		fileSize += getFolderSize(new File(FileUtils.getDirPath(FileUtils.DIR_LOG)));
		fileSize += getFolderSize(new File(FileUtils.getDirPath(FileUtils.DIR_CACHE)));
		fileSize += getFolderSize(new File(FileUtils.getDirPath(FileUtils.DIR_IMAGE)));

		return formatSize(fileSize);
	}

	/**
	 * 取得目录下的所有文件和文件夹总大小
	 * 
	 * @param dir
	 * @return
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		if (dir == null) {
			return size;
		}
		// A plain file passed in is measured as itself. A null from listFiles, such as an
		// unreadable folder, adds nothing.
		File[] files = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					size += getFolderSize(file);
				} else {
					size += file.length();
				}
			}
		}
		return size;
	}

	/**
	 * 删除cache目录下与包下所有文件
	 */
	public static void clearCache() {
		// Files are removed but subfolders stay, as does the database folder.
		deleteContents(new File(FileUtils.getDirPath(FileUtils.DIR_APP)));
		deleteContents(new File(FileUtils.getDirPath(FileUtils.DIR_LOG)));
		deleteContents(new File(FileUtils.getDirPath(FileUtils.DIR_CACHE)));
		deleteContents(new File(FileUtils.getDirPath(FileUtils.DIR_IMAGE)));
	}

	/**
	 * 删除目录中的所有文件，不删除目录本身
	 * 
	 * @param dir
	 */
	public static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}

		// Only plain files are deleted, with results ignored; subdirectories are recursed into but
		// left in place.
		File[] children = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteContents(child);
				} else {
					child.delete();
				}
			}
		}
	}

	/**
	 * 格式化单位
	 * 
	 * @param size
	 * @return
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		// Sizes under 1024 bytes fall into the MB branch, so 512 becomes "0.00MB", while 1536
		// becomes "1.50KB" and 3 GiB becomes "3.00GB".
		if (size >= 1024 && size < 1024 * 1024) {
			fileSizeString = df.format((double) size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			fileSizeString = df.format((double) size / (1024 * 1024)) + "MB";
		} else {
			fileSizeString = df.format((double) size / (1024 * 1024 * 1024)) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * Save Image to Gallery
	 * 
	 * @param context
	 * @param bitmap
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		// Writes to a "kfimages" folder at the storage root, not the base folder. mkdir creates
		// only that one level, and its result is ignored.
		File galleryDir = new File(Environment.getExternalStorageDirectory(), "/kfimages");
		if (!galleryDir.exists()) {
			galleryDir.mkdir();
		}
		// The current time in milliseconds names the PNG, so two calls within one millisecond
		// reuse the same name.
		String fileName = System.currentTimeMillis() + ".png";
		File file = new File(galleryDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 is ignored by compress.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			// Write failures are only printed, and the method still goes on to insert and
			// broadcast.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// insertImage adds a copy of the saved file to the MediaStore under the same name, and
			// the broadcast below asks the scanner to index the original.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(file.getAbsolutePath()));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}
}
