/*
 * Static file helpers: write or read a whole file as a byte array, create temporary files in the
 * app cache, and build paths under app folders. saveFile and readFile print errors instead of
 * throwing, while the temp-file helpers pass IOException to the caller.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Overwrites any existing file; errors are only printed, so the caller is not told the write
	 * failed.
	 */
	public static void saveFile(byte[] file, String filepath) {
		try {
			File f = new File(filepath);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
					f));
			bos.write(file);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] readFile(String filepath) {
		byte[] b = null;
		// URL-encoded spaces ("%20") are turned back into real spaces before the file is looked
		// up.
		String s = filepath.replaceAll("%20", " ");
		if(!new File(s).exists() )
			return b;
		File f = new File(s);
		// The buffer is sized to the whole file length, and null is returned above when the file
		// does not exist.
		b = new byte[(int) f.length()];

		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
					f));
			try {
				bis.read(b);
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return b;
	}

	public static File createTempFile(Context context, byte[] data,
									  String prefix, String suffix) throws IOException {
		File tempFile = File.createTempFile(prefix, suffix,
				context.getCacheDir());
		// deleteOnExit removes the file only when the runtime exits normally.
		tempFile.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(tempFile);
		fos.write(data);
		fos.close();
		return tempFile;
	}

	public static FileDescriptor getTempFileDescriptor(Context context,
													   byte[] data) throws IOException {

		// The descriptor belongs to the stream opened here, so it remains valid while that stream
		// is open.
		File file = createTempFile(context, data, "test", "swf");
		FileInputStream fis = new FileInputStream(file);

		return fis.getFD();
	}

	public static final String getDirPath(Context context) {
		// The directory is created if it does not exist.
		File f = context.getDir("", Context.MODE_PRIVATE);
		return f.getAbsolutePath();
	}


	public static final String getFilePath(Context context, String filename) {
		// Builds the external storage root, then the AppName folder, then the file name, joined
		// with "/".
		return Environment.getExternalStorageDirectory().toString()+"/"+PubVar.AppSettings.AppName+"/"+filename;
	}
	public static final String getDecriptedPath(Context context, String filename) {
		return  PubVar.AppSettings.AppExternalPath+ File.separator+filename;

	}
}
