package com.android.foundation.ui.base;

import com.android.foundation.FNTimestamp;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.ui.model.FNUIEntityHeader;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every page. onCreateView inflates fragmentLayout() into mView, then runs getArgs,
 * loadView, setClickListeners, setAccessibility and dataToView in that order; coming back to the
 * page, its fields hold what it read and loaded, so getArgs runs again only where reloadPage asks.
 * Clicks on views given this fragment as listener end in execute(View).
 */
public abstract class FNFragment extends Fragment implements FNOnClickListener, IHttpCallback, FNListAdapter.FNListRowCreator {

    /**
     * Request code of the target fragment link set when one page opens another.
     */
    public static final int TARGET_REQUEST_CODE = 101;

    protected View mView;
    /**
     * When true, the page below is reloaded as this one is left through onBackPressed.
     */
    public boolean willReloadBackScreen;

    private ListView listView;
    private FNListAdapter listAdapter;
    private Handler bgTaskHandler;
    private Runnable bgTaskRunnable;
    /**
     * isOpened: the page's view was built once; isLoadSent: its load went out since its view was
     * last built; isLoadDue: it loads again when its view is next built.
     */
    private boolean isOpened, isLoadSent, isLoadDue;

    protected abstract int fragmentLayout();

    /**
     * Finds the views of the inflated layout.
     */
    protected abstract void loadView();

    protected abstract void setClickListeners();

    /**
     * Binds the data to the views.
     */
    protected abstract void dataToView();

    protected void getArgs() {
    }

