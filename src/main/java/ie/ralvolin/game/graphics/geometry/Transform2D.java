/*
 * Keeps scale, rotation and translation as separate components. Every mutator compounds or resets
 * one component and marks the transform dirty. getTransformMatrix rebuilds the owned Matrix3
 * lazily, only when dirty, and returns that same instance each time.
 */
package ie.ralvolin.game.graphics.geometry;

public class Transform2D {

	protected Matrix3 transform;
	protected boolean dirty;
	
	protected float scaleX;
	protected float scaleY;
	
	protected float rotation;
	
	protected float translationX;
	protected float translationY;
	
	public Transform2D() {
		transform = new Matrix3();
		reset();
	}
	
	/**
	 * Copies the components rather than the other matrix, so the next getTransformMatrix rebuilds
	 * this matrix.
	 */
	public Transform2D setTransform(Transform2D other) {
		this.scaleX = other.getScaleX();
		this.scaleY = other.getScaleY();
		this.rotation = other.getRotation();
		this.translationX = other.getTranslationX();
		this.translationY = other.getTranslationY();
		dirty = true;
		return this;
	}
	
	public Matrix3 getTransformMatrix() {
		if(dirty) {
			recalculateTransform();
		}
		return transform;
	}
	
	protected void recalculateTransform() {
		// Rotation is right-multiplied onto the scale through Matrix3.rotate. Translation is then
		// written straight into the third column, so it is neither scaled nor rotated.
		transform.identity().setScale(scaleX, scaleY).rotate(rotation).setTranslation(translationX, translationY);
		dirty = false;
	}
	
	public Transform2D reset() {
		this.scaleX = 1f;
		this.scaleY = 1f;
		this.rotation = 0f;
		this.translationX = 0f;
		this.translationY = 0f;
		dirty = true;
		return this;
	}
	
	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public Transform2D scale(float scaleX, float scaleY) {
		// Scales multiply, so calling scale(2,2) twice gives 4.
		this.scaleX *= scaleX;
		this.scaleY *= scaleY; 
		dirty = true;
		return this;
	}

	public Transform2D resetScale() {
		this.scaleX = 1f;
		this.scaleY = 1f; 
		dirty = true;
		return this;
	}

	public float getRotation() {
		return rotation;
	}

	public Transform2D rotate(float rotation) {
		// Degrees, because Matrix3 converts with toRadians. Values accumulate without wrapping, so
		// 350 + 20 stays 370.
		this.rotation += rotation; 
		dirty = true;
		return this;
	}

	public Transform2D resetRotation() {
		this.rotation = 0f;
		dirty = true;
		return this;
	}

	public float getTranslationX() {
		return translationX;
	}

	public float getTranslationY() {
		return translationY;
	}

	public Transform2D translate(float x, float y) {
		// Translations add, so translate(1,0) twice gives an x of 2.
		this.translationX += x; 
		this.translationY += y; 
		dirty = true;
		return this;
	}

	public Transform2D resetTranslation() {
		this.translationX = 0f;
		this.translationY = 0f;
		dirty = true;
		return this;
	}
	
}
