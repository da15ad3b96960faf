package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.model.PushMessage;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushListActivityTest {

	static PushMessage store(String pushId, String title, String content, String url) {
		PushMessage message = new PushMessage();
		message.id = pushId;
		message.appId = "notes";
		message.title = title;
		message.content = content;
		message.url = url;
		AppContextHolder.pushDb.insert(message);
		return message;
	}

	/** Opens the list as MessageListHandler does and waits for it to read the push database. */
	static PushListActivity open(final int expected) throws Exception {
		final PushListActivity list = Robolectric.buildActivity(PushListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PushListActivity.class)).setup().get();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.adapter.getCount() == expected;
			}
		});
		return list;
	}

	static String title(PushListActivity list, int position) {
		return ((PushMessage) list.adapter.getItem(position)).title;
	}

	/** The list shows the stored messages newest first; one is deleted, then all are cleared. */
	@Test
	public void listsDeletesOneAndClearsAll() throws Exception {
		Screens.startEngine();
		AppContextHolder.pushDb.deleteAll();
		store("101", "Meeting", "At three", "");
		store("102", "Lunch", "At noon", "");
		final PushListActivity list = open(2);
		assertEquals("Lunch", title(list, 0));
		assertEquals("Meeting", title(list, 1));
		assertEquals(View.GONE, Screens.find(list, "exmobi_nopushinfo").getVisibility());

		ListView view = (ListView) Screens.find(list, "exmobi_push_listview");
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		Screens.tap(Screens.confirm(), true);
		assertEquals(1, list.adapter.getCount());
		assertEquals("Meeting", title(list, 0));
		assertEquals(1, AppContextHolder.pushDb.getMessageCount());

		Screens.find(list, "exmobi_desktop_pushtaskbar_delete").performClick();
		Screens.tap(Screens.confirm(), true);
		assertEquals(0, list.adapter.getCount());
		assertEquals(View.GONE, list.clearButton.getVisibility());
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppContextHolder.pushDb.getMessageCount() == 0;
			}
		});
	}

	/** A tap on an unread message shows its text and marks it read; the next tap opens its page. */
	@Test
	public void unreadMessageIsShownThenItsPageOpens() throws Exception {
		Screens.startEngine();
		AppContextHolder.pushDb.deleteAll();
		store("103", "Notice", "Office closed", "res:push:notice.xhtml");
		FileUtil.writeFile(GlobalConfig.getFileRootPath() + "newpushfile/103/notice.xhtml", "<html><body>closed</body></html>");
		PushListActivity list = open(1);
		ListView view = (ListView) Screens.find(list, "exmobi_push_listview");

		Shadows.shadowOf(view).performItemClick(0);
		assertEquals("Office closed", Screens.confirm().content);
		assertEquals("true", AppContextHolder.pushDb.query("where pushid = '103'").get(0).readState);
		assertEquals("true", ((PushMessage) list.adapter.getItem(0)).readState);

		Shadows.shadowOf(view).performItemClick(0);
		Intent host = Shadows.shadowOf(list).getNextStartedActivity();
		assertNotNull(host);
		assertEquals(GaeaAndroid.class.getName(), host.getComponent().getClassName());
		assertEquals("<html><body>closed</body></html>", GaeaAndroid.controller.url);
		assertEquals("103", GaeaAndroid.controller.pushId);
	}

	/** A read message whose push: page lies outside its newpushfile folder does not get that file read. */
	@Test
	public void pushPageOutsideItsFolderIsNotRead() throws Exception {
		Screens.startEngine();
		AppContextHolder.pushDb.deleteAll();
		PushMessage message = store("104", "Trick", "x", "res:push:../../secret.xhtml");
		AppContextHolder.pushDb.markRead("104");
		FileUtil.writeFile(GlobalConfig.getFileRootPath() + "secret.xhtml", "secret");
		PushListActivity list = open(1);
		Shadows.shadowOf((ListView) Screens.find(list, "exmobi_push_listview")).performItemClick(0);
		assertEquals("res:push:../../secret.xhtml", GaeaAndroid.controller.url);
	}
}
