package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.android.foundation.ui.adapter.FNListAdapter;

import java.util.List;

/**
 * A list view whose rows are inflated from one layout and filled by a row creator.
 */
public class FNListView extends ListView {

	public FNListView(Context context) {
		super(context);
	}

	public FNListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAdapter(int rowLayout, List<?> list, FNListAdapter.FNListRowCreator rowCreator) {
		setAdapter(new FNListAdapter(getContext(), list, rowCreator, rowLayout));
	}
}
