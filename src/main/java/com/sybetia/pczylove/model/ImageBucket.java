/*
 * Groups the images of one album under a name, with a separately kept count.
 */
package com.sybetia.pczylove.model;

import com.sybetia.pczylove.model.serizable.ImageItem;

import java.util.List;

/**
 * 系统图库相册集
 *   数据结构体
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
