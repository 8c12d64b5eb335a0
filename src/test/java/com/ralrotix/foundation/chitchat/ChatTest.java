/*
 * Drives the chat module end to end through real screens, against a test server whose chat
 * handlers hold the seeded chats, messages, blocks and inbox. Each test acts in the UI and then
 * asserts on the server's records or on the lists' bound rows. Set-up starts the server and clears
 * FileProvider's static roots; tear-down restores the real clock, stops the server and clears the
 * roots again. Each helper click waits for requests to settle before the next step, so test steps
 * run in order.
 */
package com.ralrotix.foundation.chitchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.EONotification;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.util.FNFileUtil;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.ui.activity.ERSMainActivity;
import com.ralrotix.foundation.chitchat.entity.EOChatMsg;
import com.ralrotix.foundation.chitchat.ui.fragment.BroadcastGroupsFragment;
import com.ralrotix.foundation.chitchat.ui.fragment.ChitChatInboxFragment;
import com.ralrotix.foundation.chitchat.ui.fragment.ChitChatMsgFragment;
import com.ralrotix.foundation.chitchat.ui.fragment.ChitChatProfaneInfoFragment;
import com.ralrotix.foundation.chitchat.ui.fragment.ChitChatProfileDetailFragment;
import com.ralrotix.foundation.chitchat.ui.fragment.ForwardFragment;
import com.ralrotix.foundation.chitchat.ui.fragment.InviteFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;

import org.joda.time.DateTimeUtils;

