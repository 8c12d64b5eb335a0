/*
 * Lists the employees passed in the suggestionList argument, each with a Suggest button, and posts
 * a suggestion for the chosen employee to the server. The isBreakSuggestion argument switches the
 * title text, the confirmation wording, and the action between suggestToBreakOut and
 * suggestToClockOut. loadView reads the arguments before building the list and the count title,
 * and a background task keeps redrawing the rows. When the server's message for a successful
 * request is dismissed, the previous screen is reloaded.
 */
package com.ralrotix.zipclockers.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNESuggestions;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

/**
 * SuggestionFragment is used for the Suggest Clock Out and Suggest Break options
 */

public class SuggestionFragment extends ERSFragment {
    /**
     * Filled from the suggestionList argument in init, which loadView calls before the list and
     * the title are built.
     */
    private ArrayList<BNESuggestions> suggestionList=new ArrayList<>();
    private boolean isBreakSuggestion = false;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void dataToView() {

    }

    @Override
    protected void loadView() {
        // init has to come first, because the list adapter and the title both read suggestionList
        // and isBreakSuggestion.
        init();
        loadAltaListView(R.layout.alert_row,suggestionList,false,false);
        initBackgroundTask();
        setPageTitle();
    }

    /**
     * Each run redraws the list, so values that rows compute at bind time, such as the counter set
     * through setCounter, are refreshed.
     */
    @Override
    public void doBackgroundTask() {
        notifyListItemDateSetChanged();
    }
    private void setPageTitle() {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.extraComp);
        viewGroup.setVisibility(View.VISIBLE);
        // Inflated against viewGroup for its layout parameters but not attached, then added
        // explicitly below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.action_header, viewGroup, false);
        FNTextView textView = (FNTextView) v.findViewById(R.id.actionName);
        // The count is followed by the need-break or need-clock-out text. For example, three
        // suggestions with isBreakSuggestion set give 3 and the needBreak string, separated by a
        // space.
        textView.setText(suggestionList.size() +" "+ (isBreakSuggestion ? FNStringUtil.getStringForID(R.string.needBreak):FNStringUtil.getStringForID(R.string.needClkOut) ));
        viewGroup.addView(v);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    public void execute(View view) {
    }

    public void init(){
        suggestionList= getParcelableArrayList("suggestionList");
        isBreakSuggestion = getArgsBoolean("isBreakSuggestion", false);
    }
    @Override
    public void createHeader(View footer, Object listObject) {

    }
    @Override
    public void createRow(View footer, final Object listObject) {
        final BNESuggestions suggestions= (BNESuggestions) listObject;
        // Only the main row, name, photo, optional description, violation text and Suggest button
        // are used; the other alert parts of the shared alert_row layout are hidden.
        footer.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        footer.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.alertView2).setVisibility(View.GONE);
        footer.findViewById(R.id.alertView3).setVisibility(View.GONE);
        footer.findViewById(R.id.explore).setVisibility(View.GONE);

        FNUserImage imgView = (FNUserImage) footer.findViewById(R.id.imageView);
        imgView.setURL(suggestions.objUrl, suggestions.title);


        FNTextView empName = (FNTextView) footer.findViewById(R.id.empNameView);
        empName.setText(suggestions.title);

        FNTextView missingEmpDetail = (FNTextView) footer.findViewById(R.id.missingEmp1);
        LinearLayout alertStatusClickView= (LinearLayout) footer.findViewById(R.id.alertStatusLayout);
        alertStatusClickView.setVisibility(View.GONE);
        FNTextView alertStatus = (FNTextView) footer.findViewById(R.id.alertStatus);
        FNFontViewField alertStatusIV = (FNFontViewField) footer.findViewById(R.id.alertStatusFrame);
        FNTextView alertStatusDesc = (FNTextView) footer.findViewById(R.id.alertStatusDesc);
        // One colour from alertDescViewColor is used for both the description and the violation
        // type text.
        int clr=FNUIUtil.getColor(ersApplication().getActivity(), suggestions.alertDescViewColor());
        // The description and its container are shown only for a non-empty description, and the
        // violation type line likewise only when it is non-empty.
        if (isNonEmptyStr(suggestions.alertDescription())) {
            missingEmpDetail.setText(suggestions.alertDescription());
            missingEmpDetail.setTextColor(clr);
            footer.findViewById(R.id.alert_view_container).setVisibility(View.VISIBLE);
            missingEmpDetail.setVisibility(View.VISIBLE);
        } else {
            missingEmpDetail.setVisibility(View.GONE);
            footer.findViewById(R.id.alert_view_container).setVisibility(View.GONE);
        }
        alertStatusDesc.setTextColor(clr);
        if (isNonEmptyStr(suggestions.violTypeString())) {
            alertStatusDesc.setVisibility(View.VISIBLE);
            alertStatusDesc.setText(suggestions.violTypeString());
        } else {
            alertStatusDesc.setVisibility(View.GONE);
        }
        suggestions.setCounter(alertStatus);
        suggestions.setStatusFrameView(getActivity(), alertStatusIV);

        FNButton actionBttn = (FNButton) footer.findViewById(R.id.actionBttn);
        actionBttn.setVisibility(View.VISIBLE);
        actionBttn.setText(R.string.suggest);
        // The suggestion travels on the button's tag. doSuggestion reads it back from there and
        // does nothing if the tag is missing.
        actionBttn.setTag(suggestions);
        actionBttn.setOnClickListener(new FNOnClickListener() {
            // isConfirmationAction returning true flags this click for confirmation, and
            // confirmationMessage supplies the text built from the employee's title.
            @Override
            public String confirmationMessage(View view) {
                return confirmationMsg(suggestions.title);
            }

            @Override
            public boolean isConfirmationAction(View view) {
                return true;
            }

            @Override
            public void execute(View view) {
                doSuggestion(view);
            }
        });
    }

    /**
     * Sends the suggestion's punchPk as primaryKey, plus the application's isClockRequest flag.
     * The callback ignores the success call and reloads the back screen only when the message for
     * a non-error response is dismissed.
     */
    private void doSuggestion(View v) {
        if (v.getTag() == null)
            return;
        BNESuggestions item = (BNESuggestions) v.getTag();
        String action = isBreakSuggestion ? "suggestToBreakOut" : "suggestToClockOut";
        FNHttpRequest httpRequest = ersApplication().initRequest(action, v);
        httpRequest.addToObjectHash("primaryKey", item.punchPk);
        httpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {

            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse result) {
                if (!result.isError()) {
                    reloadBackScreen();
                }
            }
        }, httpRequest);
    }

    private String confirmationMsg(String title) {
        // Joins wantToSuggest, the employee title, and takeBreak or clock_out_text with spaces,
        // and ends the text with " ?".
        String msg = FNStringUtil.getStringForID(R.string.wantToSuggest) + " " + title + " "
                + (isBreakSuggestion ? FNStringUtil.getStringForID(R.string.takeBreak) : FNStringUtil.getStringForID(R.string.clock_out_text)) + " ?";
        return msg;
    }
}
