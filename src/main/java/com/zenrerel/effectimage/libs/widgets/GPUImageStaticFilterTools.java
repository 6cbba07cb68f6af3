package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;

import com.zenrerel.effectimage.libs.filters.GPUImageColorMatrixFilter;
import com.zenrerel.effectimage.libs.filters.GPUImageFilter;
import com.zenrerel.effectimage.libs.filters.GPUImageFilterGroup;
import com.zenrerel.effectimage.libs.filters.GPUImagePosterizeFilter;
import com.zenrerel.effectimage.libs.filters.GPUImageSketchFilter;
import com.zenrerel.effectimage.libs.filters.GPUImageSnowFilter;
import com.zenrerel.effectimage.libs.filters.GPUImageVignetteFilter;

import java.util.ArrayList;

/**
 * Builds the preset filters of the effect list.
 */
public class GPUImageStaticFilterTools {

	/**
	 * The filter for a preset; a type without a preset here gives the plain (unchanged) filter.
	 */
	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
		case feature_hdr:
			return matrix(saturation(1.3f), contrast(1.2f));
		case feature_honglian:
			return matrix(scale(1.08f, 0.98f, 1.04f), saturation(1.1f), brightness(15));
		case feature_danqing:
			return matrix(saturation(0.55f), contrast(0.9f), brightness(12));
		case feature_zhiseqingmi:
			return matrix(scale(1.1f, 1.05f, 0.85f), brightness(8));
		case feature_shenlanleiyu:
			return matrix(saturation(0.7f), scale(0.85f, 0.95f, 1.15f), contrast(1.2f), brightness(-15));
		case qianglie:
			return matrix(saturation(1.6f), contrast(1.15f));
		case LOOKUP_AMATORKA:
			return matrix(saturation(1.25f), contrast(1.05f), scale(1.04f, 1.0f, 0.96f));
		case feature_p_fugu:
			return group(matrix(0.8f, sepia()), new GPUImageVignetteFilter(0.3f, 0.75f, Color.BLACK));
		case feature_yinxiang:
			return matrix(saturation(0.8f), scale(1.05f, 1.0f, 1.1f), contrast(0.95f));
		case feature_silver:
			return matrix(saturation(0f), contrast(1.2f));
		case feature_gutongse:
			return matrix(sepia(), scale(1.1f, 1.0f, 0.9f), contrast(1.1f), brightness(-10));
		case feature_gete:
			return group(matrix(saturation(0.3f), scale(1.0f, 1.0f, 1.05f), contrast(1.4f), brightness(-25)),
					new GPUImageVignetteFilter(0.25f, 0.7f, Color.BLACK));
		case feature_y_xieshengsumaio:
			return new GPUImageSketchFilter();
		case feature_y_gudiansumiao:
			return group(new GPUImagePosterizeFilter(8), matrix(saturation(1.3f)));
		case feature_riguang:
			return matrix(scale(1.06f, 1.03f, 0.94f), brightness(20));
		case yejing:
			return matrix(saturation(1.1f), scale(0.9f, 1.0f, 1.1f), contrast(1.25f), brightness(-20));
		case feature_s_feixue:
			return group(matrix(scale(0.95f, 1.0f, 1.08f), brightness(10)), new GPUImageSnowFilter());
		case feature_shiguangsuidao:
			return group(matrix(0.5f, sepia()), new GPUImageVignetteFilter(0.2f, 0.75f, Color.BLACK));
		default:
			return new GPUImageFilter();
		}
	}

	/** Colour matrices applied in the order given. */
	private static GPUImageFilter matrix(ColorMatrix... steps) {
		return matrix(1.0f, steps);
	}

	private static GPUImageFilter matrix(float intensity, ColorMatrix... steps) {
		ColorMatrix cm = new ColorMatrix();
		for (int i = 0; i < steps.length; i++) {
			cm.postConcat(steps[i]);
		}
		return new GPUImageColorMatrixFilter(intensity, cm.getArray());
	}

	private static GPUImageFilter group(GPUImageFilter... filters) {
		ArrayList<GPUImageFilter> list = new ArrayList<GPUImageFilter>();
		for (int i = 0; i < filters.length; i++) {
			list.add(filters[i]);
		}
		return new GPUImageFilterGroup(list);
	}

	private static ColorMatrix saturation(float s) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(s);
		return cm;
	}

	private static ColorMatrix contrast(float c) {
		float t = 128f * (1 - c);
		return new ColorMatrix(new float[] { c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0 });
	}

	private static ColorMatrix brightness(float b) {
		return new ColorMatrix(new float[] { 1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0 });
	}

	private static ColorMatrix scale(float r, float g, float b) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(r, g, b, 1);
		return cm;
	}

	private static ColorMatrix sepia() {
		return new ColorMatrix(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f,
				0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 });
	}

	/**
	 * Sets the strength of a filter from a 0..100 control.
	 */
	public static class FilterAdjuster {
		private GPUImageFilter mFilter;

		public FilterAdjuster(GPUImageFilter filter) {
			mFilter = filter;
		}

		public void adjust(int percentage) {
			if (mFilter instanceof GPUImageColorMatrixFilter) {
				((GPUImageColorMatrixFilter) mFilter).setIntensity(percentage / 100f);
			} else if (mFilter instanceof GPUImagePosterizeFilter) {
				((GPUImagePosterizeFilter) mFilter).setColorLevels(1 + percentage * 49 / 100);
			} else if (mFilter instanceof GPUImageVignetteFilter) {
				((GPUImageVignetteFilter) mFilter).setVignetteStart(percentage / 100f * 0.75f);
			}
		}
	}
}
