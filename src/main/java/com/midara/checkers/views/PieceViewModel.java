/*
 * Drawing state of one piece: board coordinates as floats, scale, king flag, color and a moving
 * flag. Animators built here drive setX, setY and setScale by property name through ObjectAnimator
 * reflection, and each setter notifies the listener, so it hears every frame. @Keep stops those
 * setters, reached only by reflection, from being removed or renamed.
 */
package com.midara.checkers.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.annotation.Keep;

import com.midara.checkers.models.Location;
import com.midara.checkers.models.rules.ColorType;

/**
 * Extends Piece's model with view-specific properties, including location and
 * animation data.
 */
class PieceViewModel {

	public interface Listener {
		void pieceChanged(PieceViewModel pvm);
	}
	
	private float x;
	private float y;
	private float scale;
	private final boolean isKing;
	private final ColorType color;
	private final Listener listener;
	private boolean isMoving;
	
	public PieceViewModel(Listener arg_listener, ColorType color, boolean isKing, Location loc) {
		this.listener = arg_listener;
		this.color = color;
		this.isKing = isKing;
		// Coordinates are floats so an animation can pass through positions between squares.
		this.x = loc.x();
		this.y = loc.y();
		this.scale = 1.f;
		this.isMoving = false;
	}
	
	
	private void onChange() {
		listener.pieceChanged(this);
	}

	public Animator captureScaleAnimator(long time) {
		final float peakScale = 1.05f;
		final float shrunkScale = 0.75f;
		// Keyframes are spaced evenly over the duration: 1, 1.05, 0.75, then 0, ending invisible.
		final ObjectAnimator scale = ObjectAnimator.ofFloat(this, "scale", 1.f, peakScale, shrunkScale, 0.f);
		scale.setDuration(time);
		return scale;
	}

	public ColorType getColor() {
		return color;
	}

	public float getScale() {
		return scale;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isKing() {
		return isKing;
	}
	
	public boolean isMoving() { return this.isMoving; }
	
	public Animator jumpScaleAnimator(long time) {
		final float peakScale = 1.15f;
		// Peaks at 1.15 halfway through and returns to 1.
		final ObjectAnimator scale = ObjectAnimator.ofFloat(this, "scale", 1.f, peakScale, 1.f);
		scale.setDuration(time);
		return scale;
	}
	
	public Animator locationChangeAnimator(long time, Location newLoc) {
		// With only an end value, ObjectAnimator reads the start from getX and getY when it
		// starts, so chained moves each begin where the previous one landed.
		final ObjectAnimator xAnim = ObjectAnimator.ofFloat(this, "x", newLoc.x());
		xAnim.setDuration(time);
		final ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, "y", newLoc.y());
		yAnim.setDuration(time);
		final AnimatorSet xyAnims = new AnimatorSet();
		xyAnims.playTogether(xAnim, yAnim);
		return xyAnims;
	}
	
	public void setMoving(boolean moving) {
		this.isMoving = moving;
		onChange();
	}
	
	@Keep
	public void setScale(float scale) {
		this.scale = scale;
		onChange();
	}
	
	@Keep
	public void setX(float x) {
		this.x = x;
		onChange();
	}
	
	@Keep
	public void setY(float y) {
		this.y = y;
		onChange();
	}

}
