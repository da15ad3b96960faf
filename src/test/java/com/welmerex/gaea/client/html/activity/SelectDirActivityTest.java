package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectDirActivityTest {

	static String row(ListView list, int position) {
		return (String) ((Map) list.getAdapter().getItem(position)).get("text");
	}

	/** The picker lists folders only, goes down and up, refuses a path that is no folder, returns the pick. */
	@Test
	public void navigatesAndReturnsThePickedFolder() throws Exception {
		Screens.startEngine();
		File root = new File(Environment.getExternalStorageDirectory(), "pick");
		new File(root, "music").mkdirs();
		new File(root, "Docs/2024").mkdirs();
		new File(root, "notes.txt").createNewFile();
		// the screen reads its start folder from the extra "root"
		SelectDirActivity screen = Robolectric.buildActivity(SelectDirActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectDirActivity.class).putExtra("root", root.getPath()))
				.setup().get();
		ListView list = screen.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Docs", row(list, 0));
		assertEquals("music", row(list, 1));

		Shadows.shadowOf(list).performItemClick(0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("..", row(list, 0));
		assertEquals("2024", row(list, 1));
		Shadows.shadowOf(list).performItemClick(1);
		EditText path = (EditText) Screens.find(screen, "exmobi_directory_input");
		assertEquals(new File(root, "Docs/2024").getPath(), path.getText().toString());

		path.setText(new File(root, "notes.txt").getPath());
		Screens.find(screen, "exmobi_directory_text").performClick();
		assertEquals(AppUtils.getResString(screen, "R.string.exmobi_fileselectfail"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(new File(root, "Docs/2024").getPath(), ((SelectDirActivity) screen).currentDir.getPath());

		Screens.find(screen, "exmobi_button_home_pick").performClick();
		assertEquals(root.getPath(), path.getText().toString());
		Shadows.shadowOf(list).performItemClick(1);
		Screens.find(screen, "exmobi_button_directory_pick").performClick();
		ShadowActivity shadow = Shadows.shadowOf(screen);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(new File(root, "music").getPath(), shadow.getResultIntent().getStringExtra("dir"));
	}
}
