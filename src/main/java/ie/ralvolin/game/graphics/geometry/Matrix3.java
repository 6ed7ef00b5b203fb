package ie.ralvolin.game.graphics.geometry;

import java.util.Arrays;

/**
 * Stored row-major, m[row * 3 + col], and points are column vectors: x' = m0*x + m1*y + m2.
 */
public class Matrix3 {
	public final static Matrix3 Identity = new Matrix3();
	/**
	 * A single static matrix shared by rotate, translate and scale, so their arguments are built
	 * without allocating.
	 */
	private final static Matrix3 ScratchPad = new Matrix3();

	private float[] m = new float[9];

	public Matrix3(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
		m[0] = m00;
		m[1] = m01;
		m[2] = m02;
		m[3] = m10;
		m[4] = m11;
		m[5] = m12;
		m[6] = m20;
		m[7] = m21;
		m[8] = m22;
	}

	public Matrix3(Matrix3 other) {
		copy(other);
	}

	public Matrix3() {
		this(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f);
	}

	public Matrix3 copy(Matrix3 other) {
		for (int i = 0; i < other.m.length; i++)
			m[i] = other.m[i];
		return this;
	}

	public boolean isIdentity() {
		// Arrays.equals compares float bit patterns, so -0.0f differs from 0.0f here, while NaN
		// equals NaN.
		return equals(Identity);
	}

	public Matrix3 mult(Matrix3 other) {
		return mult(this, other, this);
	}

	public Matrix3 mult(Matrix3 other, Matrix3 out) {
		return mult(this, other, out);
	}

	/**
	 * All nine products are held in locals before out is written, so out may be left or right
	 * itself.
	 */
	public static Matrix3 mult(Matrix3 left, Matrix3 right, Matrix3 out) {
		final float[] m1 = left.m;
		final float[] m2 = right.m;
		final float[] om = out.m;
		final float o0 = m1[0] * m2[0] + m1[1] * m2[3] + m1[2] * m2[6];
		final float o1 = m1[0] * m2[1] + m1[1] * m2[4] + m1[2] * m2[7];
		final float o2 = m1[0] * m2[2] + m1[1] * m2[5] + m1[2] * m2[8];
		final float o3 = m1[3] * m2[0] + m1[4] * m2[3] + m1[5] * m2[6];
		final float o4 = m1[3] * m2[1] + m1[4] * m2[4] + m1[5] * m2[7];
		final float o5 = m1[3] * m2[2] + m1[4] * m2[5] + m1[5] * m2[8];
		final float o6 = m1[6] * m2[0] + m1[7] * m2[3] + m1[8] * m2[6];
		final float o7 = m1[6] * m2[1] + m1[7] * m2[4] + m1[8] * m2[7];
		final float o8 = m1[6] * m2[2] + m1[7] * m2[5] + m1[8] * m2[8];
		om[0] = o0;
		om[1] = o1;
		om[2] = o2;
		om[3] = o3;
		om[4] = o4;
		om[5] = o5;
		om[6] = o6;
		om[7] = o7;
		om[8] = o8;
		return out;
	}

	/**
	 * <p>
	 * Applies this matrix to the given array of points. Transformation
	 * assumes an array of 2D points is passed, effectively ignoring the last component of the matrix.
	 * </p>
	 * 
	 * @param v
	 *            The array of points to transform.
	 * @return This Matrix3 for chaining calls.
	 */
	public Matrix3 mult(float[] v) {
		// Values are taken as x,y pairs with an implied w of 1, so the translation column is
		// applied. An odd length runs past the end on the last pair.
		for (int i = 0; i < v.length; i += 2) {
			final float x = v[i] * m[0] + v[i + 1] * m[1] + m[2];
			final float y = v[i] * m[3] + v[i + 1] * m[4] + m[5];
			v[i] = x;
			v[i + 1] = y;
		}
		return this;
	}
	
