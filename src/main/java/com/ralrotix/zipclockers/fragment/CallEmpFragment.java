/*
 * Shows a searchable list of employees passed in as a parcelable argument, sorted by title. Each
 * row has a call button and a detail panel of projected hours that can be expanded. getArgs fills
 * callEmployeeList, and loadView copies it with every row collapsed and hands it to the base list
 * loader, which calls createRow for each item. Tapping a call icon checks for telephony, stores
 * the number and asks the host activity for call permission; permissionGranted then dials that
 * stored number. Expanding and collapsing animate the panel's height through slideAnimator, and
 * each bean's isExpanded flag records the row state.
 */
package com.ralrotix.zipclockers.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEEmpListToCall;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

/**
 * This class is represent a fragment which shows employee for call.
 */
public class CallEmpFragment extends ERSFragment {
    /**
     * Filled by getArgs; its size, not the sorted copy's, supplies the employee count shown in the
     * header.
     */
    private ArrayList<BNEEmpListToCall> callEmployeeList = new ArrayList<>();
    /**
     * Assigned only in setPageTitle, so startSearch and onClearText depend on loadView having run
     * first.
     */
    private LinearLayout extraComp;
    /**
     * Carries the tapped number across the asynchronous permission request; a later tap overwrites
     * it before the grant arrives.
     */
    private String selectedPhoneNumber;

    private void callPhone(String phoneNumber) {
        this.selectedPhoneNumber = phoneNumber;
        // PERMISSION_CALL is checked again in permissionGranted. The number is stored first
        // because the grant arrives later through the host activity.
        getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
    }

    /*
     * This will call when permission granted.
     */
    @Override
    public void permissionGranted(int request) {
        // Other permission results are ignored here.
        if (request == FNActivity.PERMISSION_CALL) {
            FNUtil.doCall(this.selectedPhoneNumber);
        }
    }

    @Override
    protected void getArgs() {
        // The key must match the one the caller used when building the fragment arguments.
        callEmployeeList = getParcelableArrayList("callEmployeeList");
    }


    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        ArrayList<BNEEmpListToCall> callEmpList = getCallEmpList();
        // Sorting happens before the list is handed to the loader, so rows and search results
        // start in title order.
        FNListSort.sort(callEmpList, "title");
        loadAltaListView(R.layout.call_emp_row, callEmpList, false, true);
        setListViewDivider(android.R.color.transparent, 0);
        setPageTitle();
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void dataToView() {

    }

    @Override
    public void execute(View sender) {
    }


    /**
     * This will use to get call employee list
     *
     * @return ArrayList<BNEEmpListToCall>
     */
    private ArrayList<BNEEmpListToCall> getCallEmpList() {
        // An empty input yields a fresh empty list instead of the field itself.
        if (this.isEmpty(callEmployeeList)) {
            return new ArrayList<>();
        } else {
            ArrayList<BNEEmpListToCall> callEmpList = new ArrayList<>();
            for (BNEEmpListToCall emp : callEmployeeList) {
                // Every row starts collapsed when the view loads; the beans are the same objects
                // held in callEmployeeList, and only the list holding them is new.
                emp.isExpanded = false;
                callEmpList.add(emp);
            }
            return callEmpList;
        }
    }


    private void setPageTitle() {
        extraComp = (LinearLayout) this.findViewById(R.id.extraComp);
        extraComp.setVisibility(View.VISIBLE);
        extraComp.removeAllViews();
        View actionView = LayoutInflater.from(getContext()).inflate(R.layout.action_header, this.extraComp, false);
        extraComp.addView(actionView);
        final FNTextView actionName = (FNTextView) actionView.findViewById(R.id.actionName);
        // Example: with 5 employees the header reads "5 " followed by the availEmp string.
        actionName.setText(String.valueOf(callEmployeeList.size()).concat(" ").concat(FNStringUtil.getStringForID(R.string.availEmp)));
    }

