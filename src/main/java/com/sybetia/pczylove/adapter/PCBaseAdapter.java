/*
 * Holds the context, the backing ArrayList, a LayoutInflater built from that context, and a change
 * flag shared by list adapters; subclasses supply getView.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class PCBaseAdapter<T> extends BaseAdapter{
	protected Context context;
	protected ArrayList<T> list;
	protected LayoutInflater inflater;
	protected int listSize;
	protected boolean change;
	
	public PCBaseAdapter(Context context, ArrayList<T> list, boolean change) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		// A snapshot taken at construction; it does not follow later changes to the list.
		listSize = list.size();
		this.change = change;
	}
	
	@Override
	public int getCount() {
		// With change set the count is two more than the list size, e.g. 5 items give 7.
		return change ? list.size() + 2 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
