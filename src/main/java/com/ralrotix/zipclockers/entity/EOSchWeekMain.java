package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSEntityObject;
import com.ralrotix.zipclockers.bean.ZCEmpMain;
import com.ralrotix.zipclockers.util.ZCPunchStatus;

import java.util.ArrayList;

/**
 * A site's schedule week: its days and the employees with their shifts.
 */
public class EOSchWeekMain extends ERSEntityObject {
    public ArrayList<EOSchDayMain> eoSchDayMainArray = new ArrayList<>();
    public ArrayList<ZCEmpMain> eoEmpMainArray = new ArrayList<>();
    private ZCPunchStatus mode;

    /** Readies the week for the given view (the schedule). */
    public void init(ZCPunchStatus mode) {
        this.mode = mode;
    }

    /** The employees, all of them when filter is null, else those whose name holds the filter text. */
    public ArrayList<ZCEmpMain> empMainArray(Object filter) {
        ArrayList<ZCEmpMain> list = new ArrayList<>();
        for (ZCEmpMain emp : eoEmpMainArray) {
            if (filter == null || (emp.title != null && emp.title.toLowerCase().contains(filter.toString().toLowerCase())))
                list.add(emp);
        }
        return list;
    }

    public boolean isShiftExistForDay(int dayIndex, Object filter) {
        for (ZCEmpMain emp : empMainArray(filter)) {
            if (!emp.shiftArrayForDayIndex(dayIndex).isEmpty()) return true;
        }
        return false;
    }
}
