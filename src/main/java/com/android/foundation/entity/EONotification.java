/*
 * Holds one push notification as mapped by Gson, with several fields renamed through
 * @SerializedName. timeStamp turns the stored milliseconds into an FNTimestamp in the
 * application's time zone, and getNotificationMsg prefixes the sender. getLandingPage picks the
 * fragment to open and writes its arguments into the caller's Bundle. resolveNotification fills in
 * a chat page when no pageID arrived, and getLandingPage reads that pageID.
 */
package com.android.foundation.entity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNObject;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.R;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.factory.FNNotifServicesFactory;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.model.BNENotifNavItem;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNStringUtil;
import com.google.gson.annotations.SerializedName;

public class EONotification extends FNObject {

  public String phoneNo;

  public String userID;

  public String sender;

  public boolean isRead;

  public long notificationPK;

  @SerializedName("customerID")
  public Long customerPK;

  @SerializedName("notificationMessage")
  public String message;

  /**
   * Passed to FNTimestamp(long), which reads it as milliseconds since 1970.
   */
  public long dateTime; // Epoch Time

  @SerializedName("siteID")
  public long eoSiteMainPk;

  public String  pageID;

  public String  actionID;

  public long headerPK;

  public EONotification() {
  }

  @SerializedName("eoChatGrp")
  public long chatPk;

  @FNTransient
  private FNTimestamp dateTimeStamp;

  public EONotification(long customerPK) {
    this.customerPK = customerPK;
  }

  public EONotification(String message, long eoSiteMainPk, long customerPK, long dateTime) {
    this.message = message;
    this.eoSiteMainPk = eoSiteMainPk;
    this.customerPK = customerPK;
    this.dateTime = dateTime;
  }

  public long getDateTime() {
    return dateTime;
  }

  public FNTimestamp timeStamp() {
    if (dateTimeStamp == null) {
       dateTimeStamp = new FNTimestamp(dateTime).withZone(FNApplicationHelper.application().timezone());
    }
    return dateTimeStamp;
  }

  public String getNotificationMsg() {
    if (isNonEmptyStr(sender)) {
      String notificationMsg = sender + " - " + message;
      Spannable spanText = new SpannableString(notificationMsg);
      // The bold span covers the text before the first " -"; for "Ops - Door open" it covers
      // "Ops". A sender containing " -" ends the span early.
      spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, notificationMsg.indexOf(" -"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return String.valueOf(spanText);
    }
    return message;
  }

  public FNFragment getLandingPage(Bundle landingBundle) {
    final FNUser user = FNApplicationHelper.application().getLoggedInUser();
    // Returns null when no user is logged in, when the user has no current site, or when the
    // notification belongs to another site; the null check also keeps longValue from unboxing
    // null.
    if (user != null && user.currentSitePK() != null && user.currentSitePK().longValue() == eoSiteMainPk) {
      BNENotifNavItem navItem = null;
      if (isNonEmptyStr(pageID)) {
        navItem = FNNotifServicesFactory.navigationItem(pageID);
      }
      if (navItem != null && isNonEmptyStr(navItem.compName)) {
        // A navigation item whose component yields no instance falls through to the menu route
        // below.
        FNFragment landingPage = navItem.compInstance();
        if (landingPage != null) {
          landingBundle.putString("headerTxt", navItem.pageTitle());
          landingBundle.putParcelable("notification", this);
          return landingPage;
        }
      }

      // The navigation item's menuID is used when present; otherwise the default notification menu
      // id comes from string resources.
      String menuId = navItem != null && isNonEmptyStr(navItem.menuID) ? navItem.menuID : FNStringUtil.getStringForID(R.string.defNotificationMenuId);
      FNMenuItem defaultNavItem = FNMenuFactory.factory().menuOrSettingForId(menuId);
      if (defaultNavItem != null && isNonEmpty(defaultNavItem.componentArray)) {
        for (FNMenuComp f : defaultNavItem.componentArray) {
          // Each component gets a fresh Bundle holding only this notification, which replaces any
          // earlier bundle.
          f.bundle = new Bundle();
          f.bundle.putParcelable("notification", this);
        }
        landingBundle.putAll(defaultNavItem.getPageBundle(null));
        // The chosen menu is recorded on the application before the generic FNFragmentLoader is
        // returned.
        FNApplicationHelper.application().lastClickedMenu = defaultNavItem;
        return new FNFragmentLoader();
      }
    }
    return null;
  }

  public void resolveNotification() {
    // An existing pageID is kept. Without one, the notification becomes a chat message and
    // headerPK is copied from chatPk, so chatPk 42 gives pageID "CHIT_CHAT_MESSAGE" and headerPK
    // 42.
    if (isNonEmptyStr(pageID)) {
      return;
    }
    this.pageID = "CHIT_CHAT_MESSAGE";
    this.headerPK = this.chatPk;
  }
}
