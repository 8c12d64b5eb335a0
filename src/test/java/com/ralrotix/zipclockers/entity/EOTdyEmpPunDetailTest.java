package com.ralrotix.zipclockers.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.json.FNGson;
import com.ralrotix.foundation.entity.EOCurrentUser;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unbalanced-punch rule: a punch still open once its business day is over, at the store's next opening. */
@RunWith(RobolectricTestRunner.class)
public class EOTdyEmpPunDetailTest {

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        FNUserFactory.factory().setLoggedInUser(null);
    }

    /** Whether a punch from 8 PM is unbalanced, as the two modules' punch classes both say. */
    private static boolean unbalanced(String busiDate, Integer end) {
        EOTdyEmpPunDetail clock = new EOTdyEmpPunDetail();
        com.ralrotix.zipschedulesers.entity.EOTdyEmpPunDetail schedule = new com.ralrotix.zipschedulesers.entity.EOTdyEmpPunDetail();
        clock.setBusiDate(busiDate);
        schedule.setBusiDate(busiDate);
        clock.setStartTime(20 * 60);
        schedule.setStartTime(20 * 60);
        clock.setEndTime(end);
        schedule.setEndTime(end);
        assertEquals(clock.isUnBalancedPunch(), schedule.isUnBalancedPunch());
        return clock.isUnBalancedPunch();
    }

    /** The selected site's clock reads the time of day on 10 March. */
    private static void at(int hour, int minute) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 3, 10, hour, minute, DateTimeZone.forID("America/Chicago")).getMillis());
    }

    @Test
    public void openPunchIsUnbalancedFromTheNextOpening() {
        // A store in Chicago (the device is in New York) that opens at 06:00.
        FNUserFactory.factory().setLoggedInUser(FNGson.store().fromJson(EOCurrentUser.class, "{\"sitesForCustApp\":[{\"primaryKey\":1,"
                + "\"timezone\":\"America/Chicago\",\"storeOpenIndex\":24,\"isActive\":true}],\"selectedObjectHash\":{\"ssPK\":1}}"));
        // 05:30 there, 06:30 on the device: the evening's punch is still in its business day.
        at(5, 30);
        assertFalse(unbalanced("2026-03-09", null));
        assertTrue(unbalanced("2026-03-08", null));
        assertFalse(unbalanced("2026-03-08", 1380));
        at(6, 10);
        assertTrue(unbalanced("2026-03-09", null));
        assertFalse(unbalanced("2026-03-10", null));
    }
}
