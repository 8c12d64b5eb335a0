package com.android.foundation.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNEntityObject;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUtil;

import java.util.Currency;
import java.util.Locale;

/**
 * FNUser is extended by objects that represent the
 * logged in user. Every Application is advised to
 * extend FNUser to provide all the functionality
 * of user management in the Application.
 *
 */
public abstract class FNUser extends FNEntityObject {

  public  Long    homeSitePk;

  public String    emailID;

  public  String  title;

  public  String  langId;

  public  String  orgName;

  public  String  phoneNumber;

  public  String  deviceName;

  public  boolean isOwner;

  public  boolean isAdmin;

  public  boolean  isManager;

  public  boolean  isSupervisor;

  /**
   * Boxed so that a missing value stays null; isCrew() reads null as false.
   */
  public  Boolean  isCrew;

  public  int        weekStartOffset;

  public  String     objUrl;

  public  long       serverTime;

  public  FNDate     selectedDate;

  /**
   * Get the owner id (Email ID) for the user entity
   *
   * @return String
   */
  public  String   ownerID() {
    // Owner ID and primaryKey both return emailID, so the two always match.
    return emailID;
  }

  /**
   * Get the currency symbol to be used based on the logged in user.
   *
   * @return String
   */
  public String currencyCode() {
    // The language is fixed to English and the country comes from countryCode(), which must not be
    // null. Currency.getInstance throws IllegalArgumentException for a country without an ISO
    // currency. With the default "US" this returns "$".
    Locale localeUS = new Locale("en", countryCode().toUpperCase());
    Currency currency = Currency.getInstance(localeUS);
    return currency.getSymbol(localeUS);
  }

  /**
   * Get the language Id for the user preferences for the user
   *
   * @return String
   */
  public String getLangId() {
    // A null or empty langId falls back to "en".
    return isNonEmptyStr(langId) ? langId : "en";
  }

  public FNDate getSelectedDate(FNEnum selectedDatePrd, FNDate offsDate) {
    // The first call stores offsDate, or today's date if it is null. Later calls ignore offsDate
    // and reuse the stored date.
    if (selectedDate == null) {
      selectedDate = offsDate != null ? offsDate : FNDateUtil.currentDate();
    }
    // A period derives a date from the stored one without changing it; with no period the stored
    // date itself is returned.
    return selectedDatePrd != null ? FNDateUtil.dateForIID(selectedDate, selectedDatePrd) : selectedDate;
  }

  public FNDate getSelectedDate(FNEnum selectedDatePrd) {
    return getSelectedDate(selectedDatePrd, null);
  }

  /*---------------------------------------------------------------------------
   *
   * NAME
   *		currentSitePK
   *
   * DESCRIPTION
   *		current selected site
   *
   * ISSUES
   *      Subclasses Of FNUser should always override this method
   * 	for the Application specific Implementation. This
   * 	function will be called by Foundation when needed.
   *
   *
   *--------------------------------------------------------------------------*/
  public abstract Long currentSitePK();


  /*---------------------------------------------------------------------------
   *
   * NAME
   *		currentSiteName
   *
   * DESCRIPTION
   *		Current Site name of the selected site
   *
   * ISSUES
   *      Subclasses Of FNUser should always override this method
   * 	for the Application specific Implementation. This
   * 	function will be called by Foundation when needed.
   *
   *
   *--------------------------------------------------------------------------*/

  public abstract String currentSiteName();


  /*---------------------------------------------------------------------------
   *
   * NAME
   *		getTitle
   *
   * DESCRIPTION
   *		Get the title of the user
   *
   * ISSUES
   *
   *--------------------------------------------------------------------------*/

  public String getTitle() {
    return FNUtil.unicodeToString(title);
  }

  /*---------------------------------------------------------------------------
   *
   * NAME
   *		isCrew
   *
   * DESCRIPTION
   *		Return a boolean saying the user is a crew
   *
   * ISSUES
   *		false in default
   *
   *--------------------------------------------------------------------------*/

  public boolean isCrew() {
    return FNObjectUtil.boolValue(isCrew);
  }

  /*---------------------------------------------------------------------------
   *
   * NAME
   *		isManager
   *
   * DESCRIPTION
   *		Return a boolean saying the user is a manager
   *
   *--------------------------------------------------------------------------*/

  public boolean isManager() {
    return isManager;
  }

  /**
   * @return primaryKey
   */
  @Override
  public String primaryKey() {
    return emailID;
  }

  /**
   * Providing a facility to return device name
   * @return device name
   */
  public String getDeviceName() {
    // Never returns null; a missing name becomes "".
    return isEmptyStr(deviceName) ? "" : deviceName;
  }

  /*---------------------------------------------------------------------------
   *
   * NAME
   *		isValidPhoneNumber
   *
   * DESCRIPTION
   *		Check is valid phone number.
   *
   * ISSUES
   *      Subclasses Of FNUser should always override this method
   * 	for the Application specific Implementation. This
   * 	function will be called by Foundation when needed.
   *
   *
   *--------------------------------------------------------------------------*/
  public abstract boolean isValidPhoneNumber(String phoneNumber);


  /*---------------------------------------------------------------------------
   *
   * NAME
   *		phoneNumberMinLength
   *
   * DESCRIPTION
   *	  This method returns minimum phone number length.
   *
   * ISSUES
   *      Subclasses Of FNUser should always override this method
   * 	for the Application specific Implementation. This
   * 	function will be called by Foundation when needed.
   *
   *
   *--------------------------------------------------------------------------*/
  public abstract int phoneNumberMinLength();



  /*---------------------------------------------------------------------------
   *
   * NAME
   *		phoneNumberFormat
   *
   * DESCRIPTION
   *	  This method returns the phone number format.
   *
   * ISSUES
   *      Subclasses Of FNUser should always override this method
   * 	for the Application specific Implementation. This
   * 	function will be called by Foundation when needed.
   *
   *
   *--------------------------------------------------------------------------*/
  public abstract String phoneNumberFormat();


  /*---------------------------------------------------------------------------
   *
   * NAME
   *		phoneNumberMaxLength
   *
   * DESCRIPTION
   *	  Return maximum phone number length
   *
   * ISSUES
   *      Subclasses Of FNUser should always override this method
   * 	for the Application specific Implementation. This
   * 	function will be called by Foundation when needed.
   *
   * INPUT
   *		NONE
   *
   * OUTPUT
   * 		phone number maximum length
   *
   *--------------------------------------------------------------------------*/
  public abstract  int phoneNumberMaxLength();


  /* countryCode
   *
   * DESCRIPTION
   *	  Get the country code for Application, "US" by default.
   *
   * ISSUES
   *      Subclasses Of FNUser may override this method
   * 	for the Application specific Implementation.
   *
   * INPUT
   *		NONE
   *
   * OUTPUT
   * 		country code
   */
  public String countryCode() {
    // Used by currencyCode. An override must return a country code that Locale and Currency
    // accept.
    return "US";
  }
}