    protected void setAccessibility() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isLoadSent = false;
        int layout = fragmentLayout();
        // A page without its own layout (layout 0) gets an empty view.
        mView = layout != 0 ? inflater.inflate(layout, container, false) : new View(inflater.getContext());
        if (!isOpened) getArgs();
        loadView();
        setClickListeners();
        setAccessibility();
        dataToView();
        return mView;
    }

    @Override
    public void onDestroyView() {
        stopBackgroundTask(true);
        listView = null;
        listAdapter = null;
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mView == null ? null : (T) mView.findViewById(id);
    }

    public FNActivity getHostActivity() {
        return getActivity() instanceof FNActivity ? (FNActivity) getActivity() : null;
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    // ---- arguments

    public String getArgsString(String key) {
        return getArguments() != null ? getArguments().getString(key) : null;
    }

    public boolean getArgsBoolean(String key) {
        return getArgsBoolean(key, false);
    }

    public boolean getArgsBoolean(String key, boolean defaultValue) {
        return getArguments() != null ? getArguments().getBoolean(key, defaultValue) : defaultValue;
    }

    public int getArgsInt(String key) {
        return getArguments() != null ? getArguments().getInt(key) : 0;
    }

    public long getArgsLong(String key) {
        return getArguments() != null ? getArguments().getLong(key) : 0L;
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(String key) {
        return getArguments() != null ? (T) getArguments().getParcelable(key) : null;
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        return getArguments() != null ? getArguments().getParcelableArrayList(key) : null;
    }

    // ---- checks

    public boolean isEmpty(Object object) {
        return FNObjectUtil.isEmpty(object);
    }

    public boolean isNonEmpty(Object object) {
        return FNObjectUtil.isNonEmpty(object);
    }

    public boolean isEmptyStr(String str) {
        return FNObjectUtil.isEmptyStr(str);
    }

    public boolean isNonEmptyStr(String str) {
        return FNObjectUtil.isNonEmptyStr(str);
    }

    public boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public boolean isEmptyView(TextView view) {
        return isEmptyStr(getTextFromView(view));
    }

    public String getTextFromView(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText().toString().trim();
    }

    public boolean isDoneOnEnter(KeyEvent event, int actionId) {
        return FNUtil.isDoneOnEnter(event, actionId);
    }

    public float getDimension(int dimenRes) {
        return FNUIUtil.getDimension(dimenRes);
    }

    public int getDimensionInt(int dimenRes) {
        return FNUIUtil.getDimensionInt(dimenRes);
    }

    // ---- HTTP

    /**
     * The page-load request that makeServerCommunication sends; null sends nothing.
     */
    public FNHttpRequest getRequest() {
        return null;
    }

    public void makeServerCommunication(boolean showBusy) {
        FNHttpRequest request = getRequest();
        if (request != null) {
            isLoadSent = true;
            startHttpWorker(this, request, showBusy && willProgressBarVisible());
        }
    }

    public void startHttpWorker(IHttpCallback callback, FNHttpRequest request) {
        startHttpWorker(callback, request, true);
    }

    public void startHttpWorker(IHttpCallback callback, FNHttpRequest request, boolean showBusy) {
        FNHttpUtil.doRequest(callback, request, showBusy);
    }

    /** Pages call this first with their load's answer: a running periodic task ticks at once on it. */
    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
        if (bgTaskRunnable != null && isResumed()) {
            bgTaskHandler.removeCallbacks(bgTaskRunnable);
            bgTaskHandler.post(bgTaskRunnable);
        }
    }

    @Override
    public void onHttpFailure(IHTTPReq request, FNHttpResponse response) {
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
    }

    /**
     * Answers to this page's requests are dropped once the page is gone.
     */
    @Override
    public WeakReference<Fragment> currentFragmentRef() {
        return new WeakReference<>(this);
    }

    // ---- list

    /**
     * Id of the ListView in the layout that loadAltaListView fills.
     */
    public int getListViewResId() {
        return com.android.foundation.R.id.list_view;
    }

    public <T> void loadAltaListView(int rowLayout, ArrayList<T> list) {
        loadAltaListView(rowLayout, list, false, false);
    }

    /**
     * Fills the page's ListView with one rowLayout row per item, built by createRow. isSectioned
     * marks lists whose rows carry their own section header; isSearchable lets startSearch filter
     * the rows.
     */
    public <T> void loadAltaListView(int rowLayout, ArrayList<T> list, boolean isSectioned, boolean isSearchable) {
        listView = findViewById(getListViewResId());
        if (listView == null) {
            return;
        }
        listAdapter = new FNListAdapter(getContext(), list != null ? list : new ArrayList<T>(), this, rowLayout);
        listView.setAdapter(listAdapter);
        TextView emptyView = findViewById(com.android.foundation.R.id.no_record);
        if (emptyView != null) {
            String emptyText = emptyPageText();
            if (emptyText != null) {
                emptyView.setText(emptyText);
            }
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Shows new rows in the list built by loadAltaListView, with a new row layout.
     */
    public <T> void setListViewAdapter(int rowLayout, List<T> list) {
        listView = listView != null ? listView : findViewById(getListViewResId());
        if (listView == null) {
            return;
        }
        listAdapter = new FNListAdapter(getContext(), list != null ? list : new ArrayList<T>(), this, rowLayout);
        listView.setAdapter(listAdapter);
    }

    /**
     * Shows new rows in the list built by loadAltaListView.
     */
    public void setListViewItems(List<?> list) {
        if (listAdapter != null) {
            listAdapter.setList(list != null ? list : new ArrayList<>());
            listAdapter.notifyDataSetChanged();
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void notifyListItemDateSetChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void setListViewDivider(int colorRes, int height) {
        if (listView == null) {
            listView = findViewById(getListViewResId());
        }
        if (listView != null) {
            listView.setDivider(new ColorDrawable(colorRes == 0 ? 0 : FNUIUtil.getColor(colorRes)));
            listView.setDividerHeight(height);
        }
    }

    public int getListFirstVisiblePosition() {
        return listView != null ? listView.getFirstVisiblePosition() : 0;
    }

    public void setListItemPosition(int position) {
        if (listView != null) {
            listView.setSelection(position);
        }
    }

    @Override
    public <T> void createRow(View row, T object) {
    }

    @Override
    public void createRow(View row, Object object, int position) {
        if (object instanceof FNUIEntityHeader) {
            createHeader(row, object);
        } else {
            createRow(row, object);
        }
    }

    /**
     * Fills a section header row of the list.
     */
    public void createHeader(View header, Object object) {
    }

    public String emptyPageText() {
        return null;
    }

    // ---- search and header

    public boolean isSearchEnable() {
        return false;
    }

    public boolean isFragmentBasedSearch() {
        return false;
    }

    public boolean showSiteName() {
        return false;
    }

    /**
     * Filters a searchable list by the text; pages with their own search override it.
     */
    public void startSearch(String searchStr, boolean isSubmit) {
        if (listAdapter instanceof Filterable) {
            ((Filterable) listAdapter).getFilter().filter(searchStr);
        }
    }

    public void onClearText() {
        startSearch("", false);
    }

    // ---- navigation

    /**
     * Returning true lets the host go back from this page.
     */
    public boolean onBackPressed() {
        if (willReloadBackScreen) {
            willReloadBackScreen = false;
            return reloadBackScreen();
        }
        return true;
    }

    public void updateFragment(FNFragment fragment, Bundle bundle) {
        if (getHostActivity() != null) {
            getHostActivity().updateFragment(fragment, bundle);
        }
    }

    public void updateFragment(FNFragment fragment, Bundle bundle, boolean addToBackStack) {
        if (getHostActivity() != null) {
            getHostActivity().updateFragment(fragment, bundle, addToBackStack);
        }
    }

    /**
     * Rebuilds this page's view from its arguments and loads its data again (getRequest). Before
     * the page is resumed (e.g. from its onResume, while its fragment manager is still moving it)
     * it is rebuilt in place instead.
     */
    public void reloadPage() {
        if (!getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            rebuildViewInPlace();
        } else {
            FragmentManager manager = getParentFragmentManager();
            isOpened = false;
            manager.beginTransaction().detach(this).commitNow();
            manager.beginTransaction().attach(this).commitNow();
        }
        reloadData();
    }

    /** Sends the page's load, unless the page sent it itself while its view was last built. */
    public void reloadData() {
        if (!isLoadSent) {
            makeServerCommunication(true);
        }
    }

    public boolean reloadBackScreen() {
        return reloadBackScreen(null);
    }

    /**
     * Hands the intent to the target page's onActivityResult, as Android's target fragments do,
     * then goes back (suitablePopBackStack) to the page below, which builds its view and loads its
     * data again. Returns false, since the back step is already done.
     */
    public boolean reloadBackScreen(Intent data) {
        Fragment target = getTargetFragment();
        if (data != null && target != null) {
            target.onActivityResult(getTargetRequestCode(), android.app.Activity.RESULT_OK, data);
        }
        FNActivity host = getHostActivity();
        suitablePopBackStack(getParentFragmentManager());
        if (host != null) {
            // A page's own back step may pop another manager, later: done before the page behind reloads.
            host.getSupportFragmentManager().executePendingTransactions();
        }
        FNFragment back = host != null ? host.getPageFragment() : null;
        if (back != null && back != this) {
            back.reloadData();
        }
        return false;
    }

    /**
     * Activity results forwarded by the host.
     */
    public void updateOnResult(int requestCode, int resultCode, Intent data) {
    }

    public void updateFramentData(Object object) {
    }

    public void permissionGranted(int requestCode) {
    }

    public void permissionDenied(int requestCode) {
    }

    public boolean isTimedOutScreen() {
        return false;
    }

    public void onScreenTimedOut() {
    }

    /** The page shows the newly chosen site: it is built and loaded again. */
    public void changeSite(Long sitePK) {
        reloadPage();
    }

    public void popBackStack() {
        getParentFragmentManager().popBackStack();
    }

    public void moveTaskToBack() {
        if (getActivity() != null) {
            getActivity().moveTaskToBack(true);
        }
    }

    /**
     * Shows the message below the header of the screen.
     */
    public void showErrorIndicator(String message) {
        FNUIUtil.showErrorIndicator(message);
    }

    public void showErrorIndicator(int messageRes, Object... formatArgs) {
        FNUIUtil.showErrorIndicator(getString(messageRes, formatArgs));
    }

    public void hideSoftKeyboard() {
        if (getActivity() == null || mView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }

    // ---- periodic task

    /**
     * Calls doBackgroundTask() on the main thread at once and then every bgTaskIntervalSeconds()
     * while the page is resumed.
     */
    public void initBackgroundTask() {
        stopBackgroundTask(true);
        final long interval = bgTaskIntervalSeconds() * 1000L;
        bgTaskHandler = new Handler(Looper.getMainLooper());
        bgTaskRunnable = new Runnable() {
            @Override
            public void run() {
                doBackgroundTask();
                if (bgTaskRunnable == this) {
                    bgTaskHandler.postDelayed(this, interval);
                }
            }
        };
        bgTaskHandler.post(bgTaskRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bgTaskRunnable != null) {
            bgTaskHandler.removeCallbacks(bgTaskRunnable);
            bgTaskHandler.post(bgTaskRunnable);
        }
    }

    @Override
    public void onPause() {
        stopBackgroundTask(false);
        super.onPause();
    }

    /**
     * Stops the ticks. With clearTask false the task comes back when the page resumes; with true
     * it is dropped until initBackgroundTask() runs again.
     */
    public void stopBackgroundTask(boolean clearTask) {
        if (bgTaskHandler != null && bgTaskRunnable != null) {
            bgTaskHandler.removeCallbacks(bgTaskRunnable);
        }
        if (clearTask) {
            bgTaskRunnable = null;
        }
    }

    protected int bgTaskIntervalSeconds() {
        return 60;
    }

    public void doBackgroundTask() {
    }

    /**
     * The current time.
     */
    public com.android.foundation.FNTimestamp currentTime() {
        return com.android.foundation.util.FNTimeUtil.currentTime();
    }

    // ---- menu pages, sectioned lists, slider

    /**
     * A page opened from a menu (its arguments carry the menu as "picker_menu") or as a
     * notification's landing page (argument "notification") sends its page-load request once its
     * view is first built, unless it sent it itself. Coming back to the page, it shows what it
     * held, unless reloadOnReturn asked for a load. Other pages load their data themselves.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isLoadDue || !isOpened && getArguments() != null && (getArguments().containsKey("picker_menu") || getArguments().containsKey("notification"))) {
            reloadData();
        }
        isOpened = true;
        isLoadDue = false;
    }

    /** A page opened above this one changed what it shows: it loads again when it comes back. */
    public void reloadOnReturn() {
        isLoadDue = true;
    }

    /**
     * As loadAltaListView(int, ArrayList, boolean, boolean); isFastScroll adds the fast-scroll
     * thumb, for long alphabetical lists.
     */
    public <T> void loadAltaListView(int rowLayout, ArrayList<T> list, boolean isSectioned, boolean isSearchable, boolean isFastScroll) {
        loadAltaListView(rowLayout, list, isSectioned, isSearchable);
        setListViewAdapter(rowLayout, list, isSectioned);
        if (listView != null) {
            listView.setFastScrollEnabled(isFastScroll);
        }
    }

    /**
     * As setListViewAdapter(int, List); in a sectioned list the FNUIEntityHeader rows show the
     * row layout's R.id.headerContainer (filled by createHeader) instead of its R.id.rowContainer.
     */
    public <T> void setListViewAdapter(int rowLayout, List<T> list, boolean isSectioned) {
        if (!isSectioned) {
            setListViewAdapter(rowLayout, list);
            return;
        }
        listView = listView != null ? listView : findViewById(getListViewResId());
        if (listView == null) {
            return;
        }
        listAdapter = new FNListAdapter(getContext(), list != null ? list : new ArrayList<T>(), new FNListAdapter.FNListRowCreator() {
            @Override
            public void createRow(View row, Object object, int position) {
                if (object instanceof com.android.foundation.ui.model.FNUIEntityHeader) {
                    View header = row.findViewById(com.android.foundation.R.id.headerContainer);
                    View content = row.findViewById(com.android.foundation.R.id.rowContainer);
                    if (header != null) header.setVisibility(View.VISIBLE);
                    if (content != null) content.setVisibility(View.GONE);
                    createHeader(row, object);
                } else {
                    View header = row.findViewById(com.android.foundation.R.id.headerContainer);
                    View content = row.findViewById(com.android.foundation.R.id.rowContainer);
                    if (header != null) header.setVisibility(View.GONE);
                    if (content != null) content.setVisibility(View.VISIBLE);
                    FNFragment.this.createRow(row, object, position);
                }
            }
        }, rowLayout);
        listView.setAdapter(listAdapter);
    }

    /**
     * Drops the search filter of the list: every row shows again.
     */
    public void resetListViewSearch() {
        if (listAdapter != null) {
            listAdapter.getFilter().filter(null);
        }
    }

    /**
     * Shows a new picture of the logged-in user in the slider.
     */
    public void updateImageOnSlider(String imageUrl) {
        if (application().getLoggedInUser() != null) {
            application().getLoggedInUser().objUrl = imageUrl;
        }
        if (getActivity() instanceof com.android.foundation.ui.activities.FNMainActivity) {
            ((com.android.foundation.ui.activities.FNMainActivity) getActivity()).notifySliderItemChange();
        }
    }

    /**
     * Saves the page's edits; pages with a form override it.
     */
    public void saveChanges() {
    }

    /** Turns the host's pull-to-refresh on or off; pages without one ignore it. */
    public void enableSwaping(boolean enable) {
    }

    private FNDate selectedDate, selectedEndDate;
    private TextView dateHdrView;

    public FNDate currentDate() {
        return FNDateUtil.currentDate();
    }

    /** The period the date navigator moves by. */
    public FNEnum getDateTypeIID() {
        return FNEnum.WEEKLY;
    }

    public boolean isGlobalDateSelection() {
        return true;
    }

    protected boolean isDateRange() {
        return false;
    }

    protected int swipeRefreshLayoutID() {
        return 0;
    }

    public void enablePullToRefresh() {
    }

    /** The first day of the period on screen; the current one until another is chosen. */
    public FNDate getSelectedDate() {
        if (selectedDate == null) {
            selectedDate = FNDateUtil.dateForIID(currentDate(), getDateTypeIID());
        }
        return selectedDate;
    }

    public void setSelectedDate(FNDate date) {
        selectedDate = date;
    }

    /** The chosen or server-given end of the range; null until either is set. */
    public FNDate getSelectedEndDate() {
        return selectedEndDate;
    }

    public void setSelectedEndDate(FNDate date) {
        selectedEndDate = date;
    }

    public void setDateOnHdr() {
        setDateOnHdr(isDateRange() || getDateTypeIID() != FNEnum.DAILY
                ? getSelectedDate().toRowFormat() + " - " + (selectedEndDate != null ? selectedEndDate : periodEnd()).toRowFormat() : getSelectedDate().toRowFormat());
    }

    /** The last day of the page's period (getDateTypeIID) from the selected date. */
    private FNDate periodEnd() {
        FNEnum period = getDateTypeIID();
        return period == FNEnum.MONTHLY ? getSelectedDate().endOfMonth() : getSelectedDate().offSetDay(period == FNEnum.TWO_WEEK ? 13 : 6);
    }

    public void setDateOnHdr(String text) {
        if (dateHdrView != null) {
            dateHdrView.setText(text);
        }
    }

    public void addDateRangeComp(ViewGroup container, String title, boolean isTitleVisible, boolean isNavigable) {
        addDateRangeComp(container, title, isTitleVisible, isNavigable, null, true);
    }

    /**
     * Adds the date navigator to the container: the period on screen, with arrows to the previous
     * and next period when showArrows is set. An arrow hands the new date to onActivityResult as
     * the "date" extra, as a date picker does.
     */
    public void addDateRangeComp(ViewGroup container, String title, boolean isTitleVisible, boolean isNavigable,
                                 FNOnClickListener listener, boolean showArrows) {
        container.removeAllViews();
        View comp = LayoutInflater.from(getContext()).inflate(com.android.foundation.R.layout.fn_date_range_comp, container, false);
        dateHdrView = comp.findViewById(com.android.foundation.R.id.dateView);
        View prev = comp.findViewById(com.android.foundation.R.id.prevDateIcon);
        View next = comp.findViewById(com.android.foundation.R.id.nextDateIcon);
        prev.setVisibility(showArrows ? View.VISIBLE : View.GONE);
        next.setVisibility(showArrows ? View.VISIBLE : View.GONE);
        View.OnClickListener arrow = v -> {
            // From the period's first day: a day, a week, or into the next or previous month.
            FNEnum period = getDateTypeIID();
            int days = period == FNEnum.DAILY ? 1 : period == FNEnum.MONTHLY ? (v == prev ? 1 : 31) : 7;
            FNDate date = FNDateUtil.dateForIID(FNDateUtil.dateForIID(getSelectedDate(), period).offSetDay(v == prev ? -days : days), period);
            // The page may refuse the period (and says why).
            if (!isSelectedDateNavAllowed(isDateRange() ? getSelectedDate().offSetDay(v == prev ? -7 : 7) : date, true)) {
                return;
            }
            Intent data = new Intent().putExtra("date", date);
            if (isDateRange()) { // a range page moves its whole range, handed on as a range picker does
                FNDate end = selectedEndDate != null ? selectedEndDate : getSelectedDate().offSetDay(6);
                data.putExtra("startDate", getSelectedDate().offSetDay(v == prev ? -7 : 7)).putExtra("endDate", end.offSetDay(v == prev ? -7 : 7));
            }
            onActivityResult(DATE_REQUEST_CODE, android.app.Activity.RESULT_OK, data);
        };
        prev.setOnClickListener(arrow);
        next.setOnClickListener(arrow);
        if (listener != null) dateHdrView.setOnClickListener(listener);
        container.addView(comp);
        setDateOnHdr();
    }

    public static final int DATE_REQUEST_CODE = 399;

    /** A chosen date ("date" extra) becomes the selected period, and the page loads it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FNDate date = data == null ? null : data.getParcelableExtra(data.hasExtra("startDate") ? "startDate" : "date");
        // The menu page ("home") that a page opened under it goes back to with a change loads again.
        if (requestCode == TARGET_REQUEST_CODE && getHostActivity() != null
                && getHostActivity().findFragmentByTag(com.android.foundation.util.FNStringUtil.getStringForID(com.android.foundation.R.string.RES_MENU_HOME)) == this) {
            reloadOnReturn();
        }
        if (requestCode == DATE_REQUEST_CODE && date != null) {
            selectedDate = data.hasExtra("startDate") ? date : FNDateUtil.dateForIID(date, getDateTypeIID());
            selectedEndDate = data.getParcelableExtra("endDate");
            setDateOnHdr();
            makeServerCommunication(true);
        }
    }

    /** Adds the date navigator for the selected period. */
    public void addDateRangeComp(ViewGroup container, String title) {
        addDateRangeComp(container, title, false, true);
    }

    /**
     * Pull to refresh of the page's list; the page reloads what it shows and calls onStopRefresh.
     */
    public void onRefresh() {
    }

    public void onStopRefresh() {
    }
    /** The result code a page reports when it is left with back. */
    public int onBackPressed = android.app.Activity.RESULT_CANCELED;

    /** A time picker of the page picked a quarter-hour index, counted from the store's opening. */
    public void onTimeSelected(int selectedIndex, boolean isStartDate) {
    }

    /** Whether the date controls may move to selectedDate. */
    public boolean isSelectedDateNavAllowed(com.android.foundation.FNDate selectedDate, boolean showErrorToast) {
        return true;
    }

    public void showNoPrevNavToast() {
        com.android.foundation.util.FNUIUtil.showToast(com.android.foundation.R.string.fn_no_prev_nav);
    }

    public void showNoFutureNavToast() {
        com.android.foundation.util.FNUIUtil.showToast(com.android.foundation.R.string.fn_no_future_nav);
    }

    /** The selected date itself, not the start of its period. */
    public com.android.foundation.FNDate getActSelectedDate() {
        return selectedDate != null ? selectedDate : currentDate();
    }

    /** An adapter of rowLayout rows built by createRow, for grids and other adapter views. */
    public <T> com.android.foundation.ui.adapter.FNListAdapter setListAdapter(ArrayList<T> list, int rowLayout) {
        return new com.android.foundation.ui.adapter.FNListAdapter(getContext(), list, this, rowLayout);
    }

    /** Pops the page when its work is done (reloadBackScreen), unless it is the first page. */
    protected void suitablePopBackStack(FragmentManager fragmentManager) {
        if (FNActivity.backStackDepth(fragmentManager) > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /** A value the menu hands the page (its menu item's extraParam). */
    public void setExtraParam(Object object) {
    }

    /** How many rows of the page's list can be checked at once (ListView.CHOICE_MODE_*). */
    public void setListViewChoiceMode(int choiceMode) {
        if (listView == null) {
            listView = findViewById(getListViewResId());
        }
        if (listView != null) {
            listView.setChoiceMode(choiceMode);
        }
    }

    /** False keeps the busy indicator away from this page's loads. */
    protected boolean willProgressBarVisible() {
        return true;
    }

    /** Runs the view-building steps again on the current view. */
    private void rebuildViewInPlace() {
        if (mView == null) {
            return;
        }
        isLoadSent = false;
        getArgs();
        loadView();
        setClickListeners();
        setAccessibility();
        dataToView();
    }

    /** A dialog to choose one of items; the listener gets the choice. */
    public void showOptionChooser(java.util.List<?> items, com.android.foundation.ui.component.FNOptionChooser.OnItemSelectionChangeListener listener, String title, int selectedIndex) {
        new com.android.foundation.ui.component.FNOptionChooser(getActivity(), items, selectedIndex, title, listener).show();
    }

    /** The first day of the selected date's period of that type. */
    public FNDate getSelectedDate(FNEnum type) {
        return FNDateUtil.dateForIID(getSelectedDate(), type);
    }
}
