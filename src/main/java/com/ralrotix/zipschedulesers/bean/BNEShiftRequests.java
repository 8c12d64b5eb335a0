package com.ralrotix.zipschedulesers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.ralrotix.zipschedulesers.entity.EOEmpTempAvail;
import com.ralrotix.zipschedulesers.entity.EOEmpTimeOff;

import java.util.ArrayList;

/**
 * The shift offers and swap requests of the user: those needing the user's approval, and those
 * awaiting the user's answer; for a manager also the team's pending time off and temporary
 * availabilities.
 */
public class BNEShiftRequests extends ERSObject {
    public ArrayList<EOEmpShiftOffer> needingActionArray = new ArrayList<>();
    public ArrayList<EOEmpShiftOffer> awaitingActionArray = new ArrayList<>();
    public ArrayList<EOEmpTimeOff> timeOffArray = new ArrayList<>();
    public ArrayList<EOEmpTempAvail> tempAvalArray = new ArrayList<>();
}
