package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.R;
import com.ralrotix.foundation.bean.BNENotesData;

/**
 * A day of the site's week schedule with its managers' notes.
 */
public class EOSchDayMain extends EODayMain {
    public BNENotesData dayNotesArray = new BNENotesData();

    /** A filled note icon when the day has notes. */
    public int announcementImageId() {
        return dayNotesArray != null && dayNotesArray.getMangerNotes() != null ? R.drawable.day_notes_filled : R.drawable.day_notes_empty;
    }
}
