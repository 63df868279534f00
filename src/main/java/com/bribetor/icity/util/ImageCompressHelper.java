/*
 * Prepares a photo for upload. newCompressImage measures the image without decoding its pixels,
 * downsamples it to the screen size, applies the EXIF rotation from readPictureDegree through
 * rotaingImageView, and writes a JPEG into btnPath. It returns the new file's path. It returns the
 * original path when the image is very tall or cannot be decoded, and null when the file cannot be
 * opened. getOSSObjectName builds a time-stamped object name that keeps the source suffix.
 */
package com.bribetor.icity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import net.bither.util.NativeUtil;

/**
 * 压缩图片工具类
 * 
 */
public class ImageCompressHelper {

	/**
	 * 根据手机屏幕的高宽调整图片的大小
	 * 
	 * @param screenHeight
	 * @param screenWidth
	 * @param pathName
	 * @return
	 */

	@SuppressWarnings("deprecation")
	public static String newCompressImage(int screenWidth, int screenHeight, String pathName,String picNewName,File btnPath) {
		SoftReference<Bitmap> bitMap = null;
		int algorithm = 0;
		File file = null;
		// 压缩图片到合适的位置显示
		// 读取图像的方向信息
		int digree = readPictureDegree(pathName);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		// 获取图片的大小信息
		BitmapFactory.decodeFile(pathName, opts);
		
		// The integer ratio decides the long-image case. A 1080x3000 photo on a 1920-high screen
		// gives 3000/1080 = 2, so it is compressed; a 1080x4000 photo gives 3, so its original
		// path is returned.
		if(opts.outHeight<=screenHeight || (opts.outHeight/opts.outWidth)<3){
			// 计算出图片的宽高比例
			int xSampleSize = opts.outWidth / screenWidth;
			int ySampleSize = opts.outHeight / screenHeight;

			// 根据计算结果给图片的大小进行定义（按屏幕和可能的图片大小进行估算）
			if (opts.outWidth > screenWidth) {
				if (xSampleSize <= 0 && ySampleSize <= 0) {
					opts.inSampleSize = 1;
				} else {
					// Uses the larger per-axis ratio: 4000x3000 on a 1080x1920 screen gives x = 3
					// and y = 1, so inSampleSize is 3.
					opts.inSampleSize = xSampleSize > ySampleSize ? xSampleSize
							: ySampleSize;
				}
			} else {
				opts.inSampleSize = 1;
			}
			opts.inJustDecodeBounds = false;
			if (algorithm != 0 && bitMap.get() != null) {
				bitMap.get().recycle();
			}

			// 根据指定的参数对大图片进行压缩，返回图片的流数据
			file = new File(pathName);
			try {
				InputStream fis = new FileInputStream(file);
				try {
					bitMap = new SoftReference<Bitmap>(
							BitmapFactory.decodeStream(fis, null, opts));
				} catch (OutOfMemoryError e) {
					// bitMap stays null after an OutOfMemoryError, so the check below returns the
					// original path.
					System.gc();
				}
				// 图片无法解码或内存不足时不压缩，与长图一样返回原图路径
				if (bitMap == null || bitMap.get() == null) {
					return pathName;
				}
				// rotaingImageView recycles the unrotated bitmap, so only the rotated one is
				// referenced afterwards.
				if (digree != 0 && bitMap != null && bitMap.get() != null) {
					// 旋转图片
					bitMap = new SoftReference<Bitmap>(rotaingImageView(digree,
							bitMap.get()));
				}
				if (!btnPath.exists()) {
					btnPath.mkdirs();
				}
				File jpegTrueFile = new File(btnPath,picNewName);
				String absSolutePath = jpegTrueFile.getAbsolutePath();

				// 转化为byte数组进行大小判断，大于 1MB的就按照新的压缩方式进行压缩，否则就直接按自身
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// The quality-100 encoding is done only to measure size; these bytes are never
				// written.
				bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);

				int dValue = baos.toByteArray().length / 1024;
				// Size is in whole kilobytes: 1,572,864 bytes gives 1536, which is above 1024, so
				// the native encoder writes the file.
				if (dValue > 1024) {
					NativeUtil.compressBitmap(bitMap.get(), 50, absSolutePath, false);
				} else {
					FileOutputStream newStream;
					try {
						
						newStream = new FileOutputStream(jpegTrueFile);
						if (bitMap != null && bitMap.get() != null) {
							bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50,
									newStream);
							bitMap.get().recycle();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
				}
				return absSolutePath;
			} catch (FileNotFoundException e) {
				
			}
			// Reached only when the source file cannot be opened.
			return null;
		}else{
			return pathName;
		}
		
		
	}
	
	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// Only the three pure rotations map to a degree. Normal, flipped and transposed
			// orientations leave 0, and so does an IOException.
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;

			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The input bitmap is recycled here, so callers must not draw or reuse it after this call.
		bitmap.recycle();
		return resizedBitmap;
	}

    public static String getOSSObjectName(String imagePath){
        String suffix = AndroidHelper.getSuffix(imagePath);
        if(StringHelper.isNotBlank(suffix)){
            // The name is "android-", a compact timestamp to the millisecond and a value from
            // createRandom(10000, 99999), plus the source suffix when one exists.
            return "android-"+ TimeHelper.getCurrentCompactTimeToMillisecond()+ StringHelper.createRandom(10000, 99999)+"."+suffix;
        }else{
            return "android-"+ TimeHelper.getCurrentCompactTimeToMillisecond()+ StringHelper.createRandom(10000, 99999);
        }
    }
}
