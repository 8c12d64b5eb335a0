package com.ralrotix.zipclockers.entity;

/**
 * A day of a site's schedule week.
 */
public class EOSchDayMain extends EODayMain {
}
