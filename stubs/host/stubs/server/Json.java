/*
 * Writes Maps, Lists, numbers, booleans and strings as JSON by recursion in write, and parses text
 * back with a Parser that moves one position along the string.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for org.json on the server side (the JDK has no JSON): writes the HTTP API's replies
 * and reads the JSON the client posts in form fields (settings, statistics, activity logs).
 * Objects are Maps, arrays Lists, numbers Long or Double. Output is ASCII: other characters are
 * escaped, since the client reads replies with its platform charset.
 */
public final class Json {

	private Json() {}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeString(String.valueOf(entry.getKey()), out);
				out.append(':');
				write(entry.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(item, out);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			// A NaN or infinite Double is written as is in this stub, while org.json refuses
			// non-finite numbers with an exception.
			out.append(value);
		} else {
			writeString(value.toString(), out);
		}
	}

	private static void writeString(String text, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		out.append('"');
	}

	/** Parses one JSON value; IllegalArgumentException if the text is not JSON. */
	public static Object parse(String text) {
		Parser parser = new Parser(text);
		Object value = parser.value();
		parser.skipSpace();
		if (parser.pos != text.length()) {
			throw parser.fail("trailing text");
		}
		return value;
	}

	private static final class Parser {
		private final String text;
		private int pos;

		Parser(String text) {
			this.text = text;
		}

		Object value() {
			skipSpace();
			if (pos >= text.length()) {
				throw fail("end of text");
			}
			char c = text.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> map = new LinkedHashMap<>();
				if (!consume('}')) {
					do {
						skipSpace();
						String key = string();
						if (!consume(':')) {
							throw fail("':' expected");
						}
						// A repeated key overwrites the earlier value here, while org.json's
						// parser throws on a duplicate key.
						map.put(key, value());
					} while (consume(','));
					if (!consume('}')) {
						throw fail("'}' expected");
					}
				}
				return map;
			}
			if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<>();
				if (!consume(']')) {
					do {
						list.add(value());
					} while (consume(','));
					if (!consume(']')) {
						throw fail("']' expected");
					}
				}
				return list;
			}
			if (c == '"') {
				return string();
			}
			if (text.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			}
			if (text.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			}
			if (text.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			int start = pos;
			while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			String number = text.substring(start, pos);
			try {
				return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
			} catch (NumberFormatException e) {
				throw fail("value expected");
			}
		}

		String string() {
			if (!consume('"')) {
				throw fail("string expected");
			}
			StringBuilder out = new StringBuilder();
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c == '"') {
					return out.toString();
				}
				if (c == '\\' && pos < text.length()) {
					char e = text.charAt(pos++);
					switch (e) {
						case 'n': out.append('\n'); break;
						case 't': out.append('\t'); break;
						case 'r': out.append('\r'); break;
						case 'b': out.append('\b'); break;
						case 'f': out.append('\f'); break;
						case 'u':
							if (pos + 4 > text.length()) {
								throw fail("bad escape");
							}
							out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
							pos += 4;
							break;
						// An unknown escape keeps its character here, while org.json throws on an
						// illegal escape.
						default: out.append(e);
					}
				} else {
					out.append(c);
				}
			}
			throw fail("unterminated string");
		}

		boolean consume(char c) {
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		IllegalArgumentException fail(String what) {
			return new IllegalArgumentException("JSON: " + what + " at " + pos);
		}
	}
}
