package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The image cache: pictures kept per page, and the ImgInfoCacheTab records of cached files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemImageCacheTest {

	SystemImageCache cache;
	ClientContext db;
	File dir;

	@Before
	public void setUp() throws Exception {
		PageHarness.startEngine();
		db = DataBaseManager.getInstance(GaeaMain.getAppContext()).getSystemDb();
		cache = SystemImageCache.getInstance();
		// the database outlives a test in this class loader: start from an empty table
		db.execSQL("delete from ImgInfoCacheTab");
		dir = new File(AppUtils.toRealPath("sys:data/imagecache"));
		dir.mkdirs();
	}

	File cached(String name) throws Exception {
		File file = new File(dir, name);
		GatewayHarness.write(file, ImageFixtures.png(4, 4, Color.RED));
		return file;
	}

	int rows() {
		return db.query("select * from ImgInfoCacheTab").size() - 1;
	}

	/** A picture loaded for a page is kept until that page's pictures are cleared; another page's stay. */
	@Test
	public void picturesAreKeptUntilTheirPageIsCleared() throws Exception {
		String a = cached("a.png").getPath(), b = cached("b.png").getPath();
		Drawable first = cache.getCustomImage2(a, 5);
		Drawable other = cache.getCustomImage2(b, 6);
		assertEquals(4, first.getIntrinsicWidth());
		assertSame(first, cache.getCustomImage2(a, 5));

		cache.clearImagesByPageUID(5);
		assertNotSame(first, cache.getCustomImage2(a, 5));
		assertSame(other, cache.getCustomImage2(b, 6));
	}

	/**
	 * Records: blank ones are refused, the table is cut back to 200 rows (with their files) before
	 * each insert, and the start-up sweep deletes cached files no record names.
	 */
	@Test
	public void recordsAreCappedAndUnrecordedFilesSwept() throws Exception {
		assertFalse(cache.saveImgInfoCache(" ", "x"));
		assertFalse(cache.saveImgInfoCache("k", null));
		assertEquals(0, rows());

		File[] files = new File[202];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(dir, "f" + i);
			GatewayHarness.write(files[i], "x");
			assertTrue(cache.saveImgInfoCache("k" + i, files[i].getPath()));
		}
		assertEquals(201, rows());
		assertFalse(files[0].exists());
		assertTrue(files[1].exists());
		assertEquals(1, db.query("select * from ImgInfoCacheTab where url = ?", new String[] { "k201" }).size() - 1);

		File stray = cached("stray.png");
		cache.checkCacheFiles();
		assertFalse(stray.exists());
		assertTrue(files[201].exists());
		assertEquals(201, rows());
	}

	/**
	 * The "keep cached images" setting: records older than the days it gives go with their files,
	 * newer ones stay; 0 days empties the cache and "never" keeps everything. Photo-upload records
	 * are cleaned by the same rule.
	 */
	@Test
	public void recordsOlderThanTheKeepSettingAreCleaned() throws Exception {
		File old = cached("old.png"), fresh = cached("fresh.png");
		db.execSQL("insert into ImgInfoCacheTab(url,cachefilename,updatetime) values(?,?,?)",
				new Object[] { "old", old.getPath(), "2001-01-01 10:00:00" });
		cache.saveImgInfoCache("fresh", fresh.getPath());

		cache.cleanImgCacheByThreshold("Never");
		assertEquals(2, rows());
		cache.cleanImgCacheByThreshold("3 days");
		assertEquals(1, rows());
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		cache.cleanImgCacheByThreshold("0");
		assertEquals(0, rows());
		assertFalse(fresh.exists());

		// the photo-upload records follow the same setting
		db.execSQL("delete from PhotoUploadInfoTab");
		db.execSQL("insert into PhotoUploadInfoTab(foldername,filename,description,updatetime) values(?,?,?,?)",
				new Object[] { "", "old.jpg", "", "20010101100000" });
		PhotoUploadInfo photo = new PhotoUploadInfo();
		photo.folderName = "";
		photo.fileName = "new.jpg";
		photo.description = "";
		cache.savePhotoUploadInfo(photo);
		cache.cleanPhotoUploadByThreshold("3 days");
		assertEquals(1, cache.queryPhotoUploadInfos().size());
		assertEquals("new.jpg", ((PhotoUploadInfo) cache.queryPhotoUploadInfos().get(0)).fileName);
	}
}
