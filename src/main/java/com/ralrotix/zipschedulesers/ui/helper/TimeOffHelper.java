/*
 * A blank pass-through fragment that forwards its request to a time-off menu. getArgs reads the
 * request object and type id. The first dataToView builds the menu from approve_time_off_list.json
 * and opens it through FNFragmentLoader, and any later dataToView pops this fragment off the back
 * stack instead.
 */
package com.ralrotix.zipschedulesers.ui.helper;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNStringUtil;

import java.util.ArrayList;

public class TimeOffHelper extends ERSFragment {
    protected EORequests requestObject;
    protected String requestTypeIID;
    /**
     * Starts false. It is set after every dataToView, so only the first call redirects and each
     * later one pops.
     */
    private boolean isRedirected;

    @Override
    protected void getArgs() {
        requestObject = (EORequests) this.getParcelable("requestObject");
        requestTypeIID = this.getArgsString("requestTypeIID");
    }

    @Override
    protected void loadView() {
        // ignore..
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.time_off_helper_layout;
    }

    @Override
    protected void dataToView() {
        // Coming back to this page from the time-off pages goes on back to the page that opened it.
        if (isRedirected) popBackStack();
        else redirectToStrLocations();
        isRedirected = true;
    }

    @Override
    protected void setClickListeners() {
        // ignore..
    }

    private FNMenuItem menuOption() {
        // activeComponentArray is rebuilt from scratch here, so it holds only the components with
        // an empty hideUserKey, while componentArray keeps them all.
        FNMenuItem menuItem = (FNMenuItem) FNFileUtil.assetFileToObject("approve_time_off_list.json", FNMenuItem.class);
        menuItem.activeComponentArray = new ArrayList<FNMenuComp>();
        for (FNMenuComp menuComp : menuItem.componentArray) {
            if (isEmptyStr(menuComp.hideUserKey)) {
                menuItem.activeComponentArray.add(menuComp);
            }
        }
        return menuItem;
    }

    public void redirectToStrLocations() {
        Bundle bundle = new Bundle();
        FNMenuItem menuItem = menuOption();
        bundle.putParcelable("picker_menu", menuItem);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_TIMEOFF));
        bundle.putParcelable("requestObject", requestObject);
        bundle.putString("requestIID", requestTypeIID);
        // Every component gets the same Bundle instance, hidden ones included, so whichever entry
        // is opened receives the request object and request id.
        for (FNMenuComp menuComp : menuItem.componentArray) {
            menuComp.bundle = bundle;
        }
        getHostActivity().updateFragment(new FNFragmentLoader(), bundle, true, false);
    }

    @Override
    public void execute(View view) {
        // ignore..
    }

}
