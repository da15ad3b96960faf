package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.html.view.FileInputElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectDirActivityTest {

	static String row(ListView list, int position) {
		return (String) ((Map) list.getAdapter().getItem(position)).get("text");
	}

	private ShadowActivity.IntentForResult asked;

	/** Opens the picker from the file input's script, as the page does. */
	private SelectDirActivity open(FileInputElement input) {
		ScriptPage.run("document.getElementById('doc').selectDir()");
		asked = Shadows.shadowOf(ScriptPage.host).getNextStartedActivityForResult();
		assertEquals(input.requestCode, asked.requestCode);
		return Robolectric.buildActivity(SelectDirActivity.class, asked.intent).setup().get();
	}

	/** Closes the picker and hands its result to the page host. */
	private void close(SelectDirActivity screen) {
		Screens.find(screen, "exmobi_button_directory_pick").performClick();
		ShadowActivity shadow = Shadows.shadowOf(screen);
		Shadows.shadowOf(ScriptPage.host).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The file input's script opens the picker at the input's folder: it lists folders only, goes
	 * down and up, refuses a path that is no folder, and the folder picked becomes the input's; a
	 * second pick starts there.
	 */
	@Test
	public void fileInputPicksItsFolderTwice() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "pick");
		HtmlPage page = ScriptPage.open("function init() {}",
				"<input type=\"file\" id=\"doc\" dir=\"" + root.getPath() + "\"/>");
		new File(root, "music/live").mkdirs();
		new File(root, "Docs/2024").mkdirs();
		new File(root, "notes.txt").createNewFile();
		FileInputElement input = (FileInputElement) page.findElementByName("doc");

		SelectDirActivity screen = open(input);
		ListView list = screen.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Docs", row(list, 0));
		assertEquals("music", row(list, 1));
		Shadows.shadowOf(list).performItemClick(0);
		assertEquals("2024", row(list, 1));
		Shadows.shadowOf(list).performItemClick(1);
		EditText path = (EditText) Screens.find(screen, "exmobi_directory_input");
		assertEquals(new File(root, "Docs/2024").getPath(), path.getText().toString());
		path.setText(new File(root, "notes.txt").getPath());
		Screens.find(screen, "exmobi_directory_text").performClick();
		assertEquals(AppUtils.getResString(screen, "R.string.exmobi_fileselectfail"), ShadowToast.getTextOfLatestToast());
		assertEquals(new File(root, "Docs/2024").getPath(), screen.currentDir.getPath());
		Screens.find(screen, "exmobi_button_home_pick").performClick();
		assertEquals(root.getPath(), path.getText().toString());
		Shadows.shadowOf(list).performItemClick(1);
		close(screen);
		assertEquals(new File(root, "music").getPath(), input.getRootDir());

		screen = open(input);
		assertEquals("live", row(screen.getListView(), 0));
		Shadows.shadowOf(screen.getListView()).performItemClick(0);
		close(screen);
		assertEquals(new File(root, "music/live").getPath(), input.getRootDir());
	}
}
