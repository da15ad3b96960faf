package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptCallMessage;
import com.welmerex.gaea.client.config2.AppConfig;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Events sent to the engine's modules, kept instead of being handled. */
	static final class Recorder extends EventDispatcher {
		final ArrayList<Object[]> sent = new ArrayList<Object[]>();

		@Override
		public boolean dispatch(int moduleType, BaseEvent e, Context context) {
			sent.add(new Object[] { moduleType, e });
			return true;
		}
	}

	static RegisterActivity open() {
		// as the desktop menu's register item opens it
		return Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
	}

	static void type(RegisterActivity screen, String ec, String name, String phone) {
		((EditText) Screens.find(screen, "exmobi_register_ec_input")).setText(ec);
		((EditText) Screens.find(screen, "exmobi_register_username_input")).setText(name);
		((EditText) Screens.find(screen, "exmobi_register_phonenumber_input")).setText(phone);
	}

	/** OK keeps EC code, name and phone in setting.xml and sends them to the data module. */
	@Test
	public void okSavesAndSendsTheRegistration() throws Exception {
		Screens.startEngine();
		RegisterActivity screen = open();
		type(screen, " acme ", "Li Lei", "13912345678");
		Recorder engine = new Recorder();
		EventDispatcher.instance = engine;
		Screens.find(screen, "exmobi_desktop_taskbar_gohome").performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(screen.isFinishing());
		AppConfig saved = SettingActivityTest.saved();
		assertEquals("acme", saved.ecCode);
		assertEquals("Li Lei", saved.userName);
		assertEquals("13912345678", saved.msisdn);
		assertEquals(1, engine.sent.size());
		assertEquals(1, engine.sent.get(0)[0]);
		ScriptCallMessage request = (ScriptCallMessage) engine.sent.get(0)[1];
		assertEquals(73, request.getEventType());
		assertEquals("acme", request.pageName);
		assertEquals("Li Lei", request.title);
		assertEquals("13912345678", request.content);
	}

	/** OK sends the registration to the gateway (USERREGISTER), which takes it. */
	@Test
	public void registrationIsTakenByTheGateway() throws Exception {
		GatewayHarness gw = new GatewayHarness(tmp.getRoot());
		try {
			RegisterActivity screen = open();
			type(screen, "acme", "Li Lei", "13912345678");
			Screens.find(screen, "exmobi_desktop_taskbar_gohome").performClick();
			GatewayHarness.await("registration", () -> gw.server.registrations.size() == 1);
			assertArrayEquals(new String[] { "acme", "Li Lei", "13912345678" }, gw.server.registrations.get(0));
		} finally {
			gw.stop();
		}
	}

	/** With a field left empty nothing is saved or sent; an alert asks for every field. */
	@Test
	public void anEmptyFieldIsRefused() throws Exception {
		Screens.startEngine();
		RegisterActivity screen = open();
		type(screen, "acme", "Li Lei", " ");
		Recorder engine = new Recorder();
		EventDispatcher.instance = engine;
		Screens.find(screen, "exmobi_desktop_taskbar_gohome").performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(screen.isFinishing());
		assertEquals(0, engine.sent.size());
		assertEquals("", GlobalConfig.getSetting().ecCode);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Fill in every field.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
