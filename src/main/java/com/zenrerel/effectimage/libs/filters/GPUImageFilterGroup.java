package com.zenrerel.effectimage.libs.filters;

import java.util.List;

/**
 * Runs several filters one after the other.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
	private List<GPUImageFilter> mFilters;

	public GPUImageFilterGroup(List<GPUImageFilter> filters) {
		mFilters = filters;
	}

	@Override
	public void filterPixels(int[] pixels, int width, int height) {
		for (int i = 0; i < mFilters.size(); i++) {
			mFilters.get(i).filterPixels(pixels, width, height);
		}
	}
}
