package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 共享文档上涂鸦的一个点。
 */
public class DocDrawPoint implements Serializable {

	public float x;
	public float y;

	public DocDrawPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