    @Override
    public void startSearch(String searchStr, boolean isAlpha) {
        super.startSearch(searchStr, isAlpha);
        // The count header stays hidden while filtered results show; onClearText restores it.
        extraComp.setVisibility(View.GONE);
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    public void onClearText() {
        extraComp.setVisibility(View.VISIBLE);
    }


    private FNOnClickListener callLayoutListener = new FNOnClickListener() {
        @Override
        public void execute(View sender) {
            // The tag holds the cell number set in createRow; a null or blank tag shows
            // contactNotExist instead of dialing.
            if (sender.getTag() != null && isNonEmptyStr(sender.getTag().toString())) {
                TelephonyManager telephonyManager = ((TelephonyManager) getActivity().
                        getSystemService(Context.TELEPHONY_SERVICE));
                // PHONE_TYPE_NONE means the device has no telephony radio; a null manager falls
                // through to the permission request.
                if (telephonyManager != null && telephonyManager.getPhoneType()
                        == TelephonyManager.PHONE_TYPE_NONE) {
                    FNUIUtil.showDialog(R.string.callNotAvailable);
                    return;
                }
                callPhone(sender.getTag().toString());
            } else {
                FNUIUtil.showDialog(R.string.contactNotExist);
            }

        }
    };

    /**
     * This method is used to disply data on list layout.
     *
     * @param rowView
     * @param item
     */
    @Override
    public void createRow(View rowView, Object item, int position) {
        // item is one of the beans from the list passed to loadAltaListView in loadView.
        final BNEEmpListToCall employee = (BNEEmpListToCall) item;
        FNImageView callLayout = (FNImageView) rowView.findViewById(R.id.callLayout);
        final FNTextView workedLbl = (FNTextView) rowView.findViewById(R.id.weeklyHoursLbl);
        final FNTextView weeklyHoursView = (FNTextView) rowView.findViewById(R.id.weeklyHoursView);
        FNImageView approvedTimeOffView = (FNImageView) rowView.findViewById(R.id.approvedTimeOff);
        final FNFontViewField expandCollapse = (FNFontViewField) rowView.findViewById(R.id.expand);
        final LinearLayout detailLayout = (LinearLayout) rowView.findViewById(R.id.callEmpDetail);
        callLayout.setOnClickListener(callLayoutListener);
        // One shared listener serves every row, so the number travels on the view's tag rather
        // than in a closure.
        callLayout.setTag(employee.cellNumber);

        FNUserImage empIcon = (FNUserImage) rowView.findViewById(R.id.employeeImg);
        empIcon.setURL(employee.objUrl, employee.title);

        FNImageView minorIcon = (FNImageView) rowView.findViewById(R.id.minorEmpImage);

        // Either flag shows the badge, and showYouthIcon picks the youth or minor drawable.
        if (employee.isMinor || employee.isYouth) {
            minorIcon.setVisibility(View.VISIBLE);
            minorIcon.setImageDrawable(FNUIUtil.getDrawable(employee.showYouthIcon() ? R.drawable.youth : R.drawable.minor));
        } else {
            minorIcon.setVisibility(View.GONE);
        }

        View shareIcon = rowView.findViewById(R.id.sharedEmpImage);
        shareIcon.setVisibility(employee.isShared ? View.VISIBLE : View.GONE);
        approvedTimeOffView.setVisibility(employee.isEmpOnTimeOff ? View.VISIBLE : View.GONE);

        FNTextView contactPersonView = (FNTextView) rowView.findViewById(R.id.ContactPersonName);
        contactPersonView.setText(employee.title);
        weeklyHoursView.setText(employee.actWeekHrs());

        // Row state is read from the bean each time a row is built, so a rebuilt row shows its
        // saved state without animating.
        expandCollapse.setText(employee.isExpanded ? R.string.icon_arrow_up : R.string.icon_arrow_down);
        detailLayout.setVisibility(employee.isExpanded ? View.VISIBLE : View.GONE);

        rowView.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View sender) {
                // The panel's current visibility, not the bean flag, decides the direction; the
                // flag is then set to the new state so later rebuilds of the row match.
                boolean isExpanded = detailLayout.getVisibility() == View.VISIBLE;
                employee.isExpanded = !isExpanded;
                if (!isExpanded) {
                    expand(detailLayout);
                } else {
                    collapse(detailLayout);
                }
                expandCollapse.setText(!isExpanded ? R.string.icon_arrow_up : R.string.icon_arrow_down);
                // Both hour labels turn semibold while the row is expanded and return to regular
                // when it collapses.
                workedLbl.setTypeFace(!isExpanded ? FNFontUtil.FontType.FONT_SEMIBOLD : FNFontUtil.FontType.FONT_REGULAR);
                weeklyHoursView.setTypeFace(!isExpanded ? FNFontUtil.FontType.FONT_SEMIBOLD : FNFontUtil.FontType.FONT_REGULAR);
            }
        });

        createDetailLayout(rowView, employee);
    }


    private void createDetailLayout(View row, BNEEmpListToCall employee) {
        FNTextView projHoursView = (FNTextView) row.findViewById(R.id.projHoursView);
        FNTextView projOTHoursView = (FNTextView) row.findViewById(R.id.projOtHoursView);
        FNTextView remSchHoursLbl = (FNTextView) row.findViewById(R.id.remSchHoursLbl);
        FNTextView projHoursLbl = (FNTextView) row.findViewById(R.id.projHoursLbl);
        FNTextView projOTHoursLbl = (FNTextView) row.findViewById(R.id.projOtHoursLbl);

        remSchHoursLbl.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        projHoursLbl.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        projOTHoursLbl.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        // The leading space separates each value from its label.
        projHoursView.setText(" ".concat(employee.projHours()));
        FNTextView remSchHoursView = (FNTextView) row.findViewById(R.id.remSchHoursView);
        remSchHoursView.setText(" ".concat(employee.remSchHrs()));

        projOTHoursView.setText(" ".concat(employee.hrsToProjOT()));

        // Projected hours turn red on either violation, but OT hours turn red only on an OT
        // violation. Example: ACA violated and OT not gives red projected hours and normal OT
        // hours.
        if (employee.isProjAcaViolated() || employee.isProjOtViolated()) {
            projHoursView.setTextColor(FNUIUtil.getColor(R.color.red_color));
            if (employee.isProjOtViolated()) {
                projOTHoursView.setTextColor(FNUIUtil.getColor(R.color.red_color));
            } else {
                projOTHoursView.setTextColor(FNUIUtil.getColor(R.color.text_color));
            }
        } else {
            projHoursView.setTextColor(FNUIUtil.getColor(R.color.text_color));
            projOTHoursView.setTextColor(FNUIUtil.getColor(R.color.text_color));
        }
    }


    /**
     * This method will expand the row.
     *
     * @param v View
     */
    private void expand(View v) {
        v.setVisibility(View.VISIBLE);
        // An UNSPECIFIED spec of size 0 lets the panel report its natural height, which becomes
        // the animation's end value.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(v, 0, v.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * This method will collapse the row.
     *
     * @param view View
     */
    private void collapse(final View view) {
        // Animation starts from the present height, and visibility is set to GONE only when it
        // ends, so the shrink stays visible.
        int finalHeight = view.getHeight();
        ValueAnimator mAnimator = slideAnimator(view, finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
        mAnimator.start();
    }

    private ValueAnimator slideAnimator(View view, int start, int end) {
        // Each frame writes the animated integer into the layout height, so the view keeps the
        // last value as a fixed height; an expand from 0 to 120 px ends at exactly 120 px.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(valueAnimator -> {
            //Update Height
            int value = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = value;
            view.setLayoutParams(layoutParams);
        });
        return animator;
    }

}
