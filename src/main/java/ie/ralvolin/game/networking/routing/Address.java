package ie.ralvolin.game.networking.routing;

/**
 * Where a message goes: an endpoint (see core.Endpoint) and a command within it, both 16-bit as
 * they are on the wire. Addresses key the TreeMaps of MessageMap and ReflectionAdapter, so they
 * order by endpoint, then command, and two addresses with the same values are equal.
 */
public class Address implements Comparable<Address> {

	private final short endpoint;
	private final short command;

	/**
	 * Both values are cut to 16 bits, the size they have on the wire.
	 */
	public Address(int endpoint, int command) {
		this.endpoint = (short) endpoint;
		this.command = (short) command;
	}

	public short getEndpoint() {
		return endpoint;
	}

	public short getCommand() {
		return command;
	}

	@Override
	public int compareTo(Address other) {
		if (endpoint != other.endpoint) {
			return Short.compare(endpoint, other.endpoint);
		}
		return Short.compare(command, other.command);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Address)) {
			return false;
		}
		Address address = (Address) other;
		return endpoint == address.endpoint && command == address.command;
	}

	@Override
	public int hashCode() {
		return (endpoint << 16) ^ (command & 0xFFFF);
	}

	@Override
	public String toString() {
		return "(" + endpoint + ", " + command + ")";
	}
}
