/*
 * Callback that receives the stroke width and color for annotations.
 */
package com.garvolor.crop;

public interface AnnotationListener {

    public void setAnnotationWidth(int strokeWidth);

    public void setAnnotationColor(int color);
}
