/*
 * Process-wide, static cache of decoded bitmaps keyed by file path. loadBitmap decodes a file
 * scaled to the screen size and stores it, releaseImagesOutside frees the bitmaps of preview items
 * outside a window of indexes, and clearCache recycles every cached bitmap. A bitmap freed here is
 * recycled, so callers must not draw it afterwards.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class BitmapCache
{
	public static ConcurrentHashMap cache = new ConcurrentHashMap();
	public static String trueTag = "ISTRUE";
	public static String falseTag = "ISFALSE";
	static int count = 0;

	/**
	 * Returns null on any exception. ConcurrentHashMap rejects null values, so a decode that
	 * returns null makes put throw, which is caught, and nothing is cached.
	 */
	public static Bitmap loadBitmap(String paramString)
	{
		Bitmap localBitmap = null;
		try
		{
			File localFile = new File(paramString);
			localBitmap = BitmapUtils.decodeFile(localFile.getAbsolutePath(),
					GlobalConfig.getInstance().getScreenWidth(),
					GlobalConfig.getInstance().getScreenHeight());
			put(paramString, localBitmap);
		} catch (Exception localException) {
			localBitmap = null;
		}
		return localBitmap;
	}

	/**
	 * Frees the items before paramInt1 and after paramInt2. For example, with 10 items and window
	 * 3 to 6, items 0 to 2 and 7 to 9 are released if their state is falseTag. With paramInt1
	 * below 0 or paramInt2 not below the size, nothing changes. The same list is returned.
	 */
	public static ArrayList releaseImagesOutside(
			ArrayList paramArrayList, int paramInt1, int paramInt2)
	{
		if ((paramInt1 >= 0) && (paramInt2 < paramArrayList.size()))
		{
			int i = 0;
			while (i < paramInt1)
			{
				if (((PreviewItem) paramArrayList.get(i)).getState()
						.equals(falseTag))
				{
					((PreviewItem) paramArrayList.get(i))
							.setState(trueTag);
					recycleBitmap(((PreviewItem) paramArrayList
							.get(i)).getPath().toString());
					((PreviewItem) paramArrayList.get(i)).setBitmap(null);
				}
				i++;
			}
			i = paramInt2 + 1;
			while (i < paramArrayList.size())
			{
				if (((PreviewItem) paramArrayList.get(i)).getState()
						.equals(falseTag))
				{
					((PreviewItem) paramArrayList.get(i))
							.setState(trueTag);
					recycleBitmap(((PreviewItem) paramArrayList
							.get(i)).getPath().toString());
					((PreviewItem) paramArrayList.get(i)).setBitmap(null);
				}
				i++;
			}
		}
		return paramArrayList;
	}

	/**
	 * Recycles each cached bitmap that is not yet recycled, then empties the map; any exception is
	 * swallowed.
	 */
	public static void clearCache()
	{
		try
		{
			if (cache.size() > 0)
			{
				Set localSet = cache.entrySet();
				Iterator localIterator = localSet.iterator();
				while (localIterator.hasNext())
				{
					Map.Entry localEntry = (Map.Entry)localIterator.next();
					if (localEntry != null)
					{
						Bitmap localBitmap = (Bitmap) localEntry
								.getValue();
						if ((localBitmap != null)
								&& (!localBitmap.isRecycled()))
						{
							localBitmap.recycle();
						}
					}
				}
				cache.clear();
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * A null path throws NullPointerException; a second put for the same path replaces the earlier
	 * bitmap without recycling it.
	 */
	public static void put(String paramString, Bitmap paramBitmap)
	{
		cache.put(paramString.toString(), paramBitmap);
	}

	/**
	 * An absent path does nothing; otherwise the bitmap is recycled before its entry is removed.
	 */
	static void recycleBitmap(String paramString)
	{
		if (cache.get(paramString) != null)
		{
			System.out.println("remove image:" + paramString);
			((Bitmap) cache.get(paramString)).recycle();
			cache.remove(paramString);
		}
	}
}
