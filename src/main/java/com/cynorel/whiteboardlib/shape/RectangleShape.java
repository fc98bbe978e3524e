/*
 * FilledPathShape subtype whose only own behaviour is type code 5.
 */
package com.cynorel.whiteboardlib.shape;

public class RectangleShape extends FilledPathShape {

	public RectangleShape() {
		super();
	}

	@Override
	public int getType() {
		return 5;
	}
}
