/*
 * A ListView that puts an empty header at position 0 as soon as it is constructed.
 */
package com.liu.tongtonger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 列表：顶部固定一个头部视图，所以数据第 i 行在列表的第 i+1 个位置
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With no data and not selectable, the header can't be clicked, and getItemAtPosition(0)
		// gives null.
		addHeaderView(new View(context), null, false);
	}
}