	public Matrix3 mult(float[] v, int offset, int vertexSize, int vertexCount) {
		// Only the first two floats of each vertex change. Offset 0, vertexSize 4, vertexCount 2
		// touches indices 0,1,4,5.
		for (int i = offset; i < vertexCount * vertexSize + offset; i += vertexSize) {
			final float x = v[i] * m[0] + v[i + 1] * m[1] + m[2];
			final float y = v[i] * m[3] + v[i + 1] * m[4] + m[5];
			v[i] = x;
			v[i + 1] = y;
		}
		return this;
	}

	/**
	 * Applies this matrix to the given vector. Transformation assumes a two-dimensional point is passed, effectively ignoring the last
	 * components of the result point. The x and y components are stored into the given vector.
	 * 
	 * @param vector
	 *            The vector to transform
	 * @return This matrix for the purpose of chaining
	 */
	public Matrix3 mult(final Vector2 vector) {
		final float x = vector.x * m[0] + vector.y * m[1] + m[2];
		final float y = vector.x * m[3] + vector.y * m[4] + m[5];
		vector.x = x;
		vector.y = y;
		return this;
	}

	/**
	 * Creates a new translation matrix, with the translation values
	 * in the last column.
	 * 
	 * @param x
	 *            The X-Component of the translation vector
	 * @param y
	 *            The Y-Component of the translation vector
	 */
	public static Matrix3 Translation(float x, float y) {
		/*
		 *   
		 *   	1, 0, X
		 * 		0, 1, Y
		 * 		0, 0, 1
		 */
		return new Matrix3(	1f, 0f, x, 
							0f, 1f, y, 
							0f, 0f, 1f);
	}

	public static Matrix3 Scale(float x, float y) {
		/*
		 *   
		 *   	X, 0, 0
		 * 		0, Y, 0
		 * 		0, 0, 1
		 */
		return new Matrix3( x, 0f, 0f, 
							0f, y, 0f, 
							0f, 0f, 1f);
	}

	/*
	 * 		cos, sin, 0
	 * 		-sin, cos, 0
	 * 		0, 0, 1
	 */
	public static Matrix3 Rotation(float angle) {
		// The angle is in degrees.
		float radians = (float) Math.toRadians(angle);
		return new Matrix3( (float)Math.cos(radians),(float)Math.sin(radians) , 0f, 
							(float)-Math.sin(radians),(float)Math.cos(radians), 0f, 
							0f, 0f, 1f);
	}
	
	public Matrix3 rotate(float angle) {
		// Post-multiplies, this * R, so the rotation acts on a point before the transforms already
		// in this matrix.
		return this.mult(this, ScratchPad.identity().setRotation(angle), this);	
	}
	
	/**
	 * Writes only the upper-left 2x2, replacing any scale held there; callers start from
	 * identity() first.
	 */
	public Matrix3 setRotation(float angle) {
	
		float radians = (float) Math.toRadians(angle);
	
		m[0] = (float)Math.cos(radians);
		m[1] = (float)Math.sin(radians);
		
		m[3] = (float)-Math.sin(radians);
		m[4] = (float)Math.cos(radians);
		
		return this;
	}
	
	/**
	 * acos gives 0..180 and the sign comes from m[1]: for -90 degrees, cos is 0 and m[1] is -1,
	 * giving -90. Reads a rotation only while m[0] holds the unscaled cosine.
	 */
	public float getRotation() {
		float rotation = 0;
		float cos = m[0];
		// An exact cosine of 1 short-circuits to 0.
		if(cos != 1f) {
			double acosAngle = Math.toDegrees(Math.acos(cos));
			rotation = (float)((m[1] < 0 ? -1.0 : 1.0) * acosAngle);
		}
		return rotation;
	}

	public Matrix3 translate(float x, float y) {
		return this.mult(this, ScratchPad.identity().setTranslation(x, y), this);
	}
	
	/**
	 * Replaces the translation column rather than composing with it.
	 */
	public Matrix3 setTranslation(float x, float y) {
		m[2] = x;
		m[5] = y;
		return this;
	}
	
	public Matrix3 scale(float x, float y) {
		return this.mult(this, ScratchPad.identity().setScale(x,y), this);
	}
	
