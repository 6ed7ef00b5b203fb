/*
 * Reads a JSONObject from a Resource's read stream and writes one to its write stream, always as
 * UTF-8 text. Both methods reject a null resource with an IOException and close the streams they
 * open, even when reading, writing or parsing fails.
 */
package ie.ralvolin.game.core.utilities;

import ie.ralvolin.game.core.io.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtilities {
	public static JSONObject read(Resource resource)
			throws UnsupportedEncodingException, IOException, JSONException {
		if (resource == null)
			throw new IOException("Resource Cannot be null");

		BufferedReader r = new BufferedReader(new InputStreamReader(
				resource.getReadStream(), "UTF-8"));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			// readLine strips line terminators, so the lines are concatenated with no line breaks
			// before parsing.
			while ((line = r.readLine()) != null)
				total.append(line);
		} finally {
			r.close();
		}
		// Parsing happens after the reader is closed, so a JSONException here does not leave the
		// stream open.
		return new JSONObject(total.toString());
	}

	public static void write(Resource resource, JSONObject json)
			throws IOException {
		if (resource == null)
			throw new IOException("Resource Cannot be null");

		OutputStream stream = resource.getWriteStream();
		Writer writer = new OutputStreamWriter(stream, "UTF-8");
		try {
			writer.write(json.toString());
		} finally {
			// Nested finally blocks make sure the underlying stream is closed even if closing the
			// writer throws.
			try {
				writer.close();
			} finally {
				stream.close();
			}
		}
	}
}
