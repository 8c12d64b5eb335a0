/*
 * Holds the candidate offers as one list, created empty, which the getter returns as the same
 * instance rather than a copy.
 */
package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.ERSObject;

import java.util.ArrayList;

/**
 * The coworkers a shift can go to.
 */
public class EOEligibleEmpOffer extends ERSObject {
    public ArrayList<EOEmpShiftOffer> availableEmployees = new ArrayList<>();

    public ArrayList<EOEmpShiftOffer> getAvailableEmployees() {
        return availableEmployees;
    }
}
