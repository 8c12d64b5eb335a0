package com.android.foundation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter whose rows are inflated from one layout and filled by a row creator.
 */
public class FNListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Fills a row view with the object it shows.
	 */
	public interface FNListRowCreator {

		default <T> void createRow(View row, T obj) {
		}

		/**
		 * Called by the adapter for every row; by default it hands over to createRow(View, T).
		 */
		default void createRow(View row, Object obj, int position) {
			createRow(row, obj);
		}
	}

	private final LayoutInflater inflater;
	private final FNListRowCreator rowCreator;
	private final int rowLayout;
	/**
	 * Every row given to the adapter, and the rows shown (all of them until a filter narrows them).
	 */
	private List allRows;
	private List list;
	private Filter filter;

	public FNListAdapter(Context context, List list, FNListRowCreator rowCreator, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.allRows = list != null ? list : new ArrayList<>();
		this.list = this.allRows;
		this.rowCreator = rowCreator;
		this.rowLayout = rowLayout;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.allRows = list != null ? list : new ArrayList<>();
		this.list = this.allRows;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		rowCreator.createRow(row, getItem(position), position);
		return row;
	}

	/**
	 * Narrows the rows to those that match the constraint, ignoring case (see matches); an empty
	 * constraint brings back every row. The list the adapter was given stays as it is.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// An array copy, as the caller may refill the list while the filter runs.
					Object[] rows = allRows.toArray();
					List matches = new ArrayList<>();
					String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					for (Object row : rows) {
						if (text.isEmpty() || matches(row, text)) {
							matches.add(row);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					list = results.values != null ? (List) results.values : allRows;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}

	/**
	 * A row matches by its own search test (equals(text)), else when its own text (toString) holds
	 * the text; Object's toString (class name and hash) is no text to search.
	 */
	private static boolean matches(Object row, String text) {
		if (row == null) return false;
		if (row.equals(text)) return true;
		try {
			if (row.getClass().getMethod("toString").getDeclaringClass() == Object.class) return false;
		} catch (NoSuchMethodException e) {
			return false;
		}
		String shown = row.toString();
		return shown != null && shown.toLowerCase(Locale.getDefault()).contains(text);
	}
}
