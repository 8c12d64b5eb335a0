package com.android.foundation.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.foundation.ui.model.FNUIEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of FNUIEntity rows that the user checks. On dismissal, onDismiss receives the checked
 * rows, the rows that were checked on opening and are no longer, and the whole list with the new
 * checked state (callers keep it to open the popup again as it was).
 */
public class FNSelectionPopup extends Dialog {

	private final List<FNUIEntity> entities;
	private final boolean isSingleSelection;
	private final List<FNUIEntity> checkedOnOpen = new ArrayList<>();
	private final FNTextView headerView;
	private final ListView listView;

	/**
	 * @param isSingleSelection true: one row at a time, and picking it closes the popup; false: any
	 *                          number of rows, closed by back or a touch outside
	 */
	public FNSelectionPopup(Context context, List<FNUIEntity> entities, boolean isSingleSelection) {
		super(context);
		this.entities = entities != null ? entities : new ArrayList<>();
		this.isSingleSelection = isSingleSelection;
		for (FNUIEntity entity : this.entities) {
			if (entity.isChecked()) checkedOnOpen.add(entity);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		headerView = new FNTextView(context);
		int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
		headerView.setPadding(padding, padding, padding, padding);
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		headerView.setVisibility(View.GONE);
		content.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		listView.setChoiceMode(isSingleSelection ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<>(context,
				isSingleSelection ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice,
				this.entities));
		for (int i = 0; i < this.entities.size(); i++) {
			listView.setItemChecked(i, this.entities.get(i).isChecked());
		}
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (isSingleSelection) {
				for (int i = 0; i < this.entities.size(); i++) {
					this.entities.get(i).setChecked(i == position);
				}
				dismiss();
			} else {
				this.entities.get(position).setChecked(listView.isItemChecked(position));
			}
		});
		content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(content);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(dialog -> onDismiss(checkedEntities(), uncheckedSinceOpen(), this.entities));
	}

	public void setHeaderTitle(String title) {
		headerView.setText(title);
		headerView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private List<FNUIEntity> checkedEntities() {
		List<FNUIEntity> checked = new ArrayList<>();
		for (FNUIEntity entity : entities) {
			if (entity.isChecked()) checked.add(entity);
		}
		return checked;
	}

	private List<FNUIEntity> uncheckedSinceOpen() {
		List<FNUIEntity> unchecked = new ArrayList<>();
		for (FNUIEntity entity : checkedOnOpen) {
			if (!entity.isChecked()) unchecked.add(entity);
		}
		return unchecked;
	}

	/**
	 * Called once when the popup closes.
	 *
	 * @param selectedObjects the rows checked now
	 * @param deletedObjects  the rows checked on opening and unchecked now
	 * @param updatedObjects  every row, with its checked state
	 */
	public void onDismiss(List<FNUIEntity> selectedObjects, List<FNUIEntity> deletedObjects, List<FNUIEntity> updatedObjects) {
	}
}
