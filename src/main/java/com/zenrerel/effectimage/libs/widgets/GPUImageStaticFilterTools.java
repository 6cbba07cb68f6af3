package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zenrerel.effectimage.libs.filters.GPUImageColorMatrixFilter;
import com.zenrerel.effectimage.libs.filters.GPUImageFilter;

/**
 * Builds the preset filters of the effect list: each is a plain colour matrix (no renderer here).
 */
public class GPUImageStaticFilterTools {

	/**
	 * The filter for a preset; a type without a preset here gives the plain (unchanged) filter.
	 */
	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
		case feature_hdr:
			return matrix(1.3f, 1.1f, 1.1f, 1.1f, -10);
		case feature_honglian:
			return matrix(1.1f, 1.08f, 0.98f, 1.04f, 15);
		case feature_danqing:
			return matrix(0.55f, 1.0f, 1.0f, 1.0f, 12);
		case feature_zhiseqingmi:
			return matrix(1.0f, 1.1f, 1.05f, 0.85f, 8);
		case feature_shenlanleiyu:
			return matrix(0.7f, 0.85f, 0.95f, 1.15f, -15);
		case qianglie:
			return matrix(1.6f, 1.0f, 1.0f, 1.0f, 0);
		case LOOKUP_AMATORKA:
			return matrix(1.25f, 1.04f, 1.0f, 0.96f, 0);
		case feature_p_fugu:
			return matrix(0.2f, 1.1f, 0.95f, 0.75f, -10);
		case feature_yinxiang:
			return matrix(0.7f, 1.1f, 1.0f, 1.2f, 0);
		case feature_silver:
			return matrix(0f, 1.2f, 1.2f, 1.2f, -20);
		case feature_gutongse:
			return matrix(0f, 1.15f, 0.95f, 0.7f, -10);
		case feature_gete:
			return matrix(0.3f, 1.4f, 1.4f, 1.45f, -60);
		case feature_y_xieshengsumaio:
			return matrix(0f, 1.8f, 1.8f, 1.8f, -60);
		case feature_y_gudiansumiao:
			return matrix(1.3f, 1.3f, 1.3f, 1.3f, -40);
		case feature_riguang:
			return matrix(1.0f, 1.06f, 1.03f, 0.94f, 20);
		case yejing:
			return matrix(1.1f, 0.9f, 1.0f, 1.1f, -20);
		case feature_s_feixue:
			return matrix(1.0f, 0.95f, 1.0f, 1.08f, 30);
		case feature_shiguangsuidao:
			return matrix(0.5f, 1.05f, 0.95f, 0.8f, -5);
		default:
			return new GPUImageFilter();
		}
	}

	/** Saturation, then each channel scaled and the brightness offset added. */
	private static GPUImageFilter matrix(float saturation, float r, float g, float b, float offset) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(saturation);
		cm.postConcat(new ColorMatrix(new float[] { r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0 }));
		return new GPUImageColorMatrixFilter(1.0f, cm.getArray());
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
			}
		}
	}
}
