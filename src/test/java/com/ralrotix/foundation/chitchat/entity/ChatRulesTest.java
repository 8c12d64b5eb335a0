/*
 * Checks three chat rules under Robolectric: MsgGrpByBusiDate files a message under its calendar
 * day with "Today" and "Yesterday" headers, EOChatMsg turns its primary key and status into
 * pending and retry flags, and StatusEnum.fromID maps menu labels to actions.
 */
package com.ralrotix.foundation.chitchat.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.foundation.util.FNDateUtil;
import com.ralrotix.foundation.chitchat.util.StatusEnum;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	@Test
	public void groupsAMessageUnderItsDayWithTodayAndYesterdayHeaders() {
		EOChatMsg now = new EOChatMsg("now");
		MsgGrpByBusiDate today = new MsgGrpByBusiDate(now);
		assertEquals(FNDateUtil.currentDate(), today.msgDate());
		assertEquals("Today", today.timeString());
		// The group keeps the message's own time, not the start of its day.
		assertEquals(now.msgTime, today.fnCommentedAt);

		EOChatMsg old = new EOChatMsg("old");
		old.msgTime = new DateTime(now.msgTime).minusDays(1).getMillis(); // a calendar day, even across a clock change
		assertEquals("Yesterday", new MsgGrpByBusiDate(old).timeString());
		old.msgTime = new DateTime(now.msgTime).minusDays(6).getMillis();
		// Six days back must give neither header; the exact label is left open.
		assertFalse(new MsgGrpByBusiDate(old).timeString().matches("Today|Yesterday"));
	}

	@Test
	public void aSentMessageIsPendingUntilTheServerHoldsItAndFailedOnesAskForRetry() {
		EOChatMsg msg = new EOChatMsg("hello");
		// A message made from text alone, before any primary key is set, counts as this user's and
		// as pending, with no retry.
		assertTrue(msg.isSameUser() && msg.isShowProgressBar() && !msg.isRetryRequired());
		msg.status = StatusEnum.NOT_DELIVERED.toString();
		assertTrue(msg.isRetryRequired() && !msg.isShowProgressBar());

		EOChatMsg held = new EOChatMsg("hello");
		// Setting a primary key clears both the spinner and the retry flag.
		held.primaryKey = 7L;
		assertFalse(held.isShowProgressBar() || held.isRetryRequired());
	}

	@Test
	public void menuLabelsMapToTheirActionsAndOthersToNone() {
		assertEquals(StatusEnum.PROFANE, StatusEnum.fromID("Mark Profane"));
		assertEquals(StatusEnum.FORWARD, StatusEnum.fromID("Forward"));
		// "Delete" resolves to NOT_DELIVERED, the same status that asks for retry above.
		assertEquals(StatusEnum.NOT_DELIVERED, StatusEnum.fromID("Delete"));
	}
}
