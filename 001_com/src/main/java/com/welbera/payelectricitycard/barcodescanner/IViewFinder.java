package com.welbera.payelectricitycard.barcodescanner;

import android.graphics.Rect;

/**
 * 扫描框：预览上方的取景框。
 */
public interface IViewFinder {

	/** 按视图大小重新计算扫描框并重绘 */
	void setupViewFinder();

	/** 扫描框在视图中的位置，布局前为 null */
	Rect getFramingRect();
}
