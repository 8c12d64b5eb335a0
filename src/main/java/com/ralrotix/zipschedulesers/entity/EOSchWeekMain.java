/*
 * Links a week's flat shift list to its days and employees so that per-employee and per-day
 * queries can run. init must run before the query methods, which read only the lists it builds:
 * each employee's shift list and the transient unassigned list. Employees are found by a linear
 * scan of their primary keys.
 */
package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.zipschedulesers.bean.BNEScheduleDept;
import com.ralrotix.zipschedulesers.util.ZSUIConstants;

import java.util.ArrayList;

/**
 * A site's schedule week: its days, employees, shifts (assigned and unassigned) and departments.
 * init() hands each shift its day's date and its employee.
 */
public class EOSchWeekMain extends EORequests {
    public boolean isPosted;
    public ArrayList<EOSchDayMain> eoSchDayMainArray = new ArrayList<>();
    public ArrayList<ZSEmpMain> eoEmpMainArray = new ArrayList<>();
    public ArrayList<EOEmpShift> eoEmpShiftArray = new ArrayList<>();
    public ArrayList<BNEScheduleDept> deptArray = new ArrayList<>();
    private transient ArrayList<EOEmpShift> unassignedShifts = new ArrayList<>();

    public void init(ZSUIConstants type) {
        // Replaced rather than cleared, so a repeated init starts from an empty unassigned list.
        unassignedShifts = new ArrayList<>();
        for (ZSEmpMain emp : eoEmpMainArray) {
            // Cleared first so that calling init again doesn't attach each shift twice.
            emp.empShiftArray.clear();
        }
        for (EOEmpShift shift : eoEmpShiftArray) {
            for (EOSchDayMain day : eoSchDayMainArray) {
                // When no day has the shift's dayIndex, the shift keeps whatever busiDate it had.
                if (day.dayIndex == shift.dayIndex) {
                    shift.busiDate = day.busiDate;
                }
            }
            // A shift whose empPk matches no employee is neither attached nor counted as
            // unassigned; unassigned shifts are only collected for the SCHEDULE type.
            ZSEmpMain emp = shift.empPk == null ? null : empForPK(shift.empPk);
            if (emp != null) {
                emp.empShiftArray.add(shift);
            } else if (type == ZSUIConstants.SCHEDULE && shift.empPk == null) {
                unassignedShifts.add(shift);
            }
        }
    }

    private ZSEmpMain empForPK(long pk) {
        for (ZSEmpMain emp : eoEmpMainArray) {
            if (emp.primaryKey == pk) {
                return emp;
            }
        }
        return null;
    }

    /** The employees, or those with a shift at the named site. */
    public ArrayList<ZSEmpMain> empMainArray(String siteName) {
        ArrayList<ZSEmpMain> list = new ArrayList<>();
        for (ZSEmpMain emp : eoEmpMainArray) {
            // A null siteName keeps every employee, including those with no shifts.
            if (siteName == null || hasShiftAtSite(emp, siteName)) {
                list.add(emp);
            }
        }
        return list;
    }

    private boolean hasShiftAtSite(ZSEmpMain emp, String siteName) {
        for (EOEmpShift shift : emp.empShiftArray) {
            if (siteName.equalsIgnoreCase(shift.siteName)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<EOEmpShift> unassignedShiftArrayForDayIndex(int dayIndex) {
        ArrayList<EOEmpShift> list = new ArrayList<>();
        for (EOEmpShift shift : unassignedShifts) {
            if (shift.dayIndex == dayIndex) {
                list.add(shift);
            }
        }
        return list;
    }

    public boolean isShiftExistForDay(int dayIndex, String siteName) {
        // Looks only at employees' shift lists built by init, so unassigned shifts never make a
        // day count as having shifts.
        for (ZSEmpMain emp : empMainArray(siteName)) {
            if (!emp.shiftArrayForDayIndex(dayIndex).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** A shift is read-only when marked so or when its day is closed. */
    public boolean isReadOnly(EOEmpShift shift) {
        // A closed day makes the shift read-only even when its own flag is false.
        for (EOSchDayMain day : eoSchDayMainArray) {
            if (day.dayIndex == shift.dayIndex && day.isClosedDay) {
                return true;
            }
        }
        return shift.isReadOnly;
    }
}
