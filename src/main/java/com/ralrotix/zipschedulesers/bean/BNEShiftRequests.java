package com.ralrotix.zipschedulesers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;

import java.util.ArrayList;

/**
 * The shift offers and swap requests of the user: those needing the user's approval, and those
 * awaiting the user's answer.
 */
public class BNEShiftRequests extends ERSObject {
    public ArrayList<EOEmpShiftOffer> needingActionArray = new ArrayList<>();
    public ArrayList<EOEmpShiftOffer> awaitingActionArray = new ArrayList<>();
}
