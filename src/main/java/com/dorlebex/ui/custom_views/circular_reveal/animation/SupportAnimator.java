/*
 * Declares the animator operations subclasses must provide: duration, interpolator, starting,
 * running state, native check and access to the wrapped object.
 */
package com.dorlebex.ui.custom_views.circular_reveal.animation;

import android.view.animation.Interpolator;

public abstract class SupportAnimator {

	public abstract void setDuration(int duration);

	public abstract void setInterpolator(Interpolator value);

	public abstract Object get();

	public abstract void start();

	public abstract boolean isRunning();

	public abstract boolean isNativeAnimator();

}
