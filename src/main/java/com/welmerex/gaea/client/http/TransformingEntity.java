/*
 * Wraps an entity so that writeTo streams its content in 1024-byte chunks through a
 * ByteTransformer, then flushes and closes both streams.
 */
package com.welmerex.gaea.client.http;

import com.welmerex.gaea.client.image.ByteTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class TransformingEntity extends HttpEntityWrapper {
	
	ByteTransformer transformer = new ByteTransformer();
	
	public TransformingEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	public void writeTo(final OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException(
					"Output stream may not be null");
		}
		InputStream instream;
		instream = super.getContent();
		byte[] tmp = new byte[1024];
		int l;
		// The loop ends on a read of 0 as well as at end of stream.
		while ((l = instream.read(tmp)) > 0) {
			// tmp is replaced by the transformer's result, which needs at least l bytes for the
			// write; the next read also fills that array.
			tmp=transformer.transform(tmp, l);
			outstream.write(tmp, 0, l);
		}
		outstream.flush();
		outstream.close();
		instream.close();
	}

}
