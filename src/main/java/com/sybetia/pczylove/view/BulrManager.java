/*
 * Loads the blurjni native library and exposes its StackBlur pixel-array function.
 */
package com.sybetia.pczylove.view;

public class BulrManager {

	static {
		System.loadLibrary("blurjni");
	}
	/**
	 * pixels：所要处理的像素点。
	 * w：宽；h：高；radius：模糊半径
	 */
	public static native int[] StackBlur(int[] pixels, int w, int h, int radius);
}
