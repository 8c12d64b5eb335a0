package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * Search field with a clear button. Every edit reports the text to the listener; the keyboard's
 * search action reports it as submitted. Clearing empties the field and tells the listener.
 */
public class FNSearchBar extends LinearLayout {

	/**
	 * Receives the search text from the bar.
	 */
	public interface OnSearchActionListener {

		/**
		 * @param isSubmit true when the user pressed the keyboard's search action, false while typing
		 */
		void startSearch(String searchStr, boolean isSubmit);

		default void onClearText() {
		}
	}

	private FNEditText searchField;
	private FNImageView clearButton;
	private OnSearchActionListener onSearchActionListener;
	private Fragment containerFragment;

	public FNSearchBar(Context context) {
		super(context);
		init();
	}

	public FNSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FNSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = dp(8);
		setPadding(padding, 0, padding, 0);

		searchField = new FNEditText(getContext());
		searchField.setSingleLine(true);
		searchField.setBackground(null);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT);
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchField.setHint(android.R.string.search_go);
		addView(searchField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		clearButton = new FNImageView(getContext());
		clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setVisibility(View.GONE);
		addView(clearButton, new LayoutParams(dp(32), dp(32)));

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (onSearchActionListener != null) {
					onSearchActionListener.startSearch(s.toString(), false);
				}
			}
		});
		searchField.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) return false;
			hideKeyboard();
			if (onSearchActionListener != null) {
				onSearchActionListener.startSearch(getSearchText(), true);
			}
			return true;
		});
		clearButton.setOnClickListener(v -> clearText());
	}

	public void setSearchAreaBg(Drawable background) {
		setBackground(background);
	}

	public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
		this.onSearchActionListener = onSearchActionListener;
	}

	/**
	 * The fragment that holds the bar; closing the keyboard goes through its activity's focused view.
	 */
	public void setContainerFragment(Fragment containerFragment) {
		this.containerFragment = containerFragment;
	}

	public String getSearchText() {
		return searchField.getText() == null ? "" : searchField.getText().toString();
	}

	public FNEditText getSearchField() {
		return searchField;
	}

	/**
	 * Empties the field without a search for the empty text, and tells the listener.
	 */
	public void clearText() {
		emptyField();
		if (onSearchActionListener != null) onSearchActionListener.onClearText();
	}

	/**
	 * Empties the field without telling the listener.
	 */
	public void emptyField() {
		OnSearchActionListener listener = onSearchActionListener;
		onSearchActionListener = null;
		searchField.setText("");
		onSearchActionListener = listener;
	}

	private void hideKeyboard() {
		View focused = containerFragment != null && containerFragment.getActivity() != null
				? containerFragment.getActivity().getCurrentFocus() : null;
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow((focused != null ? focused : searchField).getWindowToken(), 0);
	}

	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
	}
}
