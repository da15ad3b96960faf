/*
 * Plain data holder for one point of the pattern: its position plus two stroke counters, with no
 * logic of its own.
 */
package com.selrelio.locus;

/**
 * 密码中的每个点的数据实体
 * 
 */
public class LocusPoint {

	/**
	 * 状态常量：正常、被选中、错误状态
	 */
	public static int STATE_NORMAL = 0;
	public static int STATE_PRESSED = 1;
	public static int STATE_ERROR = 2;

	// x point
	public float posX = 0;

	// y point
	public float posY = 0;

	public int strokeIndex = 0;

	public int strokeCount = 0;

	public LocusPoint() {

	}

	public LocusPoint(float x, float y) {
		posX = x;
		posY = y;
	}

}
