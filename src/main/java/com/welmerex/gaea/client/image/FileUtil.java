package com.welmerex.gaea.client.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.xloc.locate.Log2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers. A path may be a plain file path, "assets:/..." for the bundled assets, or a
 * "sys:" or "file:" url (resolved by AppUtils.toRealPath). A path that names no file is also
 * looked up in the assets under the same relative name. Text is read and written as UTF-8.
 */
public class FileUtil {

	private static final String ASSETS = "assets:";

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Turns "sys:" and "file:" paths into file paths (AppUtils.toRealPath); other paths come back
	 * as given.
	 */
	private static String toFilePath(String path) {
		String lower = path.toLowerCase();
		if (lower.startsWith("sys:") || lower.startsWith("file:")) {
			return AppUtils.toRealPath(path);
		}
		return path;
	}

	private static String assetName(String path) {
		if (path.startsWith(ASSETS)) {
			path = path.substring(ASSETS.length());
		} else if (path.startsWith(AppUtils.getRootPath())) {
			path = path.substring(AppUtils.getRootPath().length());
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	private static Context orAppContext(Context context) {
		return context != null ? context : GaeaMain.appContext;
	}

	/**
	 * The real path of a page (AppUtils.toRealPath) with the parameters appended as a query, e.g.
	 * "a.xhtml" with {id=1} gives "<storage>/<project>/a.xhtml?id=1".
	 */
	public static String getFullPath(String page, HashMap params, Context context) {
		String path = AppUtils.toRealPath(page);
		if (params == null || params.isEmpty()) {
			return path;
		}
		StringBuffer sb = new StringBuffer(path);
		char separator = path.indexOf('?') >= 0 ? '&' : '?';
		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			sb.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
			separator = '&';
		}
		return sb.toString();
	}

	/**
	 * Opens a path for reading; null when it names neither a file nor an asset.
	 */
	public static InputStream openInputStream(String path, Context context) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Context ctx = orAppContext(context);
		try {
			if (path.startsWith(ASSETS)) {
				return ctx == null ? null : ctx.getAssets().open(assetName(path));
			}
			String filePath = toFilePath(path);
			File file = new File(filePath);
			if (file.isFile()) {
				return new FileInputStream(file);
			}
			return ctx == null ? null : ctx.getAssets().open(assetName(filePath));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads a whole stream and closes it; null on a read error.
	 */
	private static byte[] readBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pipe(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}

	private static void close(OutputStream out) {
		try {
			out.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}

	/**
	 * Copies the rest of in to out; neither is closed.
	 */
	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}

	private static void makeParentDirs(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Writes the rest of in to the file, replacing it; its folders are created and in is left
	 * open.
	 */
	private static void writeTo(File file, InputStream in) throws IOException {
		makeParentDirs(file);
		FileOutputStream out = new FileOutputStream(file);
		try {
			pipe(in, out);
		} finally {
			close(out);
		}
	}

	private static String toText(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			String text = new String(data, "UTF-8");
			// A byte order mark is not part of the text.
			if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
				text = text.substring(1);
			}
			return text;
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	/**
	 * The bytes of a file or asset, or null.
	 */
	public static byte[] readFile(String path) {
		return readBytes(openInputStream(path, null));
	}

	/**
	 * The text of a file or asset, or null.
	 */
	public static String readText(String path, Context context) {
		return toText(readBytes(openInputStream(path, context)));
	}

	public static String readText(String path) {
		return readText(path, (Context) null);
	}

	/**
	 * Appends the text of a file or asset to out; false when it cannot be read.
	 */
	public static boolean readText(String path, StringBuffer out) {
		String text = readText(path, (Context) null);
		if (text == null) {
			return false;
		}
		out.append(text);
		return true;
	}

	/**
	 * Reads a stream as text and closes it.
	 */
	public static String readText(InputStream in) {
		return toText(readBytes(in));
	}

	/**
	 * The text of a local page; a query or fragment after the path is left out. Null when the page
	 * cannot be read.
	 */
	public static String readLocalPage(String url, Context context) {
		if (url == null) {
			return null;
		}
		int end = url.length();
		int query = url.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = url.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		return readText(url.substring(0, end), context);
	}

	/**
	 * Reads a template and replaces each "${name}" with the value stored under name. Null when the
	 * template cannot be read.
	 */
	public static String renderTemplate(String path, HashMap variables, Context context) {
		if (path == null) {
			return null;
		}
		String text = readText(path, context);
		if (text == null || variables == null) {
			return text;
		}
		Iterator it = variables.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String value = entry.getValue() == null ? "" : entry.getValue().toString();
			text = text.replace("${" + entry.getKey() + "}", value);
		}
		return text;
	}

	/**
	 * Creates the file and its folders if missing; null when that fails.
	 */
	public static File createFile(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(toFilePath(path));
		try {
			makeParentDirs(file);
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (IOException e) {
			Log2.logInfo("createFile(): " + e.getMessage());
			return null;
		}
	}

	/**
	 * Writes the bytes to the file, replacing it; its folders are created.
	 */
	public static boolean writeFile(String path, byte[] data) {
		File file = createFile(path);
		if (file == null || data == null) {
			return false;
		}
		try {
			writeTo(file, new ByteArrayInputStream(data));
			return true;
		} catch (IOException e) {
			Log2.logInfo("writeFile(): " + e.getMessage());
			return false;
		}
	}

	/**
	 * Writes the text to the file as UTF-8, replacing it.
	 */
	public static boolean writeFile(String path, String text) {
		if (text == null) {
			return false;
		}
		try {
			return writeFile(path, text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it. True when nothing is left at the path.
	 */
	public static boolean deleteFile(File file) {
		if (file == null) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteFile(children[i]);
			}
		}
		file.delete();
		return !file.exists();
	}

	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return deleteFile(new File(toFilePath(path)));
	}

	/**
	 * Adds every file and folder under dir, at any depth, to out as File objects.
	 */
	public static void listFiles(String dir, ArrayList out) {
		File[] children = new File(toFilePath(dir)).listFiles();
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.length; i++) {
			out.add(children[i]);
			if (children[i].isDirectory()) {
				listFiles(children[i].getPath(), out);
			}
		}
	}

	private static boolean copyStream(InputStream in, File to) {
		if (in == null) {
			return false;
		}
		try {
			writeTo(to, in);
			return true;
		} catch (IOException e) {
			Log2.logInfo("copyFile(): " + e.getMessage());
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * Copies a file or asset to a file, replacing it; the target's folders are created.
	 */
	public static boolean copyFile(String from, String to) {
		if (to == null) {
			return false;
		}
		return copyStream(openInputStream(from, null), new File(toFilePath(to)));
	}

	public static boolean copyFile(File from, File to) {
		if (from == null || to == null || !from.isFile()) {
			return false;
		}
		try {
			return copyStream(new FileInputStream(from), to);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies a folder and everything in it into the target folder, replacing files of the same
	 * name; a file is copied like copyFile.
	 */
	public static boolean copyDirectoryTo(String from, String to, Context context) {
		File source = new File(toFilePath(from));
		File target = new File(toFilePath(to));
		if (!source.isDirectory()) {
			return copyStream(openInputStream(from, context), target);
		}
		target.mkdirs();
		File[] children = source.listFiles();
		boolean ok = true;
		for (int i = 0; children != null && i < children.length; i++) {
			ok &= copyDirectoryTo(children[i].getPath(),
					new File(target, children[i].getName()).getPath(), context);
		}
		return ok;
	}

	/**
	 * The name part of a URL or path: the text after the last slash, query included, e.g.
	 * "http://host/img/a.png?v=2" gives "a.png?v=2". "" when there is none.
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		int slash = Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\'));
		return url.substring(slash + 1);
	}

	/**
	 * Whether the cache folder holds the file cached for the URL, named
	 * AppUtils.md5(getFileName(url)).
	 */
	public static boolean isCached(String url, String cacheDir) {
		String name = getFileName(url);
		if (name.length() == 0 || cacheDir == null) {
			return false;
		}
		return new File(cacheDir + AppUtils.md5(name)).isFile();
	}

	/**
	 * Null-safe string equality.
	 */
	public static boolean compare(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * Decodes an image file or asset; null when it cannot be read or decoded.
	 */
	public static Bitmap loadBitmap(String path, Context context) {
		InputStream in = openInputStream(path, context);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			Log2.logInfo("loadBitmap(): out of memory for " + path);
			return null;
		} finally {
			close(in);
		}
	}

	public static Bitmap loadBitmap(String path) {
		return loadBitmap(path, null);
	}

	private static Drawable toDrawable(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		Context ctx = orAppContext(context);
		Resources res = ctx != null ? ctx.getResources() : Resources.getSystem();
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * An image file or asset as a drawable; null when it cannot be read or decoded.
	 */
	public static Drawable loadDrawable(String path, Context context) {
		return toDrawable(loadBitmap(path, context), context);
	}

	/**
	 * Encoded image bytes as a drawable; null when they cannot be decoded.
	 */
	public static Drawable createDrawable(byte[] data, Context context) {
		if (data == null) {
			return null;
		}
		try {
			return toDrawable(BitmapFactory.decodeByteArray(data, 0, data.length), context);
		} catch (OutOfMemoryError e) {
			Log2.logInfo("createDrawable(): out of memory");
			return null;
		}
	}

	/**
	 * Unpacks a zip file or asset into a folder. A password opens entries encrypted with the
	 * traditional zip encryption. Returns 0 on success, 1 when the zip cannot be read, 2 when it is
	 * damaged or cannot be written out and 3 when the password is missing or wrong.
	 */
	public static int unzipFile(String zipPath, String folderPath, String password) {
		if (folderPath == null) {
			return 2;
		}
		File folder = new File(toFilePath(folderPath));
		if (password == null || password.length() == 0) {
			InputStream in = openInputStream(zipPath, null);
			if (in == null) {
				return 1;
			}
			return extract(in, folder);
		}
		byte[] zip = readFile(zipPath);
		if (zip == null) {
			return 1;
		}
		return extractEncrypted(zip, folder, password);
	}

	/**
	 * Writes every entry of the stream under folder and closes the stream.
	 */
	private static int extract(InputStream in, File folder) {
		ZipInputStream zin = new ZipInputStream(in);
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName().replace('\\', '/');
				File out = new File(folder, name);
				if (!isInside(folder, out)) {
					return 2;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				writeTo(out, zin);
			}
			return 0;
		} catch (IOException e) {
			Log2.logInfo("unzip: " + e.getMessage());
			return 2;
		} catch (IllegalArgumentException e) {
			// an entry name that is not valid UTF-8
			return 2;
		} finally {
			close(zin);
		}
	}

	/**
	 * Unpacks a zip read into memory from its central directory, decrypting entries flagged as
	 * encrypted.
	 */
	private static int extractEncrypted(byte[] zip, File folder, String password) {
		int end = -1;
		for (int i = zip.length - 22; i >= 0 && i >= zip.length - 22 - 0xFFFF; i--) {
			if (readInt(zip, i) == 0x06054b50) {
				end = i;
				break;
			}
		}
		if (end < 0) {
			return 2;
		}
		try {
			int count = readShort(zip, end + 10);
			int pos = readInt(zip, end + 16);
			for (int n = 0; n < count; n++) {
				if (readInt(zip, pos) != 0x02014b50) {
					return 2;
				}
				int flags = readShort(zip, pos + 8);
				int method = readShort(zip, pos + 10);
				int time = readShort(zip, pos + 12);
				int crc = readInt(zip, pos + 16);
				int compressedSize = readInt(zip, pos + 20);
				int size = readInt(zip, pos + 24);
				int nameLength = readShort(zip, pos + 28);
				int extraLength = readShort(zip, pos + 30);
				int commentLength = readShort(zip, pos + 32);
				int local = readInt(zip, pos + 42);
				String name = new String(zip, pos + 46, nameLength, "UTF-8").replace('\\', '/');
				pos += 46 + nameLength + extraLength + commentLength;

				File out = new File(folder, name);
				if (!isInside(folder, out)) {
					return 2;
				}
				if (name.endsWith("/")) {
					out.mkdirs();
					continue;
				}
				int start = local + 30 + readShort(zip, local + 26) + readShort(zip, local + 28);
				byte[] data = new byte[compressedSize];
				System.arraycopy(zip, start, data, 0, compressedSize);
				if ((flags & 1) != 0) {
					if (password == null || password.length() == 0 || data.length < 12) {
						return 3;
					}
					ZipKeys keys = new ZipKeys(password);
					keys.decrypt(data);
					// The last header byte repeats the top byte of the CRC, or of the time when
					// the sizes follow the data.
					int check = (flags & 8) != 0 ? (time >> 8) & 0xFF : (crc >>> 24) & 0xFF;
					if ((data[11] & 0xFF) != check) {
						return 3;
					}
					byte[] body = new byte[data.length - 12];
					System.arraycopy(data, 12, body, 0, body.length);
					data = body;
				}
				byte[] plain;
				if (method == 0) {
					plain = data;
				} else if (method == 8) {
					try {
						plain = inflate(data, size);
					} catch (DataFormatException e) {
						// a wrong password passes the one-byte check 1 time in 256 and leaves
						// data that does not inflate
						return (flags & 1) != 0 ? 3 : 2;
					}
				} else {
					return 2;
				}
				CRC32 checksum = new CRC32();
				checksum.update(plain);
				if ((int) checksum.getValue() != crc) {
					return (flags & 1) != 0 ? 3 : 2;
				}
				writeTo(out, new ByteArrayInputStream(plain));
			}
			return 0;
		} catch (IOException e) {
			Log2.logInfo("unzip: " + e.getMessage());
			return 2;
		} catch (IndexOutOfBoundsException e) {
			return 2;
		}
	}

	private static byte[] inflate(byte[] data, int size) throws DataFormatException {
		Inflater inflater = new Inflater(true);
		// Raw inflate wants one byte past the end of the data.
		byte[] input = new byte[data.length + 1];
		System.arraycopy(data, 0, input, 0, data.length);
		inflater.setInput(input);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 16));
		byte[] buffer = new byte[BUFFER_SIZE];
		while (!inflater.finished()) {
			int count = inflater.inflate(buffer);
			if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				break;
			}
			out.write(buffer, 0, count);
		}
		inflater.end();
		return out.toByteArray();
	}

	private static boolean isInside(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	private static int readShort(byte[] b, int i) {
		return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
	}

	private static int readInt(byte[] b, int i) {
		return readShort(b, i) | (readShort(b, i + 2) << 16);
	}

	/**
	 * Installs a preloaded app zip (e.g. "assets:/preload/crm.zip", holding the folder
	 * "crm/" with its config.xml) into the apps folder. The version to install is the last entry
	 * of versions whose key is part of the zip's name, else the version in the zip's config.xml.
	 * An app already installed is replaced only by a higher version. Returns 1 when unpacked, 0
	 * when the installed app is kept and -1 on failure.
	 */
	public static int unzip(String source, String destination, HashMap versions) {
		String zipName = getFileName(source);
		if (zipName.toLowerCase().endsWith(".zip")) {
			zipName = zipName.substring(0, zipName.length() - 4);
		}
		byte[] zip = readFile(source);
		if (zip == null || destination == null) {
			return -1;
		}
		String newVersion = "";
		if (versions != null) {
			Iterator it = versions.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				if (zipName.contains((String) item.getKey())) {
					newVersion = (String) item.getValue();
				}
			}
		}

		// The app folder is the zip's top folder; a zip without one is unpacked into a folder
		// named after the zip.
		ArrayList entryNames = new ArrayList();
		HashMap configs = new HashMap();
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName().replace('\\', '/');
				entryNames.add(name);
				if (name.endsWith("config.xml") && name.indexOf('/') == name.lastIndexOf('/')) {
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					pipe(zin, text);
					configs.put(name, toText(text.toByteArray()));
				}
			}
		} catch (IOException e) {
			return -1;
		} catch (IllegalArgumentException e) {
			return -1;
		} finally {
			close(zin);
		}
		String topFolder = null;
		for (int i = 0; i < entryNames.size(); i++) {
			String name = (String) entryNames.get(i);
			int slash = name.indexOf('/');
			String top = slash > 0 ? name.substring(0, slash) : null;
			if (top == null || (i > 0 && !top.equals(topFolder))) {
				topFolder = null;
				break;
			}
			topFolder = top;
		}
		String configText = (String) configs.get(topFolder != null ? topFolder + "/config.xml"
				: "config.xml");

		if (newVersion.length() == 0) {
			newVersion = readVersion(configText);
			if (newVersion == null) {
				return -1;
			}
		}
		String appFolder = topFolder != null ? topFolder : zipName;
		File installed = new File(toFilePath(destination), appFolder);
		if (installed.exists()) {
			String installedConfig = new File(installed, "config.xml").getPath();
			String oldVersion = readVersion(readText(installedConfig, (Context) null));
			if (oldVersion == null || AppUtils.compareVersion(newVersion, oldVersion) <= 0) {
				return 0;
			}
		}
		File target = topFolder != null ? new File(toFilePath(destination)) : installed;
		int result = extract(new ByteArrayInputStream(zip), target);
		return result == 0 ? 1 : -1;
	}

	/**
	 * The &lt;version&gt; text of an app's config.xml, or null.
	 */
	private static String readVersion(String configText) {
		if (configText == null) {
			return null;
		}
		DomElement root = XmlDomParser.parse(configText);
		if (root == null) {
			return null;
		}
		DomElement version = root.findChild("version");
		return version == null ? null : version.getText().trim();
	}

	/**
	 * Packs every file under folderPath, with paths relative to it, into zipPath; with a password
	 * the entries use the traditional zip encryption. Returns 0 on success, 1 when the folder is
	 * missing and 2 when writing fails.
	 */
	public static int zipFolder(String folderPath, String zipPath, String password) {
		File folder = new File(toFilePath(folderPath));
		if (!folder.isDirectory()) {
			return 1;
		}
		ArrayList all = new ArrayList();
		listFiles(folder.getPath(), all);
		ArrayList files = new ArrayList();
		ArrayList names = new ArrayList();
		String base = folder.getPath();
		for (int i = 0; i < all.size(); i++) {
			File file = (File) all.get(i);
			if (file.isFile()) {
				files.add(file);
				names.add(file.getPath().substring(base.length() + 1).replace('\\', '/'));
			}
		}
		return writeZip(files, names, new File(toFilePath(zipPath)), password) ? 0 : 2;
	}

	/**
	 * Packs the files named by the paths in the list into zipFile, each under its own name.
	 */
	public static boolean zipFiles(ArrayList paths, File zipFile) {
		ArrayList files = new ArrayList();
		ArrayList names = new ArrayList();
		for (int i = 0; paths != null && i < paths.size(); i++) {
			File file = new File(toFilePath(String.valueOf(paths.get(i))));
			if (file.isFile()) {
				files.add(file);
				names.add(file.getName());
			}
		}
		return writeZip(files, names, zipFile, null);
	}

	private static boolean writeZip(ArrayList files, ArrayList names, File zipFile, String password) {
		boolean encrypt = password != null && password.length() > 0;
		makeParentDirs(zipFile);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(zipFile);
			ByteArrayOutputStream central = new ByteArrayOutputStream();
			SecureRandom random = new SecureRandom();
			long offset = 0;
			for (int i = 0; i < files.size(); i++) {
				File file = (File) files.get(i);
				byte[] name = ((String) names.get(i)).getBytes("UTF-8");
				byte[] plain = readBytes(new FileInputStream(file));
				if (plain == null) {
					return false;
				}
				CRC32 crc = new CRC32();
				crc.update(plain);
				int crcValue = (int) crc.getValue();
				byte[] data = deflate(plain);
				if (encrypt) {
					byte[] sealed = new byte[data.length + 12];
					random.nextBytes(sealed);
					sealed[11] = (byte) (crcValue >>> 24);
					System.arraycopy(data, 0, sealed, 12, data.length);
					new ZipKeys(password).encrypt(sealed);
					data = sealed;
				}
				int flags = (encrypt ? 1 : 0) | 0x800;
				int[] dos = dosTime(file.lastModified());

				ByteArrayOutputStream header = new ByteArrayOutputStream();
				writeInt(header, 0x04034b50);
				writeShort(header, 20);
				writeEntryFields(header, flags, dos, crcValue, data.length, plain.length, name.length);
				writeShort(header, 0);
				header.write(name);
				out.write(header.toByteArray());
				out.write(data);

				writeInt(central, 0x02014b50);
				writeShort(central, 20);
				writeShort(central, 20);
				writeEntryFields(central, flags, dos, crcValue, data.length, plain.length, name.length);
				writeShort(central, 0);
				writeShort(central, 0);
				writeShort(central, 0);
				writeShort(central, 0);
				writeInt(central, 0);
				writeInt(central, (int) offset);
				central.write(name);

				offset += header.size() + data.length;
			}
			byte[] directory = central.toByteArray();
			out.write(directory);
			ByteArrayOutputStream end = new ByteArrayOutputStream();
			writeInt(end, 0x06054b50);
			writeShort(end, 0);
			writeShort(end, 0);
			writeShort(end, files.size());
			writeShort(end, files.size());
			writeInt(end, directory.length);
			writeInt(end, (int) offset);
			writeShort(end, 0);
			out.write(end.toByteArray());
			out.flush();
			return true;
		} catch (IOException e) {
			Log2.logInfo("zip: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				close(out);
			}
		}
	}

