/*
 * Computes the MD5 digest of a byte array or of a file and returns it as a lowercase hex string,
 * or null when the input is empty or missing or the digest fails. Both entry points feed the
 * digest in chunks of BUFFER_SIZE bytes and share bytesToHexString for the final formatting.
 */
package com.galnotra.sdk.base.downloader;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class MD5Util {

	private static final long BUFFER_SIZE = 8096L;

	static String getBufferMD5(byte[] buffer) {
		String md5 = null;
		if (buffer != null && buffer.length > 0) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// Walks the input in BUFFER_SIZE slices, with the last slice shortened to what
				// remains; e.g. 20000 bytes give slices at 0, 8096 and 16192, the last one 3808
				// bytes long.
				for (int i = 0; i * BUFFER_SIZE < buffer.length; i++) {
					ByteBuffer bbuf = ByteBuffer.wrap(buffer, (int) (i * BUFFER_SIZE), (int) Math.min(BUFFER_SIZE, buffer.length - i * BUFFER_SIZE));
					md.update(bbuf);
				}
				md5 = bytesToHexString(md.digest());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

		}
		return md5;
	}

	static String getFileMD5(String path) {
		String md5 = null;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists() && !file.isDirectory()) {
				MessageDigest md;
				FileInputStream in = null;
				try {
					md = MessageDigest.getInstance("MD5");
					in = new FileInputStream(file);
					for (int i = 0; i * BUFFER_SIZE < file.length(); i++) {
						// Each slice is a fresh read-only memory mapping of the file channel; an
						// OutOfMemoryError from mapping is caught below and leaves the result
						// null.
						MappedByteBuffer bbuf = in.getChannel().map(FileChannel.MapMode.READ_ONLY, i * BUFFER_SIZE,
								Math.min(BUFFER_SIZE, file.length() - i * BUFFER_SIZE));
						md.update(bbuf);
					}
					md5 = bytesToHexString(md.digest());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return md5;
	}

	private static String bytesToHexString(byte[] src) {
		String result = null;
		if (src != null && src.length > 0) {
			StringBuilder stringBuilder = new StringBuilder("");
			for (int i = 0; i < src.length; i++) {
				// Masks off sign extension so negative bytes map to 0..255; e.g. -1 becomes 255
				// and prints as "ff".
				int v = src[i] & 0xFF;
				String hv = Integer.toHexString(v);
				// Pads single-digit values so every byte takes two characters; e.g. 10 gives "a",
				// written as "0a", so a 16-byte MD5 digest yields 32 characters.
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
			}
			result = stringBuilder.toString();
		}
		return result;
	}
}
