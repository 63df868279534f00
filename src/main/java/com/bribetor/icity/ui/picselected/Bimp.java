package com.bribetor.icity.ui.picselected;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的共享状态：drr 存放选中图片的路径（最多 9 张），max 为已处理（压缩）到的下标。
 * 静态，跨页面共享；使用的页面在离开或发布成功后把 max 置 0 并清空 drr。
 */
public class Bimp {
	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
}