import standin.AccountActions;
import standin.ChatActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	StandInServer server;
	/**
	 * The server's chat handlers, seeded with the users, chats and messages the tests refer to.
	 */
	ChatActions chat;
	/**
	 * The current screen. Tests replace it when they log in again or build a fresh main activity.
	 */
	Activity main;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		chat = server.handlers(ChatActions.class);
		// Cleared before each test as well as after it, so that no root cached by an earlier test
		// class points at that test's folders.
		forgetFileProviderRoots();
	}

	@After
	public void tearDown() throws Exception {
		// The fixed Joda clock is global to the process. Restoring it keeps later tests on real
		// time.
		DateTimeUtils.setCurrentMillisSystem();
		server.stop();
		forgetFileProviderRoots();
	}

	/** FileProvider keeps the folders it shares in a static cache, which outlives each test's own folders. */
	private static void forgetFileProviderRoots() throws Exception {
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * Most tests start here. Some change server state first, so that the first load after login
	 * already sees the change.
	 */
	private void openChatHome() {
		main = AppDriver.login(server);
		((FNMainActivity) main).navigateToMenu("MENU_MESSAGE", false);
		AppDriver.awaitHttp();
	}

	private FNFragment page() {
		return ((FNActivity) main).getPageFragment();
	}

	private ListView list(int id) {
		return main.findViewById(id);
	}

	/** A bound row of the list that shows the text. */
	private static View row(ListView list, String text) {
		// Binds every adapter position into a fresh view instead of reading on-screen children, so
		// rows outside the visible window are found too. Binding can itself trigger work such as
		// paging. The quotes around the text make it match a whole view text: "Message 1" does not
		// match "Message 10".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppDriver.describe(row).contains("\"" + text + "\"")) return row;
		}
		throw new AssertionError(text + " is not in the list");
	}

	/**
	 * Turns row's failure into a plain false.
	 */
	private static boolean shows(ListView list, String text) {
		try {
			row(list, text);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	private void click(View view) {
		view.performClick();
		AppDriver.awaitHttp();
	}

	/**
	 * Opens a chat by clicking its row in the chats list and waiting for the messages to load.
	 */
	private void openChat(String name) {
		click(row(list(R.id.usernameList), name));
	}

	/** Closes the message dialog the last answer opened (a busy indicator may have come after it). */
	private void dismissMessage() {
		// Walks the shown dialogs from newest to oldest and takes the first one still showing that
		// has a submit button, which skips a busy indicator opened later.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.submitButton) != null) {
				click(shown.get(i).findViewById(R.id.submitButton));
				return;
			}
		throw new AssertionError("no message shown");
	}

	private void longPressAndPick(String message, String action) {
		// The long press opens an action menu dialog, and child picks the action by its label
		// among the menu's direct children.
		row(list(R.id.comment_list), message).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		click(child(menu.findViewById(R.id.actionContainer), action));
	}

	private static View child(View container, String text) {
		// Matches only the container's direct children, each against its whole described text.
		android.view.ViewGroup group = (android.view.ViewGroup) container;
		for (int i = 0; i < group.getChildCount(); i++)
			if (AppDriver.describe(group.getChildAt(i)).contains("\"" + text + "\"")) return group.getChildAt(i);
		throw new AssertionError(text + " is not offered");
	}

	/**
	 * Types into the message box and clicks send, then waits for the answer.
	 */
	private void send(String text) {
		((TextView) main.findViewById(R.id.et_comment)).setText(text);
		click(main.findViewById(R.id.add_comment));
	}

	private ChatActions.Msg last(ChatActions.Chat c) {
		// The server's newest message in that chat. An empty chat makes get throw.
		return c.msgs.get(c.msgs.size() - 1);
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) {
		// Polls for up to ten seconds, letting requests and the main looper run between checks. It
		// is needed where work finishes on other threads, such as the file upload and download
		// below.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			AppDriver.awaitHttp();
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
		}
	}

	@Test
	public void seesMyChatsAndReloadsOnBroadcastAndOpensNotifiedChat() {
		// Past midnight on the device (New York), not yet at the store, in Chicago here: a message of
		// ten minutes ago is of the store's today, and its row shows its time.
		ZoneId newYork = ZoneId.of("America/New_York");
		// The device's next midnight plus 20 minutes in New York is 23:20 of the previous day in
		// Chicago. A message 600000 ms (ten minutes) earlier is therefore 00:10 on the device but
		// still on the store's current day, so its row shows the time 12:10 AM instead of a date.
		long at = LocalDate.now(newYork).plusDays(1).atTime(0, 20).atZone(newYork).toInstant().toEpochMilli();
		// Sets the home site of the first seeded employee to the Chicago zone, by which the
		// store's day is judged.
		server.state().sites.get(server.state().employees.values().iterator().next().homeSitePk).timezone = "America/Chicago";
		// Fixes the Joda clock at the chosen instant; tearDown puts the real clock back.
		DateTimeUtils.setCurrentMillisFixed(at);
		chat.add(chat.team, chat.priya.pk, "Still open?", at - 600_000L);
		openChatHome();
		ListView chats = list(R.id.usernameList);
		assertTrue(AppDriver.describe(row(chats, "Downtown Team")).contains("\"12:10 AM\""));
		// The row checks cover the team's latest time, three unread messages on one chat, and an
		// Invite button for the unregistered co-worker.
		assertTrue(AppDriver.describe(row(chats, "Jordan Lee")).contains("\"3\""));
		assertTrue(AppDriver.describe(row(chats, "Sam Carter")).contains("\"Invite\""));
		assertTrue(shows(chats, "Downtown Team") && shows(chats, "Priya Shah"));
		// The inbox tab shows one unread message, and the settings button is visible.
		assertEquals("1", ((TextView) main.findViewById(R.id.inboxMsgCount)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fabSettingsContainer).getVisibility());
		// The slider's chat item shows the unread messages that the login counted.
		View chatItem = row(list(R.id.fn_slider_list), main.getString(R.string.MENU_MESSAGE));
		// The badge must equal the server's unread count for the logged-in user.
		assertEquals(String.valueOf(chat.unread(chat.me.pk)), ((TextView) chatItem.findViewById(R.id.fn_slider_row_badge)).getText().toString());

		// A message added only on the server stays unseen until the broadcast below makes the list
		// reload.
		chat.add(chat.team, chat.priya.pk, "Truck arrives at 7", System.currentTimeMillis());
		EONotification notification = new EONotification("New message", selectedSitePk(), 0, System.currentTimeMillis());
		// Sends the broadcast action and extra key the main screen listens for; the notification
		// carries the selected site.
		main.sendBroadcast(new Intent("FNNotification.Broadcast").putExtra("eoNotification", notification));
		AppDriver.awaitHttp();
		assertTrue(shows(list(R.id.usernameList), "Truck arrives at 7"));

		// A chat message's notification (no page ID) handed to the main screen opens its chat.
		notification.chatPk = chat.team.pk;
		// With the chat key set, the notification is a chat notification. A fresh main activity
		// started with it as an extra lands straight on that chat's messages.
		main = Robolectric.buildActivity(ERSMainActivity.class, new Intent(main, ERSMainActivity.class).putExtra("eoNotification", notification)).setup().get();
		AppDriver.awaitHttp();
		assertTrue(page() instanceof ChitChatMsgFragment);
		assertTrue(shows(list(R.id.comment_list), "Truck arrives at 7"));
	}

	@Test
	public void readsPagesAndSendsMessages() {
		openChatHome();
		openChat("Jordan Lee");
		ListView msgs = list(R.id.comment_list);
		// The chat opens on its newest page with day separators, and the server records all 30
		// messages as read by the user.
		assertTrue(shows(msgs, "Message 30") && shows(msgs, "Today") && shows(msgs, "Yesterday"));
		assertEquals(30, chat.jordanChat.read.get(chat.me.pk).intValue());
		// Binding the oldest row (Message 11) pages in the 10 before it.
		assertFalse(page().toString(), adapterTexts(msgs).contains("Message 10"));
		msgs.getAdapter().getView(1, null, msgs);
		AppDriver.awaitHttp();
		// The comma that adapterTexts appends makes "Message 1," match that message alone, so the
		// assertion is not satisfied by Message 10 to 19.
		assertTrue(adapterTexts(msgs).contains("Message 1,") && adapterTexts(msgs).contains("Message 10"));

		((TextView) main.findViewById(R.id.et_comment)).setText("On my way");
		// Clicked without waiting, so the pending row can be caught with its progress bar before
		// the answer arrives.
		main.findViewById(R.id.add_comment).performClick();
		EOChatMsg pending = lastMsg(msgs);
		assertTrue(pending.msgText.equals("On my way") && pending.isShowProgressBar());
		AppDriver.awaitHttp();
		EOChatMsg sent = lastMsg(list(R.id.comment_list));
		// Once the answer arrives, the row holds the server key and shows neither the progress bar
		// nor the retry icon.
		assertTrue(sent.primaryKey != null && !sent.isShowProgressBar() && !sent.isRetryRequired());
		assertEquals("On my way", last(chat.jordanChat).text);

		int count = chat.jordanChat.msgs.size();
		// Blank text is not sent: the server's message count stays the same and the send button
		// stays enabled.
		send("   ");
		assertEquals(count, chat.jordanChat.msgs.size());
		assertTrue(main.findViewById(R.id.add_comment).isEnabled());

		// Jordan, logged in at Harbor Foods East, reads it in his chat with Alex and answers.
		main = AppDriver.pick(AppDriver.loginAsJordan(server, AppDriver.logout(main)), "Harbor Foods East");
		((FNMainActivity) main).navigateToMenu("MENU_MESSAGE", false);
		AppDriver.awaitHttp();
		// The second user's side of the same chat shows the first user's message, and the answer
		// is recorded with the second user's key as sender.
		openChat("Alex Morgan");
		assertTrue(shows(list(R.id.comment_list), "On my way"));
		send("See you there");
		assertEquals("See you there", last(chat.jordanChat).text);
		assertEquals(Long.valueOf(chat.jordan.pk), last(chat.jordanChat).sender);

		// Sam at Harbor Foods West finds on his first Chat West's other user, who has not opened it there.
		server.state().login(AccountActions.EMAIL_2).emailVerified = true;
		main = AppDriver.logout(main);
		main.findViewById(R.id.loginButton).performClick(); // the device stays signed in: no code asked
		main = AppDriver.follow(main);
		((TextView) main.findViewById(R.id.newpasswordEditText)).setText(AppDriver.JORDAN_PASSWORD);
		main.findViewById(R.id.changePwdButton).performClick();
		// The second organisation asks for a secondary login: the user at place 1 with that user's
		// password. The chat list there must include the other member.
		main = AppDriver.secondUser(AppDriver.pick(AppDriver.follow(main), AccountActions.ORG_WEST), 1, AccountActions.USER_PASSWORD_SAM);
		((FNMainActivity) main).navigateToMenu("MENU_MESSAGE", false);
		AppDriver.awaitHttp();
		assertTrue(shows(list(R.id.usernameList), "Jordan Lee"));
	}

	@Test
	public void startsANewChatAndAFailedSendOffersRetry() {
		openChatHome();
		// The Chats tab offers the header's search: part of her name keeps Priya's row.
		AppDriver.search(main, "pri");
		// Filtering answers from the filter's own thread, so the test waits until exactly one row
		// remains.
		AppDriver.awaitRows(list(R.id.usernameList), 1);
		openChat("Priya Shah");
		send("Can you cover Sunday?");
		// The first message to a new contact creates a one-to-one chat on the server, found as the
		// non-group chat that holds that member.
		ChatActions.Chat created = chat.chats.values().stream()
				.filter(c -> !c.group && c.members.contains(chat.priya.pk)).findFirst().get();
		assertEquals("Can you cover Sunday?", last(created).text);

		// A block added on the server makes the next send fail. The app shows a message, and the
		// row stays with its retry icon while the server still holds only the first message.
		created.blockedBy.add(chat.priya.pk);
		send("Please answer");
		dismissMessage();
		EOChatMsg failed = lastMsg(list(R.id.comment_list));
		assertTrue(failed.isRetryRequired());
		assertEquals(View.VISIBLE, row(list(R.id.comment_list), "Please answer").findViewById(R.id.iconRetry).getVisibility());
		assertEquals(1, created.msgs.size());
	}

	@Test
	public void attachesAndDownloadsAFile() throws Exception {
		openChatHome();
		openChat("Jordan Lee");
		// A real file in the cache folder is handed back as the picker's result. The chooser must
		// wrap an intent that asks for content.
		File file = new File(main.getCacheDir(), "roster.pdf");
		byte[] bytes = "week 51 roster".getBytes();
		Files.write(file.toPath(), bytes);
		click(main.findViewById(R.id.icon_attachment));
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The picked file is read and uploaded off the main thread, so the test polls until the
		// server's last message carries it, then compares its name and bytes.
		waitFor(() -> last(chat.jordanChat).attachment != null);
		assertEquals("roster.pdf", last(chat.jordanChat).attachment.fileName);
		assertArrayEquals(bytes, last(chat.jordanChat).attachment.bytes);

		// Tapping the file icon downloads the file and opens a viewer. The saved copy in the media
		// folder must match the original byte for byte.
		click(row(list(R.id.comment_list), "roster.pdf").findViewById(R.id.image_type));
		Intent[] opened = new Intent[1];
		// Other started activities are skipped until one with ACTION_VIEW appears. The one-element
		// array lets the lambda hand that intent out.
		waitFor(() -> {
			Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
			if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) opened[0] = started;
			return opened[0] != null;
		});
		assertArrayEquals(bytes, Files.readAllBytes(new File(FNFileUtil.mediaDir(), "roster.pdf").toPath()));
	}

	@Test
	public void copiesRepliesAndForwardsAMessage() {
		openChatHome();
		openChat("Jordan Lee");
		longPressAndPick("Message 29", "Copy");
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy action puts the message text on the clipboard as its first item.
		assertEquals("Message 29", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		longPressAndPick("Message 29", "Reply");
		send("Noted");
		// Index 28 is the 29th message, the one the reply must reference.
		ChatActions.Msg original = chat.jordanChat.msgs.get(28);
		assertEquals(Long.valueOf(original.pk), last(chat.jordanChat).replyOf);
		// Back leaves the reply: the next message goes out as a plain one.
		longPressAndPick("Message 29", "Reply");
		main.onBackPressed();
		AppDriver.awaitHttp();
		send("Thanks");
		assertEquals("Thanks", last(chat.jordanChat).text);
		assertNull(last(chat.jordanChat).replyOf);

		// Forwarding opens a picker of chats. After the target is submitted and the confirmation
		// closed, the page becomes the loader.
		longPressAndPick("Message 29", "Forward");
		assertTrue(page() instanceof ForwardFragment);
		click(row(list(R.id.usernameList), "Downtown Team"));
		click(main.findViewById(R.id.submitButton));
		dismissMessage();
		ChatActions.Msg forwarded = last(chat.team);
		// The forwarded copy keeps the text, carries the forwarded flag, and names the original
		// sender.
		assertTrue(forwarded.forwarded && "Message 29".equals(forwarded.text) && "Jordan Lee".equals(forwarded.initiatedBy));
		assertTrue(page() instanceof FNFragmentLoader);
	}

	@Test
	public void marksProfaneWordsAndShowsTheirInfo() {
		// Seeded before login, so the team chat shows the message when it opens.
		chat.add(chat.team, chat.jordan.pk, "This darn printer", System.currentTimeMillis());
		openChatHome();
		openChat("Downtown Team");
		longPressAndPick("This darn printer", "Mark Profane");
		// The mark dialog lists the message's words. Picking one and submitting adds it to the
		// server's profane list, after which the chat shows the word masked.
		click(row(list(R.id.usernameList), "darn"));
		click(main.findViewById(R.id.submitButton));
		assertTrue(chat.profaneWords.contains("darn"));
		dismissMessage();
		assertTrue(page() instanceof ChitChatMsgFragment);
		assertTrue(shows(list(R.id.comment_list), "This **** printer"));

		longPressAndPick("This **** printer", "Info");
		// The Info page shows the raw text and the masked text side by side.
		assertTrue(page() instanceof ChitChatProfaneInfoFragment);
		assertEquals("This darn printer", ((TextView) main.findViewById(R.id.rawMessage)).getText().toString());
		assertEquals("This **** printer", ((TextView) main.findViewById(R.id.shownMessage)).getText().toString());
	}

	@Test
	public void blocksAChatFromItsProfileAndDeletesItsMessages() {
		server.state().employees.values().forEach(e -> e.crew = true);
		openChatHome();
		openChat("Jordan Lee");
		click(main.findViewById(R.id.titleContainer));
		assertTrue(page() instanceof ChitChatProfileDetailFragment);
		assertTrue(shows(list(R.id.usernameList), "Jordan Lee") && shows(list(R.id.usernameList), "Alex Morgan"));
		TextView block = main.findViewById(R.id.blockButton);
		assertEquals("Block", block.getText().toString());
		// Blocking updates the server's block set for the chat, shows a toast, and flips the
		// button label to Unblock.
		click(block);
		assertTrue(chat.jordanChat.blockedBy.contains(chat.me.pk));
		assertEquals("You blocked Jordan Lee.", ShadowToast.getTextOfLatestToast());
		assertEquals("Unblock", block.getText().toString());

		main.onBackPressed();
		AppDriver.awaitHttp();
		// Back in the blocked chat, the input is disabled and the send button is gone.
		assertFalse(main.findViewById(R.id.et_comment).isEnabled());
		assertEquals(View.GONE, main.findViewById(R.id.add_comment).getVisibility());

		click(main.findViewById(R.id.titleContainer));
		// Deleting the chat needs a confirmation, after which the server holds none of its
		// messages.
		click(main.findViewById(R.id.deleteChatButton));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.submitButton));
		assertTrue(chat.jordanChat.msgs.isEmpty());
	}

	@Test
	public void unblocksABlockedUser() {
		// Blocked before login, so the Blocked users tab lists the chat.
		chat.jordanChat.blockedBy.add(chat.me.pk);
		openChatHome();
		click(child(main.findViewById(R.id.fn_tab_row), "Blocked users"));
		AppDriver.awaitHttp();
		ListView blocked = list(R.id.list_view);
		click(row(blocked, "Jordan Lee").findViewById(R.id.unblock_button));
		assertTrue(chat.jordanChat.blockedBy.isEmpty());
		// Unblocking empties the server's block set, and the reloaded list has no rows.
		assertEquals(0, list(R.id.list_view).getAdapter().getCount());
	}

	@Test
	public void invitesAnUnregisteredCoworker() {
		// Every customer gets the app-store link setting, which the invite page shares.
		server.state().customers.values().forEach(c -> c.settings.put("restURLForAppStore", "https://apps.example.com/workforce"));
		openChatHome();
		click(row(list(R.id.usernameList), "Sam Carter").findViewById(R.id.invite));
		// The invite marks the co-worker invited on the server. After its message is closed, the
		// invite page shows a QR image.
		assertTrue(chat.sam.invited);
		dismissMessage();
		assertTrue(page() instanceof InviteFragment);
		assertNotNull(((android.widget.ImageView) main.findViewById(R.id.qr_image_view)).getDrawable());
		click(main.findViewById(R.id.share_url));
		Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share chooser wraps a send intent whose text is the configured link.
		assertEquals("https://apps.example.com/workforce", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void readsTheInboxAndBroadcastsToAGroup() {
		openChatHome();
		click(main.findViewById(R.id.myInbox));
		assertTrue(page() instanceof ChitChatInboxFragment);
		// The inbox page lists the seeded inbox message.
		assertTrue(shows(list(R.id.list_view), "Inventory count moves to Friday"));

		main.onBackPressed();
		AppDriver.awaitHttp();
		click(main.findViewById(R.id.broadcastFabIcon));
		assertTrue(page() instanceof BroadcastGroupsFragment);
		click(row(list(R.id.usernameList), "All Downtown Staff"));
		((TextView) main.findViewById(R.id.et_comment)).setText("Store closes at 6 today");
		click(main.findViewById(R.id.submitButton));
		assertEquals("Store closes at 6 today", last(chat.allStaff).text);
		// The broadcast lands both in the group chat and in that member's inbox.
		assertTrue(chat.inbox.get(chat.jordan.pk).contains(last(chat.allStaff)));
	}

	private static long selectedSitePk() {
		// Takes the primary key of the logged-in user's selected site, used as the notification's
		// site.
		return FNApplicationHelper.application(ERSApplication.class).getCurrentUser().selectedSite().primaryKey;
	}

	private static String adapterTexts(ListView list) {
		// Collects only the message items, each followed by a comma; separator rows are skipped.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof EOChatMsg) out.append(((EOChatMsg) item).msgText).append(',');
		}
		return out.toString();
	}

	private static EOChatMsg lastMsg(ListView list) {
		// Casts the last adapter item, so it assumes the list ends with a message row.
		return (EOChatMsg) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}
}
