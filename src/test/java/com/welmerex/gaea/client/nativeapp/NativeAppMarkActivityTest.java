package com.welmerex.gaea.client.nativeapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ResponseMessage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDetailRequest;
import com.welmerex.gaea.client.nativeapp.network.NativeAppListRequest;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeAppMarkActivityTest {

	/** The store's answer to command 100: categories and recommended apps (one without an id). */
	static final String HOME = "{\"applicationcategory\":["
			+ "{\"appcategory\":\"Office\",\"appnumber\":\"3 apps\",\"artworkurl\":\"\"},"
			+ "{\"appcategory\":\"Travel\",\"appnumber\":\"1 app\"}],"
			+ "\"recommendapps\":["
			+ "{\"appid\":\"mail\",\"appname\":\"Mail\",\"version\":\"1.2\",\"packageandroid\":\"com.example.mail\",\"artworkurl\":\"\"},"
			+ "{\"appid\":\"\",\"appname\":\"Nameless\",\"artworkurl\":\"\"},"
			+ "{\"appid\":\"maps\",\"appname\":\"Maps\",\"version\":\"2.0\",\"packageandroid\":\"com.example.maps\",\"artworkurl\":\"\"}]}";

	private Application app;
	private List<BaseEvent> sent;

	@After
	public void restoreConnection() {
		StoreFixtures.restoreConnection();
	}

	@Before
	public void startEngine() {
		app = RuntimeEnvironment.getApplication();
		sent = StoreFixtures.startStore();
	}

	/** The answer to a store command as the connection module hands it to the data module (1). */
	private void answer(int command, String category, String json) throws Exception {
		ResponseMessage response = new ResponseMessage();
		response.startPos = command;
		response.resultType = 1;
		response.serverUrl = category;
		response.notify = true;
		response.body = json.getBytes("UTF-8");
		EventDispatcher.getInstance().dispatch(1, response, app);
		ShadowLooper.idleMainLooper();
	}

	private static String text(AdapterView list, int position, String id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(AppUtils.getResourceId(list.getContext(), "R.id." + id))).getText().toString();
	}

	/** The store asks the server for its lists, shows the recommended apps and categories, and a tap opens an app. */
	@Test
	public void storeAsksForItsListsAndShowsTheAnswer() throws Exception {
		NativeAppMarkActivity store = Robolectric.buildActivity(NativeAppMarkActivity.class,
				new Intent(app, NativeAppMarkActivity.class)).setup().get();
		assertEquals(1, sent.size());
		NativeAppListRequest request = (NativeAppListRequest) sent.get(0);
		assertEquals(112, request.getEventType());
		assertEquals(100, request.code);
		assertEquals("home_exmobi@welmerex", request.url);
		assertEquals("1.0", request.params.getString("version"));

		AdapterView grid = (AdapterView) store.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_mark_gridview"));
		AdapterView categories = (AdapterView) store.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_appmark_list"));
		assertEquals(0, grid.getAdapter().getCount());
		answer(100, "", HOME);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Mail", text(grid, 0, "exmobi_native_grid_item_name"));
		assertEquals("Maps", text(grid, 1, "exmobi_native_grid_item_name"));
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals("Travel", text(categories, 1, "exmobi_emp_mark_list_item_text_nane"));
		assertEquals("1 app", text(categories, 1, "exmobi_emp_mark_list_item_text_cont"));

		grid.performItemClick(null, 1, 1);
		Intent next = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(NativeAppDetialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("maps", NativeAppDetialActivity.currentApp.appId);
	}

	/** A tapped category asks for its apps (command 101); the answer opens the category screen listing them. */
	@Test
	public void categoryAsksForItsAppsAndOpensThem() throws Exception {
		NativeAppMarkActivity store = Robolectric.buildActivity(NativeAppMarkActivity.class,
				new Intent(app, NativeAppMarkActivity.class)).setup().get();
		answer(100, "", HOME);
		AdapterView categories = (AdapterView) store.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_appmark_list"));
		categories.performItemClick(null, 0, 0);
		NativeAppDetailRequest request = (NativeAppDetailRequest) sent.get(sent.size() - 1);
		assertEquals(113, request.getEventType());
		assertEquals(101, request.code);
		assertEquals("Office", request.params.getString("appcategory"));

		answer(101, request.title, "{\"applicationInfos\":["
				+ "{\"appid\":\"notes\",\"appname\":\"Notes\",\"version\":\"1.0\",\"artworkurl\":\"\"},"
				+ "{\"appid\":\"sheet\",\"appname\":\"Sheet\",\"version\":\"3.1\",\"artworkurl\":\"\"}]}");
		Intent next = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(NativeCategoryDetailActivity.class.getName(), next.getComponent().getClassName());
		NativeCategoryDetailActivity category = Robolectric.buildActivity(NativeCategoryDetailActivity.class, next).setup().get();
		TextView title = (TextView) category.findViewById(AppUtils.getResourceId(category, "R.id.exmobi_emp_taskbar_text"));
		assertEquals("Office", title.getText().toString());
		AdapterView list = (AdapterView) category.findViewById(AppUtils.getResourceId(category, "R.id.exmobi_emp_category_detail_list"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Sheet", text(list, 1, "exmobi_emp_category_app_name"));
	}

	/** A row reused for a category without a picture opens its own category when tapped. */
	@Test
	public void reusedRowOpensItsOwnCategory() throws Exception {
		NativeAppMarkActivity store = Robolectric.buildActivity(NativeAppMarkActivity.class,
				new Intent(app, NativeAppMarkActivity.class)).setup().get();
		answer(100, "", HOME.replace("\"3 apps\",\"artworkurl\":\"\"", "\"3 apps\",\"artworkurl\":\"office.png\""));
		AdapterView categories = (AdapterView) store.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_appmark_list"));
		View row = categories.getAdapter().getView(0, null, categories);
		row = categories.getAdapter().getView(1, row, categories);
		row.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_emp_mark_list_item")).performClick();
		NativeAppDetailRequest request = (NativeAppDetailRequest) sent.get(sent.size() - 1);
		assertEquals("Travel", request.params.getString("appcategory"));
	}

	/** An installed app's "Uninstall" opens the system uninstaller; once its package is removed the app leaves the list. */
	@Test
	public void uninstalledAppLeavesTheInstalledList() throws Exception {
		StoreFixtures.storeApp("chat", "Chat", "1.0", "com.example.chat", false);
		StoreFixtures.installed("com.example.chat", true);
		NativeAppMarkActivity store = Robolectric.buildActivity(NativeAppMarkActivity.class,
				new Intent(app, NativeAppMarkActivity.class)).setup().get();
		AdapterView local = (AdapterView) store.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_appmark_list_local"));
		assertEquals(1, local.getAdapter().getCount());
		assertEquals("Chat", text(local, 0, "exmobi_emp_category_app_name"));
		View row = local.getAdapter().getView(0, null, local);
		assertEquals("Uninstall", ((TextView) row.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_remove_txt"))).getText().toString());

		while (Shadows.shadowOf(store).getNextStartedActivity() != null) {
		}
		row.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_appDelete_img")).performClick();
		Intent uninstaller = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstaller.getAction());
		assertEquals("package:com.example.chat", uninstaller.getDataString());

		StoreFixtures.installed("com.example.chat", false);
		StoreFixtures.packageChanged(store, Intent.ACTION_PACKAGE_REMOVED, "com.example.chat");
		assertEquals(0, local.getAdapter().getCount());
	}
}
