package org.brinorel.qms.ui;

/**
 * The space left free on each side of a rectangle, in pixels.
 */
public class Insets {

	public final int top;
	public final int left;
	public final int bottom;
	public final int right;

	public Insets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
}
