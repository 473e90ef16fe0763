/*
 * Builds a bouncing curve from four 8x² arcs of the stretched progress, each arc resting higher
 * than the last.
 */
package com.dorlebex.lib.animation;

import android.view.animation.Interpolator;

public class CustomBounceInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// At t = 1 the scaled t is 1.1226, so the last arc gives 8 × 0.0791² + 0.95 ≈ 1.0.
		t *= 1.1226f;
		if (t < 0.3535f)
			return bounce(t);
		else if (t < 0.7408f)
			return bounce(t - 0.54719f) + 0.7f;
		else if (t < 0.9644f)
			return bounce(t - 0.8526f) + 0.9f;
		else
			return bounce(t - 1.0435f) + 0.95f;
	}

	private static float bounce(float t) {
		return t * t * 8.0f;
	}
	}
