package com.ralrotix.foundation.bean;

/**
 * One place found by GooglePlacesApiService: its name, its address and its id.
 */
public class PlaceSearchResult {
	public String primaryAddress;
	public String secondaryAddress;
	public String placeId;
	public boolean isLastItem;
}
