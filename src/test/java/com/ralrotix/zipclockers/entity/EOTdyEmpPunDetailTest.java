package com.ralrotix.zipclockers.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.foundation.util.FNDateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unbalanced-punch rule: a punch still open after its business day. */
@RunWith(RobolectricTestRunner.class)
public class EOTdyEmpPunDetailTest {

    private static EOTdyEmpPunDetail punch(int daysAgo, Integer end) {
        EOTdyEmpPunDetail p = new EOTdyEmpPunDetail();
        p.setBusiDate(FNDateUtil.currentDate().offSetDay(-daysAgo).toLocalDate().toString());
        p.setStartTime(540);
        p.setEndTime(end);
        return p;
    }

    @Test
    public void openPunchOfAPastDayIsUnbalanced() {
        assertTrue(punch(1, null).isUnBalancedPunch());
        assertFalse(punch(1, 1020).isUnBalancedPunch());
        assertFalse(punch(0, null).isUnBalancedPunch());
    }
}
