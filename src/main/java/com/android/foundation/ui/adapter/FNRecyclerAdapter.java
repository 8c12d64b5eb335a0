/*
 * Shows a list in a RecyclerView and narrows it by text. onCreateViewHolder inflates rowLayout for
 * each new holder, and onBindViewHolder hands the holder's view and the object at that position of
 * rows to the row creator. The filter publishes a new list of matches into rows. allRows keeps the
 * list the adapter was given, and rows points at it until a filter publishes.
 */
package com.android.foundation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter whose rows are inflated from one layout and filled by a row creator. Its
 * filter narrows the rows to those whose text (toString) contains the constraint, ignoring case.
 */
public class FNRecyclerAdapter<T> extends RecyclerView.Adapter<FNRecyclerAdapter.RowHolder> implements Filterable {

	/**
	 * Fills a row view with the object it shows.
	 */
	public interface FNRecyclerRowCreator {
		void createRecyclerRow(View row, Object obj, int position);
	}

	/**
	 * Holds only the view; all filling is done by the row creator on bind.
	 */
	static class RowHolder extends RecyclerView.ViewHolder {
		RowHolder(View view) {
			super(view);
		}
	}

	private final LayoutInflater inflater;
	private final FNRecyclerRowCreator rowCreator;
	private final int rowLayout;
	/**
	 * The caller's own list when one is given, so its later changes show while no filter has run.
	 */
	private final List<T> allRows;
	private List<T> rows;

	public FNRecyclerAdapter(Context context, List<T> list, FNRecyclerRowCreator rowCreator, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.allRows = list != null ? list : new ArrayList<T>();
		this.rows = allRows;
		this.rowCreator = rowCreator;
		this.rowLayout = rowLayout;
	}

	@NonNull
	@Override
	public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new RowHolder(inflater.inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RowHolder holder, int position) {
		rowCreator.createRecyclerRow(holder.itemView, rows.get(position), position);
	}

	@Override
	public int getItemCount() {
		// After a filter, positions count within the matches, not within the list the adapter was
		// given.
		return rows.size();
	}

	@Override
	public Filter getFilter() {
		// Each call builds a new Filter.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
				List<T> matches = new ArrayList<>();
				// A copy is iterated, since performFiltering runs off the main thread while the
				// caller may change allRows.
				for (T row : new ArrayList<>(allRows)) {
					// A null row matches only an empty constraint; "Ab" with the constraint " a "
					// matches, as "a" is in "ab".
					if (text.isEmpty() || (row != null && row.toString().toLowerCase(Locale.getDefault()).contains(text))) {
						matches.add(row);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// performFiltering always sets values, even for an empty constraint, so rows
				// becomes that new list rather than allRows.
				rows = results.values != null ? (List<T>) results.values : allRows;
				notifyDataSetChanged();
			}
		};
	}
}
