/*
 * Animates a rotation about the vertical axis, using a Camera for perspective, while moving the
 * view along z. Degrees run linearly from fromDegrees to toDegrees. The camera is created in
 * initialize, so applyTransformation relies on the animation framework calling initialize first.
 */
package com.velbeno.store.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;

	private final float toDegrees;

	private final float pivotX;

	private final float pivotY;

	private final float depth;

	private final boolean reverse;

	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, float depth,
			boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.depth = depth;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		final float fromDegrees = this.fromDegrees;
		// Example: 0 to 90 degrees at interpolatedTime 0.5 gives 45 degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

		final float pivotX = this.pivotX;
		final float pivotY = this.pivotY;
		final Camera camera = this.camera;

		final Matrix matrix = transformation.getMatrix();

		camera.save();
		if (reverse) {
			// With reverse, z grows from 0 to depth, pushing the view away as it turns. Otherwise
			// z shrinks from depth to 0, bringing it back.
			camera.translate(0, 0, depth * interpolatedTime);
		} else {
			camera.translate(0, 0, depth * (1.0f - interpolatedTime));
		}
		camera.rotateY(degrees);
		// save and restore keep each frame's translate and rotate from adding up on the shared
		// camera.
		camera.getMatrix(matrix);
		camera.restore();

		// Moves the pivot to the origin before the camera matrix and back after it, so the
		// rotation turns about pivotX, pivotY.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

}
