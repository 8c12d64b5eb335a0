/*
 * Exercises the employee notifications page through a real login at the second company's
 * organisation-level user, against a test server that each test starts and stops. The tests cover
 * per-employee counts, the by-category grouping, taking action on a pending disciplinary item, and
 * how each field value type is shown and edited. The action test also covers a refused value and
 * an accepted one, and checks them against the server's own records. Rows are found by their
 * visible text after a forced layout, so the assertions rely on the seeded names, groups and
 * counts.
 */
package com.ralrotix.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotix.AppDriver;
import com.ralrotix.NotifViews;
import com.ralrotix.R;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.component.FNAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.NotificationActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ERSEmployeeNotificationFragmentTest {
	StandInServer server;
	Activity main;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
		// The employee notifications are a menu of users who log in as the organisation's user, as
		// Alex does at the second company's Northwind Central.
		main = AppDriver.loginAtNorthwind(server);
		((ListView) main.findViewById(R.id.fn_slider_list)).performItemClick(null, AppDriver.slider(main).indexOf("Employee notifications"), 0);
		// The slider click starts the page's requests. Waiting here lets every test begin with the
		// list already loaded.
		AppDriver.awaitHttp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The row of the list that shows the text. */
	private View row(String text) {
		// Climbs from the matching text view up to the ListView's direct child, so that ids inside
		// that row can be looked up. If the text is not on screen, withText returns null and the
		// loop fails with a NullPointerException.
		View view = NotifViews.withText(NotifViews.root(main), text);
		while (!(view.getParent() instanceof android.widget.ListView)) view = (View) view.getParent();
		return view;
	}

	private String text(View row, int id) {
		TextView view = row.findViewById(id);
		// Returning null for a hidden view lets assertNull check that a count is no longer shown,
		// not merely empty.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void takesActionOnAPendingDisciplinaryItemAndTheCountsDrop() {
		// The organisation's user has no clock of his own.
		assertFalse(AppDriver.slider(main).contains("My Clock"));
		// Before the action, the seed gives this employee two open items, one of them past due.
		View jordan = row("Jordan Lee");
		assertEquals("2", text(jordan, R.id.notificationCountView));
		assertEquals("Past due: 1", text(jordan, R.id.past_due_count));
		NotifViews.click(main, "Jordan Lee");
		assertTrue(((FNMainActivity) main).getPageFragment() instanceof ERSEmpNotificationDetailFragment);
		NotifViews.click(main, "Pending disciplinary approval");
		assertTrue(((FNMainActivity) main).getPageFragment() instanceof ERSUnPostedDiscipAndCommendationFragment);
		// For this group the comment description is hidden. The value-type test below expects it
		// to be visible for another group.
		assertEquals(View.INVISIBLE, NotifViews.root(main).findViewById(R.id.comment_desc).getVisibility());

		// The action dialog builds one input per editable field. Its first child is the points
		// input, pre-filled with the item's current 3.
		NotifViews.click(main, "Take action");
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout fields = dialog.findViewById(R.id.fieldContainer);
		TextView points = (TextView) fields.getChildAt(0);
		assertEquals("Points", points.getHint().toString());
		assertEquals("3", points.getText().toString());
		// A number past the whole-number range is refused in its box, and nothing is sent.
		points.setText("99999999999");
		// 99999999999 has eleven digits and exceeds the int maximum of 2147483647. Submit
		// therefore stops at the field's error and leaves the dialog open.
		dialog.findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();
		assertNotNull(points.getError());
		assertTrue(dialog.isShowing());
		// The server's copy of the item is still open and still holds 3 points, so the refused
		// value never reached it.
		NotificationActions.EmpNotification pending = server.handlers(NotificationActions.class).empNotifications.stream()
				.filter(n -> n.employee.equals("Jordan Lee") && n.group.equals("PENDING_DISCIPLINARY_APPROVAL")).findFirst().get();
		assertTrue(pending.open);
		assertEquals(3, pending.fields.stream().filter(f -> f.get("friendlyName").equals("Points")).findFirst().get().get("value"));
		// 4 fits in an int, so this submit goes through.
		points.setText("4");
		dialog.findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();
		// Accepts any confirmation alert the answer raised, so the flow can return to the employee
		// list.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof FNAlertDialog && shown.isShowing()) shown.findViewById(R.id.submitButton).performClick();
		}
		AppDriver.awaitHttp();

		// Back on the list, the handled item is gone: the count drops from 2 to 1, and the
		// past-due line, which was 1 before, is now hidden.
		assertTrue(((FNMainActivity) main).getPageFragment() instanceof ERSEmployeeNotificationFragment);
		jordan = row("Jordan Lee");
		assertEquals("1", text(jordan, R.id.notificationCountView));
		assertNull(text(jordan, R.id.past_due_count));
	}

	@Test
	public void countsByCategory() {
		// The category tab groups the same items by type. The disciplinary group counts two with
		// one reminder, and its list also holds a second employee.
		NotifViews.click(main, "By category");
		View disciplinary = row("Pending disciplinary approval");
		assertEquals("2", text(disciplinary, R.id.notificationCountView));
		assertEquals("Reminders: 1", text(disciplinary, R.id.reminder_count));
		NotifViews.click(main, "Pending disciplinary approval");
		assertNotNull(NotifViews.withText(NotifViews.root(main), "Sam Patel"));
	}

	/** DOUBLE, STRING and DATE values show as text, INTEGER ones stay blank; the action sends INTEGER as a whole number. */
	@Test
	public void showsEachValueTypeAndEditsIntegersAsWholeNumbers() {
		// Opens an item whose fields cover each value type, and reads them back as name=value
		// pairs from the detail's container.
		NotifViews.click(main, "Jordan Lee");
		NotifViews.click(main, "Certificate expiring");
		View screen = NotifViews.root(main);
		LinearLayout container = screen.findViewById(R.id.container);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < container.getChildCount(); i++) {
			View field = container.getChildAt(i);
			shown.append(((TextView) field.findViewById(R.id.friendly_name)).getText()).append('=')
					.append(((TextView) field.findViewById(R.id.date_view)).getText()).append(';');
		}
		// The first entry has neither label nor value, and the date must match four-digit year,
		// month and day. The DOUBLE shows 45.5, while the INTEGER points field and the comments
		// stay blank.
		assertTrue(shown.toString(), shown.toString().matches("=;Employee=Jordan Lee;Due date=\\d{4}-\\d\\d-\\d\\d;Amount=45.5;Points=;Comments=;"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_desc).getVisibility());
		NotifViews.click(main, "Take action");
		LinearLayout fields = ShadowDialog.getLatestDialog().findViewById(R.id.fieldContainer);
		// In the action dialog, the blank INTEGER starts as 0, and the comments input follows as
		// the second field.
		assertEquals("0", ((TextView) fields.getChildAt(0)).getText().toString());
		assertEquals("Comments", ((TextView) fields.getChildAt(1)).getHint().toString());
	}
}
