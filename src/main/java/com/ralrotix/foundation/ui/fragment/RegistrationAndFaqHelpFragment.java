/*
 * Lists registration and FAQ help topics and opens the screen for a tapped topic. loadView starts
 * an asynchronous JSON fetch of the help file from the image server. Its callback stores the
 * EORegistrationHelp entries and calls dataToView, which builds the list with one row per entry.
 * Each row's click handler maps the topic's menuID to a fragment class through ERSRegistrationEnum
 * and opens it with the topic's title and url.
 */
package com.ralrotix.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EORegistrationHelp;
import com.ralrotix.foundation.factory.HelpJsonFactory;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.util.ERSRegistrationEnum;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.HttpResultType;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RegistrationAndFaqHelpFragment extends ERSFragment {
    /**
     * Null until the help request succeeds, and filled only once.
     */
    private ArrayList<EORegistrationHelp> registrationAndFaqList;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        loadRegistrationAndFaqData();
    }

    @Override
    protected void dataToView() {
        // Skips building the list while no entries are held; the load callback calls this again
        // once they arrive.
        if (isEmpty(registrationAndFaqList)) {
            return;
        }
        loadAltaListView(R.layout.help_detail_row_layout, registrationAndFaqList,false,false);
        setListViewDivider(R.color.transparentWhite,0);
    }

    @Override
    public void createRow(View rowLayout, Object listRow) {
        final EORegistrationHelp eoRegistrationHelp = (EORegistrationHelp) listRow;
        FNTextView titleTV = (FNTextView) rowLayout.findViewById(R.id.title_desc);
        titleTV.setText(eoRegistrationHelp.title);
        rowLayout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("headerTxt", eoRegistrationHelp.title);
                // The topic's url is handed to the opened fragment under the key fileName (an FAQ
                // file) and videoUrl (a video).
                bundle.putString("fileName", eoRegistrationHelp.url);
                bundle.putString("videoUrl", eoRegistrationHelp.url);
                // The fragment is created from the class name that ERSRegistrationEnum.fromID
                // returns for the topic's menuID, so each menuID used must name an FNFragment
                // class.
                FNFragment fragment =
                        FNObjectUtil.objectForClass(ERSRegistrationEnum.fromID(eoRegistrationHelp.menuID).toString(), FNFragment.class);
                getHostActivity().updateFragment(fragment, bundle, true);
            }
        });
    }

    @Override
    protected void setClickListeners() {

    }


    /***
     * Load registration and faq data.
     */
    public void loadRegistrationAndFaqData() {
        // GET request for the help file path on the configured image server, parsed as JSON into a
        // list of EORegistrationHelp.
        FNHttpRequest request = FNHttpUtil.initGetRequest(
                "loadHelpData", new FNHttpUrl(ersApplication().appConfigObj().
                        imgServerURL, HelpJsonFactory.factory().helpFileUrl()));
        request.setResultType(HttpResultType.JSON_DEF);
        request.setResultEntityType(new TypeToken<ArrayList<EORegistrationHelp>>() {
        }.getType());
        // Error, device-reset and info handling are all turned off for this request.
        request.setShowError(false);
        request.setAllowResetDevice(false);
        request.setShowInfo(false);
        FNHttpUtil.doRequest(new IHttpCallback() {


            @Override
            public void onHttpSuccess(IHTTPReq iRequest, FNHttpResponse iResponse) {
                // Only a response that arrives while no entries are held fills the list; any later
                // one is ignored.
                if (isEmpty(registrationAndFaqList)) {
                    registrationAndFaqList = iResponse.resultObject();
                    dataToView();
                }
            }

        }, request, true);
    }

    @Override
    public void execute(View view) {

    }
}
