/*
 * Searches places as the user types and returns the chosen one to the previous screen. Once the
 * text reaches the user's charCountForPlaceSearch length, the text watcher passes it to
 * GooglePlacesApiService.filter with this fragment as the callback; onPlaceSearchResult then fills
 * the list or shows the no-address view. Tapping a row fetches that place by id and sends its
 * address and LatLng back through reloadBackScreen with isReloadBackScreen set. Pressing back
 * returns only isBackScreen, with no place.
 */
package com.ralrotix.zipclockers.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.GooglePlacesApiService;
import com.ralrotix.foundation.bean.PlaceSearchResult;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNUIUtil;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import java.util.ArrayList;

public class PlaceAutoCompleteFragment extends ERSFragment implements GooglePlacesApiService.IPlaceSearchCallback
{
    private FNEditText searchView;
    private View listViewContainer;
    private LinearLayout noAddressView;
    private FNImageView clearIcon;

    private TextWatcher searchTxtWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            // The clear icon shows whenever the field holds any text.
            clearIcon.setVisibility(charSequence.length() > 0 || isNonEmptyStr(charSequence.toString()) ? View.VISIBLE : View.GONE);
            // With a threshold of 3, typing "ab" hides both the list and the no-address view,
            // while "abc" starts a search; every further change at or above the threshold starts
            // another one.
            if (charSequence.length() >= currentUser().charCountForPlaceSearch()) {
                GooglePlacesApiService.service().filter(charSequence, PlaceAutoCompleteFragment.this);
            } else {
                // Below the threshold neither results nor the empty message are shown, so old
                // results disappear as text is deleted.
                listViewContainer.setVisibility(View.GONE);
                noAddressView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected int fragmentLayout() {
        return R.layout.place_auto_complete_fragment;
    }

    @Override
    public int getListViewResId() {
        return R.id.placeAutocompleteList;
    }

    @Override
    protected void loadView() {
        searchView = findViewById(R.id.autocomplete_places);
        listViewContainer = findViewById(R.id.listViewContainer);
        noAddressView = findViewById(R.id.noAdressLayout);
        clearIcon = findViewById(R.id.clear);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void setClickListeners()
    {
        clearIcon.setOnClickListener(this);
        searchView.addTextChangedListener(searchTxtWatcher);
        searchView.setOnEditorActionListener((view, actionId, keyEvent) -> {
            // Only the done action hides the keyboard; both paths return false, so the editor's
            // default handling still runs.
            if (!isDoneOnEnter(keyEvent, actionId)) {
                return false;
            }
            FNUIUtil.hideSoftKeyboard(getHostActivity());
            return false;
        });
    }

    @Override
    protected void dataToView()
    {
        // Posting the focus request delays it until the view can take focus, and the keyboard is
        // then opened for the field.
        searchView.post(() -> searchView.requestFocus());
        FNUIUtil.showKeyBoard(getActivity(), searchView);
        // An empty list is set up at once so search results can be put into an existing list view.
        loadAltaListView(R.layout.place_autocomplete_row, new ArrayList<>(), false, false);
        setListViewDivider(0, 0);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.clear) {
            // Clearing the text fires the watcher with length 0, which hides the clear icon, the
            // list and the no-address view.
            searchView.setText(null);
            FNUIUtil.showKeyBoard(getActivity(), searchView);
        }
    }

    @Override
    public void createRow(View listItemView, Object listObject, int index)
    {
        PlaceSearchResult placeListRow = (PlaceSearchResult) listObject;
        FNTextView address1 = listItemView.findViewById(R.id.address_view1);
        FNTextView address2 = listItemView.findViewById(R.id.address_view2);
        View rowDivider = listItemView.findViewById(R.id.rowDivider);
        address1.setText(placeListRow.primaryAddress);
        address2.setText(placeListRow.secondaryAddress);
        // Every row except the one marked last gets a divider below it.
        rowDivider.setVisibility(placeListRow.isLastItem?View.GONE:View.VISIBLE);
        listItemView.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                onPlaceClick(placeListRow.placeId);
            }
        });
    }

    private void onPlaceClick(String placeID)
    {
        // The fetch is asynchronous; if it yields no response nothing happens and the user stays
        // on this screen.
        GooglePlacesApiService.service().findPlace(placeID, task -> {
            FetchPlaceResponse response = task.getResult();
            if (response == null) {
                return;
            }
            Place place = response.getPlace();
            Intent intent = new Intent();
            intent.putExtra("PlaceAddress", place.getAddress());
            intent.putExtra("PlaceLatLng", place.getLatLng());
            intent.putExtra("isReloadBackScreen", true);
            // The previous screen reads "PlaceAddress" and "PlaceLatLng", with
            // "isReloadBackScreen" telling it a place was chosen, unlike the "isBackScreen" flag
            // sent by onBackPressed.
            reloadBackScreen(intent);
        });
    }

    @Override
    public void onPlaceSearchResult(ArrayList<PlaceSearchResult> placeSearchResultArray) {
        // Results that arrive after the text fell below the threshold are ignored.
        if (searchView.getText().length() < currentUser().charCountForPlaceSearch()) {
            return;
        }
        // An empty result shows the no-address view in place of the list.
        boolean hasResults = !isEmpty(placeSearchResultArray);
        // The adapter is replaced even when empty, so rows from an earlier search do not stay
        // behind the no-address view.
        setListViewAdapter(R.layout.place_autocomplete_row, placeSearchResultArray);
        listViewContainer.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        noAddressView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("isBackScreen", true);
        reloadBackScreen(intent);
        return false;
    }
}
