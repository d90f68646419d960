/*
 * Computes MD5 digests as lowercase hex strings, either of a string's UTF-8 bytes or of a file's
 * contents streamed through a DigestInputStream. Each digest byte becomes two hex characters, and
 * the file path uses the hexDigits table for this.
 */
package com.ak.android.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

	protected static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * MD5加密
	 *
     * @param s 需要加密的串
     * @return 加密后的串
     */
	public static String md5(String s) {
		StringBuffer out = new StringBuffer();
		// A null input, or any failure while hashing, gives an empty string instead of an
		// exception.
		if (s != null) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] digest = md5.digest(s.getBytes("UTF-8"));
				for (int i = 0; i < digest.length; i++) {
					int v = digest[i] & 0xFF;
					// Integer.toHexString drops leading zeros, so values below 16 get a "0" first:
					// 0x0f becomes "0f", which keeps the result at 32 characters for the 16-byte
					// digest.
					if (v < 16) {
						out.append("0");
					}
					out.append(Integer.toHexString(v));
				}
			} catch (Throwable e) {
			}
		}
		return out.toString();
	}

	public static String md5File(File file) throws IOException,
			NoSuchAlgorithmException {
		FileInputStream fis = new FileInputStream(file);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		DigestInputStream dis = new DigestInputStream(fis, md5);

		byte[] buffer = new byte[256 * 1024];
		try {
			// Reading to the end is what feeds every byte into the digest; the data read is thrown
			// away.
			while (true) {
				if (dis.read(buffer) <= 0)
					break;
			}
			md5 = dis.getMessageDigest();
		} finally {
			dis.close();
			fis.close();
		}
		byte[] digest = md5.digest();
		return bytesToHex(digest, digest.length);
	}

	private static String bytesToHex(byte[] bytes) {
		int len = bytes.length;
		StringBuffer stringbuffer = new StringBuffer(len * 2);
		for (int pos = 0; pos < len; pos++) {
			appendByteHex(bytes[pos], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static String bytesToHex(byte[] bytes, int len) {
		StringBuffer stringbuffer = new StringBuffer(len * 2);
		for (int pos = 0; pos < len; pos++) {
			appendByteHex(bytes[pos], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static void appendByteHex(byte byte0, StringBuffer stringbuffer) {
		// The high nibble is written first: for byte -1, both (byte0 & 0xf0) >> 4 and byte0 & 0x0f
		// equal 15, giving "ff".
		stringbuffer.append(hexDigits[(byte0 & 0xf0) >> 4]);
		stringbuffer.append(hexDigits[byte0 & 0x0f]);
	}
}
