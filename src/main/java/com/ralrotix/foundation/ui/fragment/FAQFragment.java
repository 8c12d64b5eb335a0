/*
 * Downloads a JSON list of FAQ entries and shows each one as an expandable row. The address is
 * built from the image server base URL, the help factory's FAQ path and the fileName argument.
 * loadView starts the request; on success the list is stored, dataToView builds the list view and
 * setAccessibility toggles the empty-state label. Each entry's expanded state is kept on the
 * BNEFAQDetail itself, so rebuilding a row restores it. A tap on a row flips that flag and shows
 * or hides the solution title, the divider and the numbered steps.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEFAQDetail;
import com.ralrotix.foundation.entity.EORegistrationHelp;
import com.ralrotix.foundation.factory.HelpJsonFactory;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.HttpResultType;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FAQFragment extends ERSFragment {

    /**
     * Null until the request succeeds; it is replaced wholesale by the parsed response.
     */
    private ArrayList<BNEFAQDetail> faqsDetailList;

    /**
     * Last part of the FAQ URL, taken from the fileName argument.
     */
    private String fileName;

    @Override
    protected void getArgs() {
        this.fileName = getArgsString("fileName");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.faq_layout;
    }

    @Override
    protected void loadView() {
        // Starts the download; the list is filled in later from the success callback.
        loadFAQsDetail();
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void dataToView() {

        // Returns early while the list is null or empty, for example before the response has
        // arrived.
        if (isEmpty(faqsDetailList)) {
            return;
        }

        // Uses the row layout for each entry; createRow fills each row from its BNEFAQDetail.
        loadAltaListView(R.layout.faq_detail_row_layout, faqsDetailList, false, true);

        this.setListViewDivider(R.color.transparentWhite, 0);
    }

    @Override
    protected void setAccessibility() {

        // Shows the no-record label only when isEmptyList reports the list as empty.
        findViewById(R.id.no_record).setVisibility(isEmptyList(faqsDetailList) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void createRow(final View rowLayout, Object listObject, int position) {
        final BNEFAQDetail bnefaqDetail = (BNEFAQDetail) listObject;
        FNTextView queryTitleView = rowLayout.findViewById(R.id.title);
        final FNTextView titleDesc = rowLayout.findViewById(R.id.title_desc);
        final LinearLayout descriptionView = rowLayout.findViewById(R.id.faq_desc_container);

        queryTitleView.setText(bnefaqDetail.queryTitle);
        titleDesc.setText(bnefaqDetail.solution.title);

        final FNFontViewField icon = rowLayout.findViewById(R.id.expand_icon);

        // The steps are rebuilt every time the row is filled, whatever its state, so a tap only
        // has to change visibility.
        showDescView(descriptionView, bnefaqDetail.solution);
        // All three visibilities and the arrow icon are set from the stored isExpanded flag.
        titleDesc.setVisibility(!bnefaqDetail.isExpanded ? View.GONE : View.VISIBLE);
        rowLayout.findViewById(R.id.row_divider).setVisibility(!bnefaqDetail.isExpanded ? View.GONE : View.VISIBLE);
        descriptionView.setVisibility(bnefaqDetail.isExpanded ? View.VISIBLE : View.GONE);
        icon.setVisibility(View.VISIBLE);
        icon.setText(getString(bnefaqDetail.isExpanded ? R.string.icon_arrow_up : R.string.icon_arrow_down));

        rowLayout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                // The current state is read from the description's visibility, and the flag is set
                // to the opposite.
                boolean isOpened = descriptionView.getVisibility() == View.VISIBLE;
                bnefaqDetail.isExpanded = !isOpened;
                descriptionView.setVisibility(isOpened ? View.GONE : View.VISIBLE);
                titleDesc.setVisibility(!bnefaqDetail.isExpanded ? View.GONE : View.VISIBLE);
                rowLayout.findViewById(R.id.row_divider).setVisibility(!bnefaqDetail.isExpanded ? View.GONE : View.VISIBLE);
                // After the toggle, an open row shows the up arrow and a closed row shows the down
                // arrow.
                icon.setText(getString(!isOpened ? R.string.icon_arrow_up : R.string.icon_arrow_down));
            }
        });
    }

    private void showDescView(LinearLayout stepsContainer, EORegistrationHelp loginSteps) {

        // Clearing first stops repeated fills of the same row from adding the steps twice.
        stepsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Numbering starts at 1; with three steps, the rows get the step_count string formatted
        // with 1, 2 and 3.
        int stepNumber = 1;
        for (String s : loginSteps.steps) {

            // Inflated without attaching, so the container's layout params apply, and then added
            // explicitly below.
            View row = inflater.inflate(R.layout.faq_desc_row_layout, stepsContainer, false);

            FNTextView stepName = row.findViewById(R.id.step_name);
            FNTextView stepCount = row.findViewById(R.id.step_count);

            stepName.setText(s);
            stepCount.setText(FNStringUtil.getStringForID(R.string.step_count, stepNumber));
            stepsContainer.addView(row);
            stepNumber++;
        }
    }

    public void loadFAQsDetail() {

        // A GET request tagged loadHelpData, sent to the combined server URL with fileName
        // appended.
        FNHttpRequest req = FNHttpUtil.initGetRequest("loadHelpData",
                new FNHttpUrl(FNUtil.combineUrl(ersApplication().appConfigObj().imgServerURL, HelpJsonFactory.factory().faqDetailUrl()), fileName));
        req.setResultType(HttpResultType.JSON_DEF);
        // Gson needs a TypeToken to know the element type of the generic list, because generic
        // types are erased at runtime.
        req.setResultEntityType(new TypeToken<ArrayList<BNEFAQDetail>>() {
        }.getType());
        // Errors and info messages are suppressed, so a failed load stays silent.
        req.setShowError(false);
        req.setAllowResetDevice(false);
        req.setShowInfo(false);

        FNHttpUtil.doRequest(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
                // The cast matches the entity type set on the request above.
                faqsDetailList = (ArrayList<BNEFAQDetail>) fnHttpResponse.resultObject();
                // Rebuilds the list and the empty label now that the data has arrived.
                dataToView();
                setAccessibility();
            }
        }, req, true);

    }

    @Override
    public void execute(View v) {

    }

    @Override
    public boolean isSearchEnable() {
        // Returns true, asking the host to enable search on this screen.
        return true;
    }
}
