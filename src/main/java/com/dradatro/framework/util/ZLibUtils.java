package com.dradatro.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.kobjects.base64.Base64;

/**
 * description : ZLibUtils工具类
 */
public abstract class ZLibUtils {

	/**
	* desc 功能描述: 压缩一个字符串
	* 
	* @param str
	*            字符串
	* @return String 压缩后的Base64字符串，压缩失败时返回原字符串
	* @throws UnsupportedEncodingException
	*/
	public static String compress(String str) throws UnsupportedEncodingException {
		String result = null;
		byte[] input = str.getBytes("UTF-8");
		// Default Deflater writes the zlib format, which decompress's default Inflater expects;
		// both settings must stay paired.
		Deflater deflater = new Deflater();
		deflater.reset();
		deflater.setInput(input);
		deflater.finish();
		// Output buffer starts at input size as a guess; the stream grows if the compressed data
		// is larger.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				int count = deflater.deflate(buf);
				bos.write(buf, 0, count);
			}
			byte[] output = bos.toByteArray();
			result = Base64.encode(output);
		} catch (Exception e) {
			result = str;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// end() releases the native zlib memory; skipping it leaks that memory until finalization.
		deflater.end();
		return result;
	}

	/**
	 * desc 功能描述: 解压一个字符串
	 * 
	 * @param str
	 *            Base64编码的压缩字符串
	 * @return String 解压后的字符串，解压失败时返回原字符串
	 * @throws IOException
	 */
	public static String decompress(String str) throws IOException {
		String result = null;
		// Base64 decoding happens outside the try, so bad Base64 is not caught by the fallback
		// below; it runs before the Inflater is made, so nothing is left to end().
		byte[] input = Base64.decode(str);
		Inflater inflater = new Inflater();
		inflater.reset();
		inflater.setInput(input);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[1024];
			// Input that is truncated, or asks for a preset dictionary, leaves inflate returning 0
			// without finishing; that is a failure, so the original string is returned.
			while (!inflater.finished()) {
				int count = inflater.inflate(buf);
				if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new IOException("truncated input");
				}
				bos.write(buf, 0, count);
			}
			byte[] output = bos.toByteArray();
			result = new String(output,"UTF-8");
		} catch (Exception e) {
			result = str;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		inflater.end();
		return result;
	}
}
