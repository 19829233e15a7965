/*
 * Wraps android.util.Base64 with DEFAULT flags, which include line breaks in the output, to
 * convert strings, byte arrays and bitmaps. The image helpers downscale each bitmap with
 * compressBitmap and then store it as JPEG at quality 50 before encoding. Most helpers report
 * failure by returning null rather than throwing.
 */
package com.mibelix.reading.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Util {
	public static String encode(String str) {
		return encode(str, "UTF-8");
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * Returns null when the charset is not supported or str is null.
	 */
	public static String encode(String str, String charset) {
		String encodestr = null;
		try {
			encodestr = Base64.encodeToString(str.getBytes(charset), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodestr;
	}

	public static String decode(String str, String charset) {
		try {
			// The Base64 text is read with the platform default charset, which is safe because
			// Base64 is ASCII. If decode(byte[]) returns null, the String constructor throws, and
			// that is caught here so the method returns null.
			str = new String(decode(str.getBytes()), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return str;
	}

	/**
	 * Unlike the byte[] overload, this does not catch errors, so malformed input throws
	 * IllegalArgumentException to the caller.
	 */
	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	public static byte[] decode(byte[] data) {
		byte[] decode = null;
		try {
			decode = Base64.decode(data, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decode;
	}

	/**
	 * 将图片转换成Base64编码的字符串
	 */
	public static String convertImageToString(Bitmap bm) {
		Bitmap _bm = compressBitmap(bm);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		_bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);  
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}
	
	/**
	 * 将图片文件转换成Base64编码的字符串
	 */
	public static String convertImageFileToString(String picPath) {
		Bitmap bm = BitmapFactory.decodeFile(picPath);
		// Returns null when the file is missing or cannot be decoded as an image.
		if (bm == null) return null;
		Bitmap _bm = compressBitmap(bm);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		_bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);  
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}
	
	/**
	 * base64转为bitmap
	 */
	public static Bitmap convertStringToImage(String base64String) {
		try {
			// Invalid Base64 is caught and yields null. Bytes that are not an image also give null
			// from decodeByteArray.
			byte[] imagebyte = Base64.decode(base64String, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(imagebyte,
					0, imagebyte.length);
		} catch (Exception e) {
			return null;
		}
	}
	
	/*
	 * 按长边的千分比整数倍缩小图片尺寸
	 */
	public static Bitmap compressBitmap(Bitmap bm) {
		// The scale factor is the integer part of the long side divided by 1000. For a 2500x1800
		// image, ratio is 2 and the result is 1250x900. Any long side under 2000 gives a ratio of
		// 0 or 1 and leaves the size unchanged.
		int height = bm.getHeight();
		int width = bm.getWidth();

		int ratio = 1000;
		
		if (height > width) {
			ratio = height / ratio;
		} else {
			ratio = width / ratio;
		}

		if (ratio > 0) {
			height /= ratio;
			width /= ratio;
		}

		// Scaling is done without filtering, so no smoothing is applied.
		return Bitmap.createScaledBitmap(bm, width, height, false);
	}
}
