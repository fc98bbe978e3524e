/*
 * FilledPathShape subtype with type code 10. Its bounds and copy overrides only delegate, and
 * clone returns copy.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;

public class CurveShape2 extends FilledPathShape {

	public CurveShape2() {
		super();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
	}

	@Override
	public void transformBounds(Matrix matrix) {
		super.transformBounds(matrix);
	}

	@Override
	public Shape copy() throws CloneNotSupportedException {
		return super.copy();
	}

	@Override
	public int getType() {
		return 10;
	}

}
