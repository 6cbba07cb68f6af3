/*
 * Builds a rectangle drawable filled with a linear gradient of one color whose alpha rises along a
 * cubic curve, from fully transparent to the base color's own alpha. The stop colors are computed
 * once. The shader factory rebuilds the gradient on each resize, scaling fractional start and end
 * points by the new width and height.
 */
package com.zenrerel.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.FloatMath;
import android.view.Gravity;

public class ScrimUtil {
    private ScrimUtil() {} // No instances.
    @SuppressLint("NewApi")
	 public static Drawable makeCubicGradientScrimDrawable(
	            int baseColor,
	            int numStops,
	            int gravity) {
	        // At least two stops are needed so that numStops - 1 below is never zero and both ends
	        // of the gradient get a color.
	        numStops = Math.max(numStops, 2);
	 
	        PaintDrawable paintDrawable = new PaintDrawable();
	        paintDrawable.setShape(new RectShape());
	 
	        final int[] stopColors = new int[numStops];
	 
	        int red = Color.red(baseColor);
	        int green = Color.green(baseColor);
	        int blue = Color.blue(baseColor);
	        int alpha = Color.alpha(baseColor);
	 
	        for (int i = 0; i < numStops; i++) {
	            // Stop i sits at x = i/(numStops-1) with opacity x cubed; for 3 stops and alpha
	            // 255 the alphas are 0, 31 (255 × 0.125 = 31.875, cut to int) and 255.
	            float x = i * 1f / (numStops - 1);
	            float opacity = MathUtil.constrain(0, 1, FloatMath.pow(x,3));
	            stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
	        }
	 
	        float startX;
	        float endX;
	        // The gradient is opaque at the side the gravity names: RIGHT runs from transparent at
	        // the left edge to opaque at the right, and LEFT the reverse.
	        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
	            case Gravity.RIGHT:
	                startX = 0;
	                endX = 1;
	                break;
	            case Gravity.LEFT:
	                startX = 1;
	                endX = 0;
	                break;
	            // Any other horizontal gravity sets both x ends to 0, so the color does not change
	            // across the width.
	            default:
	                startX = 0;
	                endX = 0;
	                break;
	        }
	 
	        float startY;
	        float endY;
	        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
	            case Gravity.BOTTOM:
	                startY = 0;
	                endY = 1;
	                break;
	            case Gravity.TOP:
	                startY = 1;
	                endY = 0;
	                break;
	            // The vertical axis works the same way; if neither axis matches, the start and end
	            // points coincide.
	            default:
	                startY = 0;
	                endY = 0;
	                break;
	        }
	 
	        final float finalStartX = startX;
	        final float finalEndX = endX;
	        final float finalStartY = startY;
	        final float finalEndY = endY;
	 
	        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
	            @Override
	            public Shader resize(int width, int height) {
	                return new LinearGradient(
	                        finalStartX * width,
	                        finalStartY * height,
	                        finalEndX * width,
	                        finalEndY * height,
	                        stopColors, null, Shader.TileMode.CLAMP);
	            }
	        });
	        return paintDrawable;
	    }
}
