package ie.ralvolin.game.graphics.shader;

/**
 * A Vertex Attribute of a Shader Program: its Name in the Shader Source,
 * its Number of Float Components, and its Offset (in Floats) Within an
 * Interleaved Vertex. The Location is Assigned by the Program After Linking.
 * 
 */
public class ShaderAttribute {

	/**
	 * The Attribute Name in the Shader Source
	 */
	private final String name;

	/**
	 * The Number of Float Components (1 to 4)
	 */
	private final int size;

	/**
	 * The Offset of the First Component Within a Vertex, in Floats
	 */
	private final int offset;

	/**
	 * The Attribute Location in the Linked Program
	 */
	private int location;

	/**
	 * Default Constructor, Set the Name, Size and Offset
	 * 
	 * @param name The Attribute Name in the Shader Source
	 * @param size The Number of Float Components
	 * @param offset The Offset Within a Vertex, in Floats
	 */
	public ShaderAttribute(String name, int size, int offset) {
		this.name = name;
		this.size = size;
		this.offset = offset;
	}

	/**
	 * @return The Attribute Name in the Shader Source
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The Number of Float Components
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return The Offset Within a Vertex, in Floats
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @return The Attribute Location in the Linked Program
	 */
	public int getLocation() {
		return location;
	}

	/**
	 * @param location The Attribute Location in the Linked Program
	 */
	public void setLocation(int location) {
		this.location = location;
	}

}