	/**
	 * The fields a zip entry's local header and its central directory entry share, in their order:
	 * flags, method (deflate), DOS time and date, CRC, both sizes and the name's length.
	 */
	private static void writeEntryFields(ByteArrayOutputStream out, int flags, int[] dos, int crc,
			int compressedSize, int size, int nameLength) {
		writeShort(out, flags);
		writeShort(out, 8);
		writeShort(out, dos[0]);
		writeShort(out, dos[1]);
		writeInt(out, crc);
		writeInt(out, compressedSize);
		writeInt(out, size);
		writeShort(out, nameLength);
	}

	private static byte[] deflate(byte[] plain) {
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(plain);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(plain.length / 2 + 16);
		byte[] buffer = new byte[BUFFER_SIZE];
		while (!deflater.finished()) {
			int count = deflater.deflate(buffer);
			out.write(buffer, 0, count);
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * MS-DOS time and date words for a modification time.
	 */
	private static int[] dosTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int year = Math.max(c.get(Calendar.YEAR), 1980);
		int time = (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5)
				| (c.get(Calendar.SECOND) >> 1);
		int date = ((year - 1980) << 9) | ((c.get(Calendar.MONTH) + 1) << 5)
				| c.get(Calendar.DAY_OF_MONTH);
		return new int[] { time, date };
	}

	private static void writeShort(ByteArrayOutputStream out, int value) {
		out.write(value & 0xFF);
		out.write((value >>> 8) & 0xFF);
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		writeShort(out, value & 0xFFFF);
		writeShort(out, (value >>> 16) & 0xFFFF);
	}

	/**
	 * The three keys of the traditional zip encryption, set up from a password.
	 */
	private static final class ZipKeys {

		private static final int[] CRC_TABLE = new int[256];

		static {
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				CRC_TABLE[n] = c;
			}
		}

		private int key0 = 0x12345678;
		private int key1 = 0x23456789;
		private int key2 = 0x34567890;

		ZipKeys(String password) throws UnsupportedEncodingException {
			byte[] bytes = password.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				update(bytes[i] & 0xFF);
			}
		}

		private static int crc(int crc, int b) {
			return CRC_TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
		}

		private void update(int b) {
			key0 = crc(key0, b);
			key1 = (key1 + (key0 & 0xFF)) * 134775813 + 1;
			key2 = crc(key2, key1 >>> 24);
		}

		private int streamByte() {
			int t = (key2 | 2) & 0xFFFF;
			return ((t * (t ^ 1)) >>> 8) & 0xFF;
		}

		void encrypt(byte[] data) {
			for (int i = 0; i < data.length; i++) {
				int plain = data[i] & 0xFF;
				data[i] = (byte) (plain ^ streamByte());
				update(plain);
			}
		}

		void decrypt(byte[] data) {
			for (int i = 0; i < data.length; i++) {
				int plain = (data[i] & 0xFF) ^ streamByte();
				data[i] = (byte) plain;
				update(plain);
			}
		}
	}
}
