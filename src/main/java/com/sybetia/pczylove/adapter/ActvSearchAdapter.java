/*
 * Keeps two collections: objects, the rows shown now, and allObjects, the full set that filtering
 * reads. getFilter builds one Filter on first use. Its performFiltering makes a new list, and
 * publishResults swaps that list into objects and then refreshes or invalidates the dropdown.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AutoCompleteTextView 的下拉提示：显示 allObjects 里包含所输入文字的项（不只是开头相同）。
 * resource 为只有一个 TextView 的行布局（如 android.R.layout.simple_dropdown_item_1line）。
 */
public class ActvSearchAdapter<T> extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private int resource;
	/** 当前显示的项 */
	private List<T> objects;
	/** 过滤所用的全部项 */
	private T[] allObjects;
	private Filter filter;

	public ActvSearchAdapter(Context context, int resource, T[] objects, T[] allObjects) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		// Copied into its own ArrayList, so filtering can replace objects without touching the
		// caller's array.
		this.objects = new ArrayList<T>(Arrays.asList(objects));
		this.allObjects = allObjects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		((TextView) convertView).setText(getItem(position).toString());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> list = new ArrayList<T>();
					for (T t : allObjects) {
						// A null constraint keeps every item. Otherwise String.contains matches
						// anywhere and is case-sensitive, so "ab" matches "cab" but not "AB".
						if (constraint == null || t.toString().contains(constraint)) {
							list.add(t);
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					objects = (List<T>) results.values;
					// An empty result invalidates the list instead of just refreshing it.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
