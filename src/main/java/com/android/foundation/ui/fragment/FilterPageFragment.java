/*
 * Shows filter categories as one flat list. loadView puts each FilterCategory row before its
 * entries, and createRow draws categories as titles and entries as checkboxes. A tap runs
 * onEntityClicked, which updates the checked flags in the entry's category, tells the listener and
 * redraws. On back, onFinished gets the categories list itself, so its flags hold every edit.
 */
package com.android.foundation.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.foundation.R;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;

import java.util.ArrayList;

/**
 * Filter choices in categories ("filterDataList"): a checkbox per entry; an FNUIEntityHeader entry
 * of a category stands for all of it. Going back hands the categories to the listener.
 */
public class FilterPageFragment extends FNFragment {

    public interface FilterListener {
        void onFinished(ArrayList<FilterCategory> updatedObject);

        /**
         * position is the index of the changed category in updatedObject, not a row of the list.
         */
        void onItemChanged(ArrayList<FilterCategory> updatedObject, int position);
    }

    public static class FilterCategory implements Parcelable {
        public String categoryName;
        public ArrayList<FNUIEntity> items = new ArrayList<>();

        public FilterCategory() {
        }

        protected FilterCategory(Parcel in) {
            categoryName = in.readString();
            // Reads the fields in the order writeToParcel wrote them, each entry rebuilt by the
            // FNUIEntity CREATOR.
            in.readTypedList(items, FNUIEntity.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(categoryName);
            dest.writeTypedList(items);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FilterCategory> CREATOR = new Creator<FilterCategory>() {
            @Override
            public FilterCategory createFromParcel(Parcel in) {
                return new FilterCategory(in);
            }

            @Override
            public FilterCategory[] newArray(int size) {
                return new FilterCategory[size];
            }
        };
    }

    private FilterListener listener;
    private ArrayList<FilterCategory> categories;

    public void setFinishedListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void getArgs() {
        categories = getParcelableArrayList("filterDataList");
        // A missing argument gives an empty list, so loadView and onEntityClicked never meet null.
        if (categories == null) {
            categories = new ArrayList<>();
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fn_filter_page;
    }

    @Override
    protected void loadView() {
        // Example: categories A{a1,a2} and B{b1} give rows A, a1, a2, B, b1, and createRow's
        // position indexes this list.
        ArrayList<Object> rows = new ArrayList<>();
        for (FilterCategory category : categories) {
            rows.add(category);
            rows.addAll(category.items);
        }
        loadAltaListView(R.layout.fn_filter_row, rows);
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
    }

    @Override
    public void createRow(View row, Object object, int position) {
        CheckBox check = row.findViewById(R.id.filterCheck);
        TextView title = row.findViewById(R.id.filterTitle);
        if (object instanceof FilterCategory) {
            check.setVisibility(View.GONE);
            title.setText(((FilterCategory) object).categoryName);
            // Category rows take no taps: the listener is set to null and the method returns
            // before any entry binding.
            row.setOnClickListener(null);
            return;
        }
        FNUIEntity entity = (FNUIEntity) object;
        check.setVisibility(View.VISIBLE);
        check.setChecked(entity.isChecked());
        title.setText(entity.displayText());
        // A tap on the checkbox has already flipped it, so its new state is used; a tap elsewhere
        // on the row flips the entity's stored state.
        View.OnClickListener toggle = v -> onEntityClicked(entity, v == check ? check.isChecked() : !entity.isChecked());
        check.setOnClickListener(toggle);
        row.setOnClickListener(toggle);
    }

    private void onEntityClicked(FNUIEntity entity, boolean checked) {
        for (int i = 0; i < categories.size(); i++) {
            FilterCategory category = categories.get(i);
            // The loop goes on after a match, so an entity found in several categories updates
            // each one and notifies once per category.
            if (!category.items.contains(entity)) {
                continue;
            }
            entity.setChecked(checked);
            boolean allChecked = true;
            FNUIEntity all = null;
            for (FNUIEntity item : category.items) {
                // Checking the header entry sets every item, itself included, to its state;
                // otherwise the header is remembered and the other items are ANDed.
                if (entity instanceof FNUIEntityHeader) {
                    item.setChecked(checked);
                } else if (item instanceof FNUIEntityHeader) {
                    all = item;
                } else {
                    allChecked &= item.isChecked();
                }
            }
            if (all != null) {
                // Example: with items All, x and y, x checked and y unchecked, allChecked is false
                // and All unchecks; checking y then checks All.
                all.setChecked(allChecked);
            }
            if (listener != null) {
                listener.onItemChanged(categories, i);
            }
        }
        // Redraws all rows once after every category is updated, even when no category held the
        // entity.
        notifyListItemDateSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        if (listener != null) {
            listener.onFinished(categories);
        }
        // The listener hears first, then the default back handling runs.
        return super.onBackPressed();
    }

    @Override
    public void execute(android.view.View view) {
    }
}
