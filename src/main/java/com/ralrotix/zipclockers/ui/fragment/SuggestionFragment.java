/*
 * Lists the break or clock-out suggestions passed in the arguments and lets the user send one
 * suggestion per row to the server. init must run before loadAltaListView because it replaces
 * suggestionList, and setPageTitle then counts that same list. isBreakSuggestion, read in init,
 * chooses the heading text, the confirmation wording and the request action. Each row's button
 * carries its suggestion as the view tag and asks for confirmation; doSuggestion then posts the
 * suggestion and reloads the previous screen once a successful response's dialog is dismissed.
 */
package com.ralrotix.zipclockers.ui.fragment;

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

public class SuggestionFragment extends ERSFragment {
    /**
     * Replaced in init by the argument list, so the initial empty list is never bound to the list
     * view.
     */
    private ArrayList<BNESuggestions> suggestionList = new ArrayList<BNESuggestions>();
    /**
     * When true, break wording and suggestToBreakOut are used; otherwise clock-out wording and
     * suggestToClockOut. It defaults to false.
     */
    private boolean isBreakSuggestion;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        init();
        loadAltaListView(R.layout.alert_row, suggestionList, false, false);
        initBackgroundTask();
        setPageTitle();
    }

    @Override
    public void doBackgroundTask() {
        // Each background task run redraws the rows, so createRow runs again and re-applies
        // setCounter and the status frame for every suggestion.
        notifyListItemDateSetChanged();
    }

    private void setPageTitle() {
        LinearLayout container = this.findViewById(R.id.extraComp);
        container.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.action_header, container, false);
        FNTextView actionName = view.findViewById(R.id.actionName);
        // The heading is the list size followed by the need-break or need-clock-out text; for
        // example, 3 suggestions give "3" plus a space and the need-break string.
        actionName.setText(suggestionList.size() + (isBreakSuggestion ? " " + FNStringUtil.getStringForID(R.string.needBreak) :
                " " + FNStringUtil.getStringForID(R.string.needClkOut)));
        container.addView(view);
    }

    public void init() {
        suggestionList = this.getParcelableArrayList("suggestionList");
        isBreakSuggestion = getArgsBoolean("isBreakSuggestion", false);
    }

    @Override
    public void createHeader(View view, Object object) {
    }

    @Override
    public void createRow(View view, Object object) {
        final BNESuggestions suggestion = (BNESuggestions) object;
        // Only the main row parts are used; the header, the extra alert views and the explore
        // control are hidden on every bind.
        view.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        view.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.alertView2).setVisibility(View.GONE);
        view.findViewById(R.id.alertView3).setVisibility(View.GONE);
        view.findViewById(R.id.explore).setVisibility(View.GONE);

        // Code for Image
        FNUserImage imageView = view.findViewById(R.id.imageView);
        imageView.setURL(suggestion.objUrl, suggestion.title);

        // Code for Employee Name
        FNTextView empNameView = view.findViewById(R.id.empNameView);
        empNameView.setText(suggestion.title);

        // Code for Alert Message
        FNTextView alertMsgView = view.findViewById(R.id.missingEmp1);
        LinearLayout statusLayout = view.findViewById(R.id.alertStatusLayout);
        statusLayout.setVisibility(View.GONE);
        FNTextView statusLayoutTxtView = view.findViewById(R.id.alertStatus);
        FNFontViewField statusFontIcon = view.findViewById(R.id.alertStatusFrame);
        FNTextView alertRightDesc = view.findViewById(R.id.alertStatusDesc);
        // One color chosen by the suggestion is used for both the alert message and the right-hand
        // violation text.
        int alertMsgColor = FNUIUtil.getColor(ersApplication().getActivity(), suggestion.alertDescViewColor());
        // The alert container is shown only for a non-empty description, so rows without one
        // collapse that area.
        if (isNonEmptyStr(suggestion.alertDescription())) {
            alertMsgView.setText(suggestion.alertDescription());
            alertMsgView.setTextColor(alertMsgColor);
            view.findViewById(R.id.alert_view_container).setVisibility(View.VISIBLE);
            alertMsgView.setVisibility(View.VISIBLE);
        } else {
            alertMsgView.setVisibility(View.GONE);
            view.findViewById(R.id.alert_view_container).setVisibility(View.GONE);
        }
        alertRightDesc.setTextColor(alertMsgColor);
        // The violation text is shown only when non-empty, so its view never shows a stale value
        // from a reused row.
        if (isNonEmptyStr(suggestion.violTypeString())) {
            alertRightDesc.setVisibility(View.VISIBLE);
            alertRightDesc.setText(suggestion.violTypeString());
        } else {
            alertRightDesc.setVisibility(View.GONE);
        }

        suggestion.setCounter(statusLayoutTxtView);
        suggestion.setStatusFrameView(getActivity(), statusFontIcon);

        FNButton button = (FNButton) view.findViewById(R.id.actionBttn);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.suggest);
        // The tag is how doSuggestion finds the suggestion, since it receives only the clicked
        // view.
        button.setTag(suggestion);
        button.setOnClickListener(new FNOnClickListener() {

            @Override
            public boolean isConfirmationAction(View view) {
                // Returning true asks for confirmation before execute runs, using the message
                // built from the suggestion's title.
                return true;
            }

            @Override
            public String confirmationMessage(View view) {
                return confirmationMsg(suggestion.title);
            }

            @Override
            public void execute(View view) {
                doSuggestion(view);
            }
        });
    }

    @Override
    protected void setClickListeners() {
    }

    private void doSuggestion(View view) {
        // A view without a suggestion tag sends nothing.
        if (view.getTag() == null)
            return;
        BNESuggestions punch = (BNESuggestions) view.getTag();
        String URL = isBreakSuggestion ? "suggestToBreakOut" : "suggestToClockOut";
        FNHttpRequest httpReq = ersApplication().initRequest(URL, view);
        // The request carries the suggestion's punch key and the application's clock-request flag.
        httpReq.addToObjectHash("primaryKey", punch.punchPk);
        httpReq.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        startHttpWorker(new IHttpCallback() {

            @Override
            public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {

            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
                // The previous screen is reloaded only after a non-error response's dialog closes;
                // onHttpSuccess does nothing.
                if (!httpResponse.isError())
                    reloadBackScreen();
            }
        }, httpReq);
    }


    @Override
    protected void dataToView() {
    }

    @Override
    public void execute(View view) {
    }

    @Override
    protected void setAccessibility() {
    }

    private String confirmationMsg(String name) {
        // Joins the wantToSuggest text, the name, the take-break or clock-out text and a trailing
        // question mark, each separated by a single space.
        return FNStringUtil.getStringForID(R.string.wantToSuggest) + " " + name +
                (isBreakSuggestion ? " " + FNStringUtil.getStringForID(R.string.takeBreak)
                        : " " + FNStringUtil.getStringForID(R.string.clock_out_text)) + " ?";
    }
}