	/**
	 * Overwrites m[0] and m[4], including any cosine a rotation left there.
	 */
	public Matrix3 setScale(float x, float y) {
		m[0] = x;
		m[4] = y;
		return this;
	}
	
	public Matrix3 identity() {
		m[0] = 1.f;
		m[1] = 0.f;
		m[2] = 0.f;
		m[3] = 0.f;
		m[4] = 1.f;
		m[5] = 0.f;
		m[6] = 0.f;
		m[7] = 0.f;
		m[8] = 1.f;
		
		return this;
	}
	

	public static float determinant(Matrix3 in) {
		// Cofactor expansion along the first row.
		return in.m[0] * in.m[4] * in.m[8] - in.m[0] * in.m[5] * in.m[7] - in.m[1] * in.m[3] * in.m[8] + in.m[1] * in.m[5] * in.m[6]
				+ in.m[2] * in.m[3] * in.m[7] - in.m[2] * in.m[4] * in.m[6];
	}

	/**
	 * builds the inverted matrix of in and stores it into out
	 * 
	 * @param in
	 * @param out
	 * @return the out matrix
	 */
	public static Matrix3 invert(Matrix3 in, Matrix3 out) {
		float[] mat = in.m;

		// A zero determinant gives Infinity or NaN entries, not an exception. out must be a
		// different matrix from in, because in's entries are read after out's first entries are
		// written.
		final float det = in.m[0] * in.m[4] * in.m[8] - in.m[0] * in.m[5] * in.m[7] - in.m[1] * in.m[3] * in.m[8] + in.m[1] * in.m[5]
				* in.m[6] + in.m[2] * in.m[3] * in.m[7] - in.m[2] * in.m[4] * in.m[6];
		
		out.m[0] = (mat[4] * mat[8] - mat[5] * mat[7]) / det;
		out.m[1] = -(mat[1] * mat[8] - mat[2] * mat[7]) / det;
		out.m[2] = (mat[1] * mat[5] - mat[2] * mat[4]) / det;
		out.m[3] = -(mat[3] * mat[8] - mat[5] * mat[6]) / det;
		out.m[4] = (mat[0] * mat[8] - mat[2] * mat[6]) / det;
		out.m[5] = -(mat[0] * mat[5] - mat[2] * mat[3]) / det;
		out.m[6] = (mat[3] * mat[7] - mat[4] * mat[6]) / det;
		out.m[7] = -(mat[0] * mat[7] - mat[1] * mat[6]) / det;
		out.m[8] = (mat[0] * mat[4] - mat[1] * mat[3]) / det;
		return out;
	}

	public Matrix3 inverse(Matrix3 out) {
		return invert(this, out);
	}
	
	public Matrix3 inverse() {
		return inverse(new Matrix3());
	}

	/**
	 * Writes the transpose into a column-major 4x4, so translation m[2], m[5] lands at o[12],
	 * o[13].
	 */
	public void toGLMatrix4(float[] o) {
		// [ 0, 1, 2, 3 ]
		// [ 4, 5, 6, 7 ]
		// [ 8, 9, 10, 11]
		// [ 12, 13, 14, 15]

		o[0] = m[0];
		o[4] = m[1];
		o[8] = 0;
		o[12] = m[2];
		o[1] = m[3];
		o[5] = m[4];
		o[9] = 0;
		o[13] = m[5];
		o[2] = m[6];
		o[6] = m[7];
		o[10] = 0;
		o[14] = m[8];
		o[3] = 0;
		o[7] = 0;
		o[11] = 0;
		o[15] = 1;
	}
	
	public float getTranslationX() {
		return this.m[2];
	}

	public float getTranslationY() {
		return this.m[5];
	}
	
	public float getScaleX() {
		return this.m[0];
	}

	public float getScaleY() {
		return this.m[4];
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Matrix3 ? Arrays.equals(m, ((Matrix3) other).m) : super.equals(other);
	}

	@Override
	public String toString() {
		return m[0] + "\t" + m[1] + "\t" + m[2] + "\n" +
						m[3] + "\t" + m[4] + "\t" + m[5] + "\n" +
						m[6] + "\t" + m[7] + "\t" + m[8];
	}
}
