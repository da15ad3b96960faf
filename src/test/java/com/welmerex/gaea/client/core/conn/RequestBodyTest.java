package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;
import com.welmerex.gaea.client.core.event.FormRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestBodyTest {

	/** Files a request hands on under one name (command 27) go each once, right after its own name. */
	@Test
	public void eachFileGoesOnceAfterItsName() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HttpRequestInfo request = new HttpRequestInfo();
		request.command = 27;
		request.extras = new FormRequest();
		for (String name : new String[] { "a", "b" }) {
			File file = new File(app.getFilesDir(), name + ".txt");
			Files.write(file.toPath(), name.toUpperCase().getBytes());
			request.extras.cookies.add("f.filename", file.getName());
			request.extras.cookies.add("f.data=1", file.getPath());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ConnectManager.createByteEntity(request, app).writeTo(body);
		assertEquals("f.filename:a.txt\0f.data=1:A\0f.filename:b.txt\0f.data=1:B\0url:\0", body.toString("UTF-8"));
	}
}
