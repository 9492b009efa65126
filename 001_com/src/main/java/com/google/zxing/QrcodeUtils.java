/*
 * Turns a text into a QR code image saved as a JPEG file in the download directory, and reuses an
 * earlier file made for the same text. createQrcodeFile names the file after the text's hash and,
 * when no such file exists, calls createQRImage. That method encodes the text with QRCodeWriter,
 * paints one opaque black or white pixel per matrix cell, can crop the white border with
 * deleleWhite, can paste a centred logo with addLogo, and then writes the result. Encoding and
 * writing errors come back as a null path or false.
 */
package com.google.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.store.AppResourceIds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QrcodeUtils {

	/**
	 * Same as the full overload, with border cropping turned off.
	 */
	public static String createQrcodeFile(Context context, String text, int width, int height, boolean hasLogo) {
		return createQrcodeFile(context, text, width, height, hasLogo, false);
	}

	/**
	 * Static synchronized, so calls run one at a time across threads and two calls for the same
	 * text cannot write its file together. Blank text, including text of only whitespace, gives
	 * null. The file name depends only on the text, so an existing file is returned as it is, and
	 * the size and logo settings of the later call have no effect.
	 */
	public static synchronized String createQrcodeFile(Context context,
                                                       String text, int width, int height, boolean hasLogo, boolean isWhiteCollect) {
		Log.i("QrcodeUtils", "text:" + text);
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String nameMD5 = HashUtils.hash(text);
		String path = DownloadFiles.getDir(context);

		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File qrCodeFile = new File(path, nameMD5);
		String fileName = qrCodeFile.getAbsolutePath();
		if (qrCodeFile.exists()) {
			return fileName;
		} else {
			try {
				// -1 is the marker that createQRImage reads as no logo.
				int resId = -1;
				if (hasLogo) {

					resId = AppResourceIds.DrawableRes.ic_launcher_qrd;
				}
				if(createQRImage(context, text, width, height,
						resId, fileName, isWhiteCollect)) {
					return fileName;
				} else {
					// A failed write can leave a partial file behind, and the existence check
					// above would hand it out next time.
					qrCodeFile.delete();
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}
	}

	public static boolean createQRImage(Context context, String text, int QR_WIDTH, int QR_HEIGHT,
			int resId, String filePath, boolean isWhiteCollect) {
		boolean bResult = false;
		try {
			// 判断内容是否为空
			if (TextUtils.isEmpty(text)) {
				return false;
			}
			// The hints ask for UTF-8 text, error correction level H, which tolerates the most
			// hidden modules such as those under the centred logo, and a quiet border one module
			// wide.
			Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
			hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 容错级别 这里选择最高H级别
			hintMap.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// 设置空白边距的宽度
			hintMap.put(EncodeHintType.MARGIN, 1);
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hintMap);
			// Pixels are stored row by row: column x, row y sits at y * QR_WIDTH + x, so with
			// width 200 the point (5, 2) is index 405.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			if (isWhiteCollect) {
				bitmap = deleleWhite(QR_WIDTH, QR_HEIGHT, pixels, bitmap);
			}
			if (resId != -1) {
				Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				if (logoBitmap != null) {
					bitmap = addLogo(bitmap, logoBitmap);
					// addLogo draws a scaled copy, so the decoded logo can be recycled right away.
					logoBitmap.recycle();
				}
			}
			
			// If addLogo returned null, compress throws, and the catch below turns that into
			// false.
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				bResult = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Crops the frame by the same amount on both sides. x becomes the column of the first black
	 * pixel in the last row that has one, and y becomes the row of the first black pixel in the
	 * last column that has one. For example, a 200 by 200 image with x = 12 and y = 12 becomes 176
	 * by 176, starting at (12, 12). The input bitmap is recycled.
	 */
	private static Bitmap deleleWhite(int WIDTH, int HEIGHT, int[] pixels, Bitmap bitmap) {
		int x = 0;
		int y = 0;
		// 每行第一个黑点的横坐标，取最后一个含黑点的行
		for (int i = 0; i < HEIGHT; i++) {
			for (int j = 0; j < WIDTH; j++) {
				if (pixels[WIDTH * i + j] == 0xff000000) {
					x = j;
					break ;
				}
			}
		}
		// 每列第一个黑点的纵坐标，取最后一个含黑点的列
		for (int i = 0; i < WIDTH; i++) {
			for (int j = 0; j < HEIGHT; j++) {
				if (pixels[WIDTH * j + i] == 0xff000000) {
					y = j;
					break ;
				}
			}
		}

		Bitmap b2 = Bitmap.createBitmap(bitmap, x, y, WIDTH - x * 2, HEIGHT - y * 2);
		bitmap.recycle();
		bitmap = b2;
		return bitmap;
	}

	/**
	 * Both sizes come from src's width alone: the logo is scaled to one fifth of it and a white
	 * backing square to one quarter, and both are centred. With src at 400 by 400 and a logo at
	 * 100 by 100, scaleFactor is 0.8, giving an 80 by 80 logo at (160, 160) over a square from
	 * (150, 150) to (250, 250). Returns null when src is missing or empty or drawing fails, and
	 * returns src unchanged when the logo is missing or empty.
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		if (src == null) {
			return null;
		}
		if (logo == null) {
			return src;
		}
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();

		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}
		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}

		float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
		float scaleRectFactor = srcWidth * 1.0f / 4 / logoWidth;
		RectF rect = new RectF();
		rect.left = (srcWidth - logoWidth * scaleRectFactor) / 2;
		rect.top = (srcHeight - logoHeight * scaleRectFactor) / 2;
		rect.right = rect.left + logoWidth * scaleRectFactor;
		rect.bottom = rect.top + logoHeight * scaleRectFactor;

		Bitmap bitmap = null;
		Matrix m = new Matrix();
		m.setScale(scaleFactor, scaleFactor);
		Bitmap resizeBitmap = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, true);

		bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(src, 0, 0, null);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawRect(rect, paint);

			int left = (srcWidth - resizeBitmap.getWidth()) / 2;
			int top = (srcHeight - resizeBitmap.getHeight()) / 2;
			canvas.drawBitmap(resizeBitmap, left, top, null);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			bitmap = null;
			e.getStackTrace();
		}
		return bitmap;
	}
}
