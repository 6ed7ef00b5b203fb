package ie.ralvolin.game.graphics.shader;

/**
 * A Uniform of a Shader Program: its Name in the Shader Source and its
 * Location in the Linked Program. Subclasses Hold the Value and Upload It.
 * 
 */
public abstract class ShaderUniform {

	/**
	 * The Uniform Location in the Linked Program
	 */
	private int location;

	/**
	 * The Uniform Name in the Shader Source
	 */
	private final String name;

	/**
	 * Default Constructor, Set the Location and Name
	 * 
	 * @param location The Uniform Location in the Linked Program
	 * @param name The Uniform Name in the Shader Source
	 */
	public ShaderUniform(int location, String name) {
		this.location = location;
		this.name = name;
	}

	/**
	 * @return The Uniform Name in the Shader Source
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The Uniform Location in the Linked Program
	 */
	public int getLocation() {
		return location;
	}

	/**
	 * @param location The Uniform Location in the Linked Program
	 */
	public void setLocation(int location) {
		this.location = location;
	}

	/**
	 * Upload the Value to the Uniform's Location. The Program Must Be in
	 * Use.
	 * 
	 * @param program The Program the Uniform Belongs To
	 */
	public abstract void apply(ShaderProgram program);

	/**
	 * @return A New Uniform of the Same Type, Name and Location
	 */
	@Override
	public abstract ShaderUniform clone();

}
