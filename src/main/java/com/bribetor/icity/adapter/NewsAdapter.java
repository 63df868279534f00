package com.bribetor.icity.adapter;

import android.widget.BaseAdapter;

/**
 * 数据应用的新闻列表适配器类型。ChildVideoListActivity、DataInvokeActivity只声明了这种字段，
 * 没有创建或使用，所以这里只有类型
 */
public abstract class NewsAdapter extends BaseAdapter {
}
