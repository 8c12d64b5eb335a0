package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSObject;

import java.util.ArrayList;

/**
 * The coworkers a shift can be offered or assigned to.
 */
public class EOEligibleEmpOffer extends ERSObject {
    public ArrayList<EOEmpShiftOffer> availableEmployees = new ArrayList<>();

    public ArrayList<EOEmpShiftOffer> getAvailableEmployees() {
        return availableEmployees;
    }

    public int eligibleEmpCount() {
        return availableEmployees.size();
    }
}
