/*
 * Shared document page image with a list of drawing points; the no-argument constructor leaves the
 * list empty.
 */
package com.ixvivik.qihua.enty;

import java.util.ArrayList;

public class ShareDoc {

	public int page;//页面
	public String imageUrl;//大图地址
	public ArrayList<DocDrawPoint> points = new ArrayList<DocDrawPoint>();//涂鸦的点
	
	public ShareDoc()
	{
	}
	/**
	 * Sets imageUrl and replaces points with three fixed points: (0,0), (0.5,1) and (1,0).
	 */
	public ShareDoc(String imagePath, ArrayList<DocDrawPoint> paths)
	{
		imageUrl = imagePath;
		ArrayList<DocDrawPoint> pointsArrayList = new ArrayList<DocDrawPoint>();
		pointsArrayList.add(new DocDrawPoint(0, 0));
		pointsArrayList.add(new DocDrawPoint(0.5f, 1));
		pointsArrayList.add(new DocDrawPoint(1, 0));
		points = pointsArrayList;
	}
}
