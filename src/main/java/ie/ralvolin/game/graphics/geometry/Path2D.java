package ie.ralvolin.game.graphics.geometry;

/**
 * The curves in this package return one reused vector, valid until the next call.
 */
public interface Path2D {
	
	/*
	 * Returns the position along the path corresponding to the 
	 * progress value supplied, which is a completion value 
	 * between 0 and 1 on how far along the path to evaluate.
	 * 
	 * If progress is < 0, then return the initial point of the path.
	 * 
	 * If progress is > 1, then return the final point of the path.
	 */
	public Vector2 getPosition(double progress);
	
}
