package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game server's side of the client's binary format
 * (ie.ralvolin.game.networking.message.BinaryParcel): the 18-byte message header and the tagged
 * fields. Writer encodes what the client's get* methods read; Reader decodes what the client's
 * put* methods write. The two differ for objects and lists: the client writes an object as
 * 06 + int length + fields and an object or string list as 05 + int length + int count + items,
 * but reads an object as 06 + fields and a list as 05 + int count + items.
 */
public final class Wire {

	public static final byte NULL = 0, BOOLEAN = 1, INT = 2, FLOAT = 3, STRING = 4, LIST = 5, OBJECT = 6;

	/** Message types of the header. */
	public static final int ONE_WAY = 0, REQUEST = 1, RESPONSE = 2, ERROR = 3;

	/** int payloadSize, short endpoint, short command, short type, int streamId, int sequence. */
	public static final int HEADER_SIZE = 18;

	/** RequestError reasons (the client ignores the reason it receives). */
	public static final int UNKNOWN = -1, SERVER_ERROR = 200, NOT_AUTHORIZED = 300, UNKNOWN_ADDRESS = 400, USER = 500;

	private Wire() {}

	/** Builds one message payload, field by field, as the client reads it. */
	public static final class Writer {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		public Writer putNull() {
			return tag(NULL);
		}

		public Writer putBoolean(boolean value) {
			tag(BOOLEAN);
			return raw(() -> out.writeByte(value ? 1 : 0));
		}

		public Writer putInt(int value) {
			tag(INT);
			return raw(() -> out.writeInt(value));
		}

		public Writer putFloat(float value) {
			tag(FLOAT);
			return raw(() -> out.writeFloat(value));
		}

		/** A null string is written as NULL, which getString() and getString(def) accept. */
		public Writer putString(String value) {
			if (value == null) {
				return putNull();
			}
			byte[] data = value.getBytes(StandardCharsets.UTF_8);
			tag(STRING);
			return raw(() -> {
				out.writeInt(data.length);
				out.write(data);
			});
		}

		/** Dates travel as an int of epoch seconds. */
		public Writer putDate(long epochMillis) {
			return putInt((int) (epochMillis / 1000L));
		}

		/** Starts an object: the tag alone, then its fields follow (no length, no end mark). */
		public Writer object() {
			return tag(OBJECT);
		}

		/** Starts a list of count items: each item follows as its own field (objects via object()). */
		public Writer list(int count) {
			tag(LIST);
			return raw(() -> out.writeInt(count));
		}

		/** A TPMPlayer as the client reads it: object of int id, string username, string avatar URL. */
		public Writer player(State.Account account, State state) {
			return object().putInt(account.id).putString(account.username).putString(state.avatarUrl(account.avatarId));
		}

		public byte[] toBytes() {
			return bytes.toByteArray();
		}

		private Writer tag(byte tag) {
			return raw(() -> out.writeByte(tag));
		}

		private Writer raw(IOAction action) {
			try {
				action.run();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		private interface IOAction {
			void run() throws IOException;
		}
	}

	/** Reads the fields of one client message payload, as the client's put* methods wrote them. */
	public static final class Reader {
		private final ByteBuffer buffer;

		public Reader(ByteBuffer buffer) {
			this.buffer = buffer;
		}

		public Reader(byte[] data) {
			this(ByteBuffer.wrap(data));
		}

		public boolean hasRemaining() {
			return buffer.hasRemaining();
		}

		/** Tag of the next field, without consuming it; -1 at the end. */
		public int peekTag() {
			return buffer.hasRemaining() ? buffer.get(buffer.position()) : -1;
		}

		public int getInt() {
			expect(INT);
			return buffer.getInt();
		}

		public int getInt(int def) {
			return skipNull() ? def : getInt();
		}

		public boolean getBoolean() {
			expect(BOOLEAN);
			return buffer.get() != 0;
		}

		public float getFloat() {
			expect(FLOAT);
			return buffer.getFloat();
		}

		/** A NULL field gives null. */
		public String getString() {
			if (skipNull()) {
				return null;
			}
			expect(STRING);
			int length = buffer.getInt();
			if (length < 0 || length > buffer.remaining()) {
				throw new IllegalArgumentException("bad string length " + length);
			}
			byte[] data = new byte[length];
			buffer.get(data);
			return new String(data, StandardCharsets.UTF_8);
		}

		/** An object as putObject writes it (06, int length, fields); null for a NULL field. */
		public Reader getObject() {
			if (skipNull()) {
				return null;
			}
			expect(OBJECT);
			return slice(buffer.getInt());
		}

		/** A list as putList writes it (05, int length, int count, objects); null for NULL. */
		public List<Reader> getList() {
			if (skipNull()) {
				return null;
			}
			expect(LIST);
			buffer.getInt(); // byte length of the items
			int count = buffer.getInt();
			List<Reader> items = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				items.add(getObject());
			}
			return items;
		}

		/** A list as putStringList writes it (05, int length, int count, strings). */
		public List<String> getStringList() {
			if (skipNull()) {
				return null;
			}
			expect(LIST);
			buffer.getInt();
			int count = buffer.getInt();
			List<String> items = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				items.add(getString());
			}
			return items;
		}

		/** A list as putIntList writes it (05, int count, ints): no byte length here. */
		public List<Integer> getIntList() {
			if (skipNull()) {
				return null;
			}
			expect(LIST);
			int count = buffer.getInt();
			List<Integer> items = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				items.add(getInt());
			}
			return items;
		}

		private boolean skipNull() {
			if (peekTag() == NULL) {
				buffer.get();
				return true;
			}
			return false;
		}

		private void expect(byte tag) {
			byte found = buffer.get();
			if (found != tag) {
				throw new IllegalArgumentException("expected field type " + tag + " but found " + found);
			}
		}

		private Reader slice(int length) {
			if (length < 0 || length > buffer.remaining()) {
				throw new IllegalArgumentException("bad object length " + length);
			}
			ByteBuffer part = buffer.slice();
			part.limit(length);
			buffer.position(buffer.position() + length);
			return new Reader(part);
		}
	}

	/** One whole frame holding one message: int frameLength, then the header, then the payload. */
	public static byte[] frame(int endpoint, int command, int type, int streamId, int sequence, byte[] payload) {
		ByteBuffer buffer = ByteBuffer.allocate(4 + HEADER_SIZE + payload.length);
		buffer.putInt(HEADER_SIZE + payload.length);
		buffer.putInt(payload.length);
		buffer.putShort((short) endpoint);
		buffer.putShort((short) command);
		buffer.putShort((short) type);
		buffer.putInt(streamId);
		buffer.putInt(sequence);
		buffer.put(payload);
		return buffer.array();
	}
}
