/*
 * Static helpers for Android bitmaps: choosing a compress format from a path's extension, masking
 * corners, scaling, rendering drawables, writing bitmaps to files, and shrinking image files to a
 * target width. The file-shrinking methods follow one sequence: decode bounds only to read the
 * width, pick an integer inSampleSize so the subsampled width is at or below the target, reopen
 * and decode with it, scale exactly with a Matrix, then write through saveBitmapWithQuality or
 * saveBitmapAsJpeg, both of which rely on FileUtil.createFile. They catch failures,
 * OutOfMemoryError included in several, and report them through a false or fallback return instead
 * of throwing. getRoundedCornerBitmap recycles the bitmap it is given, so callers must not use
 * that bitmap afterwards.
 */
package com.welmerex.gaea.client.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welmerex.xloc.locate.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	
	/**
	 * Matching is case-insensitive through lowercasing. "photo.JPEG" becomes "photo.jpeg" and
	 * yields JPEG, and "a.png" yields PNG. Any other ending, such as ".webp", yields null, which
	 * saveBitmapWithQuality treats as failure. The JPEG test checks for a bare "jpeg" suffix, so a
	 * name ending in "jpeg" without a dot also matches.
	 */
	public static Bitmap.CompressFormat toCompressFormat(String imagePath) {
		String path = imagePath.toLowerCase();
		if (path.endsWith(".jpg") || path.endsWith("jpeg")) {
			return Bitmap.CompressFormat.JPEG;
		}
		else if (path.endsWith(".png")) {
			return Bitmap.CompressFormat.PNG;
		}
		return null;
		
	}
	
	/**
	 * Returns a same-size ARGB_8888 copy whose corners outside a rounded rectangle of radius radio
	 * are transparent; radio is used for both x and y, in pixels. Null input, or any exception
	 * (which is logged), gives null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radio) {
		Bitmap output = null;
		try {
			if (bitmap != null) {
				Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(rounded);
	            final int color = 0xff424242;
	            final Paint paint = new Paint();
	            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	            final RectF rectF = new RectF(rect);
	            final float roundPx = radio;
	            paint.setAntiAlias(true);
	            // Clearing to fully transparent ARGB makes everything outside the rounded mask end
	            // up with alpha 0.
	            canvas.drawARGB(0, 0, 0, 0);
	            paint.setColor(color);
	            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	            // With SRC_IN, source pixels are kept only where the mask drawn just before is
	            // opaque, so the mask must be drawn first; the mask's grey colour itself never
	            // shows.
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	            canvas.drawBitmap(bitmap, rect, rect, paint);
	            // The input is recycled only after it has been drawn; callers must not touch it
	            // once this call returns a result.
	            bitmap.recycle();
	            output = rounded;
			}
		} catch (Exception e) {
			Log2.logInfo("DrawableUtilgetRoundedCornerBitmap(): " + e.getMessage());
		}
		return output;
	}
	
	/**
	 * Each axis gets its own factor, so the aspect ratio is not kept: 200x100 scaled to 100x100
	 * uses 0.5 horizontally and 1.0 vertically. isRecycled is passed as createBitmap's filter
	 * argument, so true enables filtering while scaling; the source bitmap is not recycled here.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean isRecycled){
		int w = bitmap.getWidth();  
		int h = bitmap.getHeight();  
		float scaleWidth = (float)newWidth/w;  
		float scaleHeight = (float)newHeight/h;  
		// 取得想要缩放的matrix参数   
		Matrix matrix = new Matrix();    
		matrix.postScale(scaleWidth, scaleHeight);    
		// 得到新的图片    
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, isRecycled); 
		return newBitmap;
	}
	
	/**
	 * Uses the drawable's intrinsic size. Drawables without one report -1, and createBitmap
	 * rejects non-positive sizes with an exception.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		return drawableToBitmapSized(drawable, w, h);
	} 
	
	public static Bitmap drawableToBitmapSized(Drawable drawable, int width, int height){
		// Non-opaque drawables need ARGB_8888 to keep alpha; opaque ones use RGB_565, which stores
		// two bytes per pixel instead of four.
		Bitmap bitmap = Bitmap.createBitmap(width, height, 
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);  
		Canvas canvas = new Canvas(bitmap);  
		// setBounds changes the drawable's own bounds, which stay at width by height after this
		// call.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);  
		return bitmap;
	}
	
	/**
	 * Returns compress's own result. It returns false early for a null bitmap, a null file from
	 * FileUtil.createFile, or a path whose extension toCompressFormat does not map, and false for
	 * an IOException while writing. quality is handed to compress unchanged (0 to 100; PNG ignores
	 * it).
	 */
	public static boolean saveBitmapWithQuality(Bitmap bitmap, int quality, String imagePath) {
		if( bitmap == null ){
			return false;
		}
		
		File imageFile = FileUtil.createFile(imagePath);
		if (imageFile == null || bitmap == null){
			return false;
		}
		boolean bSaveSucc = false;
		try {
			Bitmap.CompressFormat format = toCompressFormat(imagePath);
			if (format == null) {
				return false;
			}
			FileOutputStream os = new FileOutputStream(imageFile);
			boolean compressed = bitmap.compress(format, quality, os);
			os.flush();
			os.close();
			bSaveSucc = compressed;
		} catch (IOException e) {
		}
		
		return bSaveSucc;
	}
	
	/**
	 * Always writes JPEG at quality 85, whatever extension imagePath has. FileUtil.createFile is
	 * called before the null check on bitmap, and a null bitmap returns false.
	 */
	public static boolean saveBitmapAsJpeg(Bitmap bitmap, String imagePath) {
		File imageFile = FileUtil.createFile(imagePath);
		boolean bSaveSucc = false;
		try {
			if (bitmap != null) {
				FileOutputStream fos = new FileOutputStream(imageFile);
				bSaveSucc = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
				fos.flush();
				fos.close();
			}
		} catch (IOException e) {
			bSaveSucc = false;
		}
		return bSaveSucc;
	}
	
	/**
	 * If both target sizes are zero or below, the bitmap is saved unscaled. If only one is
	 * non-positive, it is derived from the other to keep the aspect ratio: source 800x600 with
	 * dstWidth 0 and dstHeight 300 gives dstWidth = 800 * 300 / 600 = 400, using integer
	 * arithmetic that truncates.
	 */
	public static boolean saveScaledBitmap(Bitmap bitmap, String imagePath, int dstWidth, int dstHeight, int quality) {
		boolean bSaveSucc = false;
		if (bitmap != null) {
			int srcWidth = bitmap.getWidth();
			int srcHeight = bitmap.getHeight();
			boolean isAutoFit = (dstWidth <= 0 && dstHeight <= 0);
			if (isAutoFit) {
				bSaveSucc = saveBitmapWithQuality(bitmap, quality, imagePath);
			}
			else {
				// dstWidth 和 dstHeight只要不为负数，宽、高两个维度的缩放就要进行
				if (dstWidth <= 0) { // 如果宽度小于0而高度大于0，则按照高度作为基准进行等比缩放
					dstWidth = srcWidth * dstHeight / srcHeight;
				}
				else if (dstHeight <= 0) { // 如果高度小于0而宽度大于0，则按照宽度作为基准进行等比缩放
					dstHeight = srcHeight * dstWidth /srcWidth;
				}
				
				Bitmap dstBitmap = null;
				try {
					// A scaling failure of either kind returns false without writing anything.
					dstBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
				}
				catch(Exception e) {
					return bSaveSucc;
				}
				catch(OutOfMemoryError e) {
					// System.gc requests a collection after the allocation failure before giving
					// up.
					System.gc();
					return bSaveSucc;
				}
				bSaveSucc = saveBitmapWithQuality(dstBitmap, quality, imagePath);
				// createScaledBitmap may hand back the source itself when no resize is needed, so
				// the identity check keeps the caller's bitmap from being recycled here.
				if (dstBitmap != null && dstBitmap != bitmap && dstBitmap.isRecycled() == false) {
					dstBitmap.recycle();
				}
			}
		}
		return bSaveSucc;
	}
	
	/**
	 * When the image is not wider than newWidth, or newWidth is 0, the file is moved to newImage
	 * with renameTo and the rename result is returned, so on success oldimage no longer exists.
	 * Otherwise a downscaled copy is written as JPEG at quality 85 and oldimage is left in place.
	 */
	public static boolean compressImageFile(String oldimage, int newWidth, String newImage){
		boolean bResult = false;
		InputStream fleStream = null;
		try {
			File imageFile = new File(oldimage);
			if(imageFile.exists()){ 
				fleStream = new FileInputStream(imageFile);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
				// bitmap is returned. The stream has been read, so it is closed and opened again
				// for the real decode.
				BitmapFactory.decodeStream(fleStream, null, opts);
				int curwidth = opts.outWidth;
				if(0 == newWidth){
					newWidth = curwidth;
				}
				if(curwidth <= newWidth){
					try {
						fleStream.close();
						fleStream = null;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					boolean renamed = imageFile.renameTo(new File(newImage));
					bResult = renamed;
					return bResult;
				}
				
				try {
					fleStream.close();
					fleStream = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The loop finds the smallest n with curwidth / n <= newWidth in integer division:
				// for curwidth 1000 and newWidth 300 it tries 1000, 500 and 333, and stops at n =
				// 4 with 250.
				int inSimpleSize = 1;
				while(curwidth / inSimpleSize > newWidth){
					inSimpleSize++;
				}
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inSampleSize = inSimpleSize;
				fleStream = new FileInputStream(imageFile);
				Bitmap newbitmap = BitmapFactory.decodeStream(fleStream, null, newOpts);
				if (newbitmap != null) {
					int bitmapwidth = newbitmap.getWidth();
					int bitmapheight = newbitmap.getHeight();
					// BitmapFactory may round inSampleSize down to a power of two, so the decoded
					// width can differ from curwidth / n. The factor newWidth / bitmapwidth
					// corrects this; for example, 300 / 250 = 1.2 enlarges a 250-pixel decode to
					// 300.
					float scaleSize = newWidth/(float)bitmapwidth ;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleSize, scaleSize);
					Bitmap newImageMap = Bitmap.createBitmap(newbitmap, 0, 0, bitmapwidth, bitmapheight, matrix, false);
					bResult = saveBitmapAsJpeg(newImageMap, newImage);
					
					if(newbitmap != null){
						newbitmap.recycle();
					}
					if(newImageMap != null){
						newImageMap.recycle();
					}
				}
			}
		}catch(Exception e) {
		}catch(OutOfMemoryError e){
		} finally {
			try {
				// Closes a stream left open by an exception or by the second decode; a failing
				// close turns the result into false.
				if(fleStream != null){
					fleStream.close();
					fleStream = null;
				}
			} catch (IOException e2) {
				bResult = false;
			}
		}
		return bResult;
	}
	
	/**
	 * 重新定义图片文件大小
	 * @param originFilePath 初始文件路径
	 * @param newWidth 想要重定义的图片宽度
	 * @param newFilePath 定义大小后的文件路径
	 * @param isDeleteOriImage 为true时保留初始文件，否则移走或删除初始文件
	 * @return 是否处理成功
	 */
	public static boolean resizeImageFile(String originFilePath, int newWidth, String newFilePath, boolean isDeleteOriImage){
		boolean bResult = false;
		InputStream fleStream = null;
		File imageFile = null;
		String resizeFile = newFilePath;
		try {
			imageFile = new File(originFilePath);
			if(!imageFile.exists()){
				Log2.logInfo("the file is not existed");
				bResult = false;
				return bResult;
			}
			
			// 首先录入originFilePath到内存中的fleStream中以便创建bitmap
			try {
				fleStream = new FileInputStream(imageFile);
			}catch (Exception e) {
				bResult = false;
				Log2.logInfo("the bitmap is not created because:" + e.getMessage());
				return bResult;
			}catch (OutOfMemoryError e) {
				bResult = false;
				Log2.logInfo("the bitmap is not created because outofmemoryerror");
				return bResult;
			}
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inPurgeable is set on this bounds-only pass and again on the second Options object.
			// inNativeAlloc is set through reflection, so the code still runs where that field
			// does not exist: NoSuchFieldException is printed and decoding goes on.
			opts.inPurgeable = true;
			try {
				java.lang.reflect.Field field = BitmapFactory.Options.class.getField("inNativeAlloc");  
				field.setBoolean(opts, true);  
			} catch (IllegalArgumentException e) {  
				e.printStackTrace();
			} catch (SecurityException e) {  
				e.printStackTrace();
			} catch (IllegalAccessException e) {  
				e.printStackTrace();
			} catch (NoSuchFieldException e) {  
				e.printStackTrace();
			}
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fleStream, null, opts);
			int curwidth = opts.outWidth;
			// newWidth 0 means keep the current width, which always leads into the no-resize
			// branch below.
			if(0 == newWidth){
				newWidth = curwidth;
			}
			// No resize is needed here. With isDeleteOriImage true, the original is copied to
			// newFilePath and the method returns true; otherwise the original is renamed and the
			// rename result is returned.
			if(curwidth <= newWidth){
				try {
					fleStream.close();
				} catch (Exception e1) {
					
				}
				File resizeFileObj = new File(resizeFile);
				bResult = true;
				if(isDeleteOriImage){
					FileUtil.copyFile(originFilePath, newFilePath);
				}
				else{
					bResult = imageFile.renameTo(resizeFileObj);
				}
				return bResult;
			}
			
			// 未正常return，则关闭stream，重新load按照新尺寸的图片
			try {
				fleStream.close();
			} catch (Exception e1) {}
			// Same search as in compressImageFile: the smallest n with curwidth / n <= newWidth,
			// so a 1000-pixel width with a 300 target gives n = 4.
			int inSimpleSize = 1;
			while(curwidth / inSimpleSize > newWidth){
				inSimpleSize++;
			}
			// A fresh Options object starts with inJustDecodeBounds false, so the second decode
			// returns pixels instead of bounds only.
			opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			try {
				java.lang.reflect.Field field = BitmapFactory.Options.class.getField("inNativeAlloc");  
				field.setBoolean(opts, true);  
			} catch (IllegalArgumentException e) {  
				e.printStackTrace();
			} catch (SecurityException e) {  
				e.printStackTrace();
			} catch (IllegalAccessException e) {  
				e.printStackTrace();
			} catch (NoSuchFieldException e) {  
				e.printStackTrace();
			}
			opts.inSampleSize = inSimpleSize;
			fleStream = new FileInputStream(imageFile);
			
			Bitmap originBitmap = null;
			Bitmap newImageMap = null;
			
			try {
				// If decoding from the stream throws, the file is decoded again by path with a
				// coarser sample, trading resolution for memory: inSampleSize + 2 after an
				// exception, or + 4 after OutOfMemoryError. A second failure returns false.
				originBitmap = BitmapFactory.decodeStream(fleStream, null, opts); 
			}catch(Exception e){
				try {
					Log2.logInfo("create bitmap failed with stream and try it again with path");
					opts.inSampleSize += 2;
					originBitmap = BitmapFactory.decodeFile(originFilePath, opts);
				} catch (Exception e1) {
					Log2.logInfo("the bitmap is not created because:" + e1.getMessage());
					return false;
				}catch(OutOfMemoryError e1){
					Log2.logInfo("the bitmap is not created because outofmemoryerror");
					return false;
				}
			}catch(OutOfMemoryError e){
				try {
					Log2.logInfo("create bitmap failed with stream because of outofmemoryerror and try it again with path");
					opts.inSampleSize += 4;
					originBitmap = BitmapFactory.decodeFile(originFilePath, opts);
				} catch (Exception e1) {
					Log2.logInfo("the bitmap is not created because:" + e1.getMessage());
					return false;
				} catch(OutOfMemoryError e1){
					Log2.logInfo("the bitmap is not created because outofmemoryerror");
					return false;
				}
			}
			
			if (originBitmap != null) {
				int bitmapwidth = originBitmap.getWidth();
				int bitmapheight = originBitmap.getHeight();
				
				// Scales down only if the decoded width still exceeds newWidth. A decode already
				// at or below the target, such as 250 pixels for a 300 target, is saved as decoded
				// without being enlarged.
				if(bitmapwidth > newWidth){
					float scaleSize = newWidth/(float)bitmapwidth;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleSize, scaleSize);
					
					try {
						newImageMap = Bitmap.createBitmap(originBitmap, 0, 0, bitmapwidth, bitmapheight, matrix, false);
					} catch (OutOfMemoryError e) {
						// newImageMap 保持为null，保存结果为false
					}
					// The output format follows newFilePath's extension at quality 85, so an
					// extension other than jpg, jpeg or png makes the save fail.
					bResult = saveBitmapWithQuality(newImageMap, 85,  newFilePath);
					if(newImageMap != null){
						newImageMap.recycle();
					}
				}else{
					bResult = saveBitmapWithQuality(originBitmap, 85,  newFilePath);
				}
				
				if(originBitmap != null){
					originBitmap.recycle();
				}
			} else {
				Log2.logInfo("the bitmap is not created because bitmap is null");
				return false;
			}
			
			Log2.logInfo("the res of the resizeBitmap is " + bResult);
			// The original is deleted only after a successful save with isDeleteOriImage false,
			// and the second stream is closed before the delete.
			if(bResult && !isDeleteOriImage){
				try {
					fleStream.close();
					imageFile.delete();
				} catch (Exception e) {
				}
			}
		}catch(Exception e) {
			bResult = false;
			Log2.logInfo("the bitmap is not created because:" + e.getMessage());
		}catch(OutOfMemoryError e){
			bResult = false;
			Log2.logInfo("the bitmap is not created because outofmemoryerror");
		} finally {
			try {
				if(fleStream != null){
					fleStream.close();
					fleStream = null;
				}
			} catch (IOException e2) {
			}
		}
		return bResult;
	
	}
	
	/**
	 * Delegates with quality 80.
	 */
	public static boolean compressAndSaveImageDefault(String oldimage, String newImage, int newWidth, int newHeight, Context context) {
		boolean bResult = false;
		bResult = compressAndSaveImage(oldimage, newImage, newWidth, newHeight, 80, context);
		return bResult;
	}
	
	/**
	 * Decodes oldimage subsampled by a factor chosen from heights alone, then lets
	 * saveScaledBitmap produce the exact newWidth by newHeight size, following its rules for
	 * non-positive sizes. The result is written with newQuality in the format of newImage's
	 * extension. Returns false for a missing or undecodable file or for any exception.
	 */
	public static boolean compressAndSaveImage(String oldimage, String newImage, int newWidth, int newHeight, int newQuality, Context context) {
		boolean bResult = false;
		try {
			File imageFile = new File(oldimage);
			if (imageFile.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(oldimage, opts);
				// The same Options object is reused, so inJustDecodeBounds must be reset;
				// otherwise the second decode would again return no bitmap.
				opts.inJustDecodeBounds = false;
				int originHeight = opts.outHeight;
				// The rate is originHeight / newHeight, truncated, so 1200 / 500 gives 2. A
				// newHeight at or below 0 gives 1, and an image shorter than the target gives 0,
				// which leaves the sample size at 1.
				int scaleRate = newHeight > 0 ? (int) ((float) originHeight / newHeight) : 1;
				int inSampleSize = 1;
				if (scaleRate > 0) {
					inSampleSize = scaleRate;
				}
				opts.inSampleSize = inSampleSize;
				Bitmap imageBitmap = BitmapFactory.decodeFile(oldimage,	opts);

				if (imageBitmap != null) {
					bResult = saveScaledBitmap(imageBitmap, newImage, newWidth,
							newHeight, newQuality);

					// saveScaledBitmap recycles only its own scaled copy, never the bitmap passed
					// in, so the decoded bitmap is released here.
					if (!imageBitmap.isRecycled()) {
						imageBitmap.recycle();
					}
					return bResult;
				}
			}
		}
		catch (Exception e) {
		}
		return bResult;
	}
	
	/**
	 * Returns "" when the file is missing or cannot be decoded, and oldimage when no resize is
	 * needed, an error occurs or the scaled copy is not saved. Otherwise it returns newImage.
	 */
	public static String compressImagePath(String oldimage, int newWidth, String newImage){
		String bResult = "";
		InputStream fleStream = null;
		
		try {
			File imageFile = new File(oldimage);
			if(!imageFile.exists()){
				Log2.logInfo("the file is not existed");
				return bResult;
			}
			
			fleStream = new FileInputStream(imageFile);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fleStream, null, opts);
			int curwidth = opts.outWidth;
			
			Log2.logDebug("原图片宽度/压缩图片宽度：" + curwidth + " / " + newWidth);
			// newWidth 0 means no compression, and an image no wider than newWidth needs none, so
			// the original path is returned unchanged. Unreadable bounds leave outWidth at -1,
			// which also leads here.
			if(0 == newWidth || curwidth <= newWidth){
				return oldimage;
			}
			
			int inSimpleSize = 1;
			// The smallest n with curwidth / n <= newWidth, so 1000 into 300 gives n = 4 (250
			// pixels).
			while(curwidth / inSimpleSize > newWidth){
				inSimpleSize++;
			}
			
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inSampleSize = inSimpleSize;
			try {
				fleStream.close();
			} catch (IOException e1) {
			}
			fleStream = new FileInputStream(imageFile);
			
			// Create bitmap
			Bitmap originBitmap = null;
			Bitmap newImageMap = null;
			
			try {
				originBitmap = BitmapFactory.decodeStream(fleStream, null, newOpts);
			}catch(Exception e){
				// Both retry paths add 4 to the sample size and decode by file path; if that also
				// throws, the original path is returned.
				try {
					Log2.logInfo("create bitmap failed with stream and try it again with path:" + e.getMessage());
					newOpts.inSampleSize = newOpts.inSampleSize + 4;
					originBitmap = BitmapFactory.decodeFile(oldimage, newOpts);
				} catch (Exception e1) {
					Log2.logInfo("the bitmap is not created because:" + e1.getMessage());
					return oldimage;
				}catch(OutOfMemoryError e1){
					Log2.logInfo("the bitmap is not created because outofmemoryerror");
					return oldimage;
				}
			}catch(OutOfMemoryError e){
				try {
					Log2.logInfo("create bitmap failed with stream because of outofmemoryerror and try it again with path");
					newOpts.inSampleSize = newOpts.inSampleSize + 4;
					originBitmap = BitmapFactory.decodeFile(oldimage, newOpts);
				} catch (Exception e1) {
					Log2.logInfo("the bitmap is not created because:" + e1.getMessage());
					return oldimage;
				} catch(OutOfMemoryError e1){
					Log2.logInfo("the bitmap is not created because outofmemoryerror");
					return oldimage;
				}
			}
			
			try {
				// decodeStream can return null without throwing, so one more attempt is made by
				// path with a sample size 4 larger before giving up with "".
				if(originBitmap == null){
					Log2.logInfo("create bitmap failed with path again and try it again with path");
					newOpts.inSampleSize = newOpts.inSampleSize + 4;
					originBitmap = BitmapFactory.decodeFile(oldimage, newOpts);
				}
				
				if(originBitmap == null){
					Log2.logInfo("the bitmap is not created because bitmap is null");
					return bResult;
				}
				
				int bitmapwidth = originBitmap.getWidth();
				int bitmapheight = originBitmap.getHeight();
				// The factor is taken from the decoded width, so a 250-pixel decode for a 300
				// target scales by 1.2 and the saved width is newWidth.
				float scaleSize = newWidth / (float)bitmapwidth;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleSize, scaleSize);
				
				try {
					newImageMap = Bitmap.createBitmap(originBitmap, 0, 0, bitmapwidth, bitmapheight, matrix, false);
				} catch (OutOfMemoryError e) {
					// Running out of memory while scaling triggers one more decode with
					// inSampleSize 4 larger and a second scaling attempt. Any failure there falls
					// to the catches of the enclosing try and yields oldimage.
					Log2.logInfo("create resizeBitmap failed because of outofmemoryerror and try it again");
					newOpts.inSampleSize = newOpts.inSampleSize + 4;
					originBitmap = BitmapFactory.decodeFile(oldimage, newOpts);
					bitmapwidth = originBitmap.getWidth();
					bitmapheight = originBitmap.getHeight();
					scaleSize = newWidth / (float)bitmapwidth;
					matrix.reset();
					matrix.postScale(scaleSize, scaleSize);
					newImageMap = Bitmap.createBitmap(originBitmap, 0, 0, bitmapwidth, bitmapheight, matrix, false);
				}
				boolean saved = saveBitmapWithQuality(newImageMap, 85, newImage);
				
				if(originBitmap != null){
					originBitmap.recycle();
				}
				if(newImageMap != null){
					newImageMap.recycle();
				}
				
				Log2.logInfo("the res of the resizeBitmap is " + saved);
				// newImage is returned only when the scaled copy was written; a failed save leaves
				// callers with oldimage.
				bResult = saved ? newImage : oldimage;
			} catch(Exception e) {
				bResult = oldimage;
				Log2.logInfo("the bitmap is not created because:" + e.getMessage());
			}catch(OutOfMemoryError e){
				bResult = oldimage;
				Log2.logInfo("the bitmap is not created because outofmemoryerror");
			} finally {
				try {
					if(fleStream != null){
						fleStream.close();
						fleStream = null;
					}
				} catch (IOException e2) {
				}
			}

		}catch(Exception e) {
			bResult = oldimage;
			Log2.logInfo("the bitmap is not created because:" + e.getMessage());
		}catch(OutOfMemoryError e){
			bResult = oldimage;
			Log2.logInfo("the bitmap is not created because outofmemoryerror");
		} finally {
			// Also covers the early returns before the inner try, such as returning oldimage when
			// no resize is needed, which would otherwise leave the stream from the bounds decode
			// open.
			try {
				if(fleStream != null){
					fleStream.close();
				}
			} catch (IOException e2) {
			}
		}
		
		return bResult;
	}
}
