/*
 * Fixed set of rotate or flip operations, written as a class with a private constructor. The five
 * constants are the only instances and are compared by identity.
 */
package com.zenrerel.effectimage.libs.widgets;

public class RotateOrFlipType {
	public static final RotateOrFlipType CLOCKWISE = new RotateOrFlipType();
	public static final RotateOrFlipType ANTICLOCKWISE = new RotateOrFlipType();
	public static final RotateOrFlipType LEFT_RIGHT = new RotateOrFlipType();
	public static final RotateOrFlipType UP_DOWN = new RotateOrFlipType();
	public static final RotateOrFlipType UP_DOWN_AND_LEFT_RIGHT = new RotateOrFlipType();

	private RotateOrFlipType() {

	}
}
