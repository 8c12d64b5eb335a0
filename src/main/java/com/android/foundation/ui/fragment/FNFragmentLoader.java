package com.android.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.foundation.R;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNStringUtil;

import java.util.ArrayList;

/**
 * Shows the pages of a menu item (the "picker_menu" argument, else the last clicked menu): one
 * page on its own, several with a tab row above them.
 */
public class FNFragmentLoader extends FNFragment {

	private ArrayList<FNMenuComp> pages = new ArrayList<>();
	private LinearLayout tabRow;
	private int selectedIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("fn_selected_tab", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("fn_selected_tab", selectedIndex);
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.fn_fragment_loader;
	}

	@Override
	protected void getArgs() {
		FNMenuItem menu = getParcelable("picker_menu");
		if (menu == null) menu = application().lastClickedMenu;
		if (menu != null) {
			menu.getPageBundle(null);
			pages = menu.activeComponentArray;
		}
	}

	@Override
	protected void loadView() {
		tabRow = findViewById(R.id.fn_tab_row);
	}

	@Override
	protected void setClickListeners() {
	}

	@Override
	protected void dataToView() {
		tabRow.removeAllViews();
		tabRow.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < pages.size(); i++) {
			FNButton tab = new FNButton(getContext());
			tab.setText(FNStringUtil.getStringForName(pages.get(i).title));
			tab.setTag(i);
			tab.setSelected(i == selectedIndex);
			tab.setOnClickListener(this);
			tabRow.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// Coming back, the page shown before is still there, as it was.
		if (!pages.isEmpty() && shownPage() == null) showPage(selectedIndex);
	}

	private FNFragment shownPage() {
		Fragment page = getChildFragmentManager().findFragmentById(R.id.fn_page_container);
		return page instanceof FNFragment ? (FNFragment) page : null;
	}

	/** The page shown when it is the only one; null with a tab row or before it is shown. */
	public FNFragment onlyPage() {
		return pages.size() == 1 && isAdded() ? shownPage() : null;
	}

	/** The shown tab's page, handed its tab's extraParam again (a page may drop it once loaded). */
	private FNFragment shownTab() {
		FNFragment page = shownPage();
		if (page != null && selectedIndex < pages.size() && pages.get(selectedIndex).extraParam != null) {
			page.setExtraParam(pages.get(selectedIndex).extraParam);
		}
		return page;
	}

	/** The loader's data are those of the page it shows, which loads its tab's own list. */
	@Override
	public void reloadData() {
		FNFragment page = shownTab();
		if (page != null) page.reloadData();
	}

	@Override
	public void reloadOnReturn() {
		FNFragment page = shownTab();
		if (page != null) page.reloadOnReturn();
	}

	/** The header's search is the shown tab's. */
	@Override
	public boolean isSearchEnable() {
		FNFragment page = shownPage();
		return page != null && page.isSearchEnable();
	}

	@Override
	public void startSearch(String searchStr, boolean isSubmit) {
		FNFragment page = shownPage();
		if (page != null) page.startSearch(searchStr, isSubmit);
	}

	@Override
	public void onClearText() {
		FNFragment page = shownPage();
		if (page != null) page.onClearText();
	}

	@Override
	public void execute(View view) {
		showPage((Integer) view.getTag());
	}

	/** A tapped tab's page is built anew, as the pages expect. */
	private void showPage(int index) {
		selectedIndex = index;
		for (int i = 0; i < tabRow.getChildCount(); i++) {
			tabRow.getChildAt(i).setSelected(i == index);
		}
		FNMenuComp comp = pages.get(index);
		FNFragment page = comp.fragmentInstance();
		if (comp.bundle == null && getArguments() != null) page.setArguments(new Bundle(getArguments()));
		getChildFragmentManager().beginTransaction().replace(R.id.fn_page_container, page).runOnCommit(this::onTabShown).commit();
	}

	/** A search on the tab shown before ends; the header asks the tab now in front whether it offers one. */
	private void onTabShown() {
		HeaderFragment header = getHostActivity() != null && getHostActivity().findFragmentById(R.id.dataContainer) == this
				? getHostActivity().headerFragment() : null;
		if (header != null) header.resetSearch();
	}
}
