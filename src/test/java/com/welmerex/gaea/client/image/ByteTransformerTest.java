package com.welmerex.gaea.client.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.welmerex.gaea.client.http.TransformingEntity;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteTransformerTest {

	/**
	 * A request body sent through TransformingEntity (1024-byte chunks) comes back when the
	 * receiving side transforms it again in chunks of any size, as the download loop reads it, or
	 * whole, as a response body is read.
	 */
	@Test
	public void bodyTransformedInChunksComesBackWhenTransformedAgain() throws Exception {
		byte[] body = new byte[3000];
		new Random(7).nextBytes(body);

		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		new TransformingEntity(new ByteArrayEntity(body.clone())).writeTo(sent);
		byte[] wire = sent.toByteArray();
		assertFalse(Arrays.equals(body, wire));

		ByteTransformer reader = new ByteTransformer();
		byte[] read = new byte[wire.length];
		int[] chunks = { 700, 1500, 800 };
		int pos = 0;
		for (int i = 0; i < chunks.length; i++) {
			byte[] chunk = Arrays.copyOfRange(wire, pos, pos + chunks[i]);
			System.arraycopy(reader.transform(chunk, chunk.length), 0, read, pos, chunk.length);
			pos += chunks[i];
		}
		assertArrayEquals(body, read);

		assertArrayEquals(body, new ByteTransformer().transform(wire.clone(), wire.length));
	}
}
