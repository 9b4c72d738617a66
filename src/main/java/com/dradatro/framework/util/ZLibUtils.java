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
		String rtn = null;
		byte[] input = str.getBytes("UTF-8");
		// Default Deflater writes the zlib format, which decompress's default Inflater expects;
		// both settings must stay paired.
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(input);
		compresser.finish();
		// Output buffer starts at input size as a guess; the stream grows if the compressed data
		// is larger.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			byte[] output = bos.toByteArray();
			rtn = Base64.encode(output);
		} catch (Exception e) {
			rtn = str;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// end() releases the native zlib memory; skipping it leaks that memory until finalization.
		compresser.end();
		return rtn;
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
		String rtn = null;
		// Base64 decoding happens outside the try, so bad Base64 is not caught by the fallback
		// below; it runs before the Inflater is made, so nothing is left to end().
		byte[] input = Base64.decode(str);
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(input);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[1024];
			// Input that is truncated, or asks for a preset dictionary, leaves inflate returning 0
			// without finishing; that is a failure, so the original string is returned.
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				if (i == 0 && !decompresser.finished() && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new IOException("truncated input");
				}
				bos.write(buf, 0, i);
			}
			byte[] output = bos.toByteArray();
			rtn = new String(output,"UTF-8");
		} catch (Exception e) {
			rtn = str;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		decompresser.end();
		return rtn;
	}
}
