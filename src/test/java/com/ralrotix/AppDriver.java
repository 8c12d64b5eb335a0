package com.ralrotix;

import android.Manifest;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.executor.FNExecutorProvider;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.component.FNSearchBar;
import com.ralrotix.foundation.ui.activity.ERSCompanyActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountActions;
import standin.StandInServer;
import standin.StandInState;

/**
 * Drives the app as a user would under Robolectric: starts the manifest's launcher and follows
 * the activities each screen starts.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Starts the launcher activity and follows the activities it starts; returns the last one.
	 */
	public static Activity launch() {
		forgetEarlierRequests();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(start(launcher));
	}

	// The counts of requests and file tasks under way outlive a test (the classes stay loaded), and
	// an answer that came after an earlier test ended never reaches a screen: start from none, once
	// the workers have handed on what earlier tests sent (else it would count down after the reset).
	private static void forgetEarlierRequests() {
		try {
			Object[][] counts = {{FNHttpUtil.class, null, "WORKERS"}, {FNExecutorProvider.class, FNExecutorProvider.instance(), "worker"}};
			for (Object[] count : counts) {
				ExecutorService workers = (ExecutorService) field(count, (String) count[2]);
				// A fixed pool's threads, or the single worker's one.
				int threads = workers instanceof ThreadPoolExecutor ? ((ThreadPoolExecutor) workers).getCorePoolSize() : 1;
				CyclicBarrier allFree = new CyclicBarrier(threads + 1);
				for (int i = 0; i < threads; i++) workers.execute(() -> {
					try {
						allFree.await();
					} catch (Exception e) {
						// the harness stopped waiting
					}
				});
				allFree.await(30, TimeUnit.SECONDS);
			}
			idle();
			for (Object[] count : counts) ((AtomicInteger) field(count, "pending")).set(0);
		} catch (ReflectiveOperationException | InterruptedException | BrokenBarrierException
				| TimeoutException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object field(Object[] count, String name) throws ReflectiveOperationException {
		Field field = ((Class<?>) count[0]).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(count[1]);
	}

	/**
	 * The activity that the screens started last, created and resumed, or the given one when none
	 * was started.
	 */
	public static Activity follow(Activity current) {
		awaitHttp();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			current = start(next);
			awaitHttp();
		}
		return current;
	}

	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Points the app at the stand-in server, as the developer URL picker does: a saved app
	 * configuration whose envUrl is the server's loopback address (a demo one, as the server's are).
	 */
	public static void pointAt(StandInServer server) {
		AppConfigObj config = new AppConfigObj();
		config.envName = "stand-in";
		config.setEnvUrl(server.baseUrl());
		config.imgServerURL = server.baseUrl();
		config.feedbackURL = server.baseUrl();
		config.isDemo = true;
		FNApplicationHelper.application().saveAppConfig(config);
		// The clock, the first page after login, asks for the location: a device that has granted it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Logs in through the real screens as the stand-in's seeded user (mobile number, code, first
	 * company, its password) and returns the main screen.
	 */
	public static Activity login(StandInServer server) {
		pointAt(server);
		return login(launch());
	}

	/** The same login from the login screen given. */
	public static Activity login(Activity screen) {
		return login(screen, StandInState.MOBILE, StandInState.OTP, StandInState.PASSWORD_1);
	}

	/** Jordan's company password, which the seed leaves to be created. */
	public static final String JORDAN_PASSWORD = "Jordan#2024";

	/**
	 * Logs in through the real screens as the seed's second login, Jordan (his company password set
	 * first), and returns his organisation screen.
	 */
	public static Activity loginAsJordan(StandInServer server) {
		pointAt(server);
		return loginAsJordan(server, launch());
	}

	/** The same login from the login screen given. */
	public static Activity loginAsJordan(StandInServer server, Activity screen) {
		server.state().login(AccountActions.EMAIL_2).companyPasswords.replaceAll((pk, old) -> JORDAN_PASSWORD);
		return login(screen, AccountActions.MOBILE_2, AccountActions.OTP_2, JORDAN_PASSWORD);
	}

	/** Picks the organisation on the organisation screen; returns the screen that follows. */
	public static Activity pick(Activity customers, String org) {
		ListView list = customers.findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (describe(list.getChildAt(i)).contains(org)) list.getChildAt(i).performClick();
		}
		return follow(customers);
	}

	/** On the secondary authentication screen: logs in as the user at that place in the list, with its password. */
	public static Activity secondUser(Activity screen, int user, String password) {
		((RadioButton) ((RadioGroup) screen.findViewById(R.id.secondAuthUserGroup)).getChildAt(user)).setChecked(true);
		((TextView) screen.findViewById(R.id.secondAuthPassword)).setText(password);
		screen.findViewById(R.id.secondAuthProceed).performClick();
		return follow(screen);
	}

	/** Changes company through the menu: the company at that place in the list, with its password; returns the screen that follows. */
	public static Activity changeCompany(Activity main, int company, String password) {
		((FNMainActivity) main).navigateToMenu("MENU_CHANGE_COMPANY", false);
		Activity screen = follow(main);
		((ListView) screen.findViewById(R.id.list_view)).getChildAt(company).performClick();
		screen = follow(screen);
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText(password);
		screen.findViewById(R.id.changePwdButton).performClick();
		return follow(screen);
	}

	/**
	 * Logs in as the seeded user and changes company to Northwind Retail, where he is Northwind
	 * Central's user login; returns the screen that follows, the invitation page its login opens on.
	 */
	public static Activity toNorthwind(StandInServer server) {
		return changeCompany(login(server), 1, StandInState.PASSWORD_2);
	}

	/** The same login past its invitation page, skipped; returns the main screen. */
	public static Activity loginAtNorthwind(StandInServer server) {
		Activity promotion = toNorthwind(server);
		promotion.findViewById(R.id.skip_view).performClick();
		return follow(promotion);
	}

	/** The titles of the main screen's slider rows. */
	public static List<String> slider(Activity main) {
		ListView menu = main.findViewById(R.id.fn_slider_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.getCount(); i++) titles.add((String) menu.getAdapter().getItem(i));
		return titles;
	}

	/** Logs out through the menu, confirming; returns the login screen. */
	public static Activity logout(Activity main) {
		((FNMainActivity) main).navigateToMenu("MENU_LOGOUT", false);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		return follow(main);
	}

	/** From the login screen: the mobile number, its code and the first company; returns the company password screen. */
	public static Activity toPasswordScreen(Activity screen, String mobile, String otp) {
		((TextView) screen.findViewById(R.id.userEditText)).setText(mobile);
		screen.findViewById(R.id.loginButton).performClick();
		screen = follow(screen);
		((TextView) screen.findViewById(R.id.inputCode)).setText(otp);
		screen.findViewById(R.id.verify_user).performClick();
		screen = follow(screen);
		if (screen instanceof ERSCompanyActivity) {
			((ListView) screen.findViewById(R.id.list_view)).getChildAt(0).performClick();
			screen = follow(screen);
		}
		return screen;
	}

	private static Activity login(Activity screen, String mobile, String otp, String password) {
		screen = toPasswordScreen(screen, mobile, otp);
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText(password);
		screen.findViewById(R.id.changePwdButton).performClick();
		return follow(screen);
	}

	/**
	 * Lets the requests under way finish and their answers reach the screens.
	 */
	public static void awaitHttp() {
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
			if (settled()) {
				idle();
				if (settled()) return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("requests still under way");
	}

	/**
	 * Types the text into the header's search, which the page in front must offer by its icon.
	 */
	public static void search(Activity main, String text) {
		View header = main.findViewById(R.id.headerFragment);
		View icon = header.findViewById(R.id.searchButton);
		if (icon.getVisibility() != View.VISIBLE) throw new AssertionError("the page offers no search");
		icon.performClick();
		((FNSearchBar) header.findViewById(R.id.altaSearchBar)).getSearchField().setText(text);
	}

	/**
	 * Clears the header's search with the bar's (x), or closes the bar with Cancel.
	 */
	public static void clearSearch(Activity main, boolean cancel) {
		View header = main.findViewById(R.id.headerFragment);
		ViewGroup bar = header.findViewById(R.id.altaSearchBar);
		(cancel ? header.findViewById(R.id.cancelButton) : bar.getChildAt(1)).performClick();
	}

	/**
	 * Waits (two seconds at most) for the list to show count rows, as a list's filter answers from its own thread.
	 */
	public static void awaitRows(ListView list, int count) {
		for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
	}

	// No request under way and no file task (picked files being read) still to hand its result on.
	private static boolean settled() {
		return FNHttpUtil.pendingRequests() == 0 && FNExecutorProvider.instance().pendingTasks() == 0;
	}

	/**
	 * The visible texts and controls of a view tree, one per line, indented by depth.
	 */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, 0, out);
		return out.toString();
	}

	private static void describe(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		String id = view.getId() != View.NO_ID && view.getId() > 0 ? safeName(view) : "";
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		String hint = view instanceof TextView && ((TextView) view).getHint() != null ? ((TextView) view).getHint().toString() : "";
		if (!text.isEmpty() || !hint.isEmpty() || view.isClickable()) {
			out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
			if (!id.isEmpty()) out.append(" #").append(id);
			if (!text.isEmpty()) out.append(" \"").append(text).append('"');
			if (!hint.isEmpty()) out.append(" hint=\"").append(hint).append('"');
			if (!view.isEnabled()) out.append(" (disabled)");
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
		}
	}

	private static String safeName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
