package com.ralrotix.foundation.ui.base;

/**
 * Base of the screens that host a single ERS page (for example ERSVerifyContactInfoActivity). It
 * shares the session accessors and the default click handling of the app's activity base.
 */
public abstract class ERSActivity extends com.ralrotix.foundation.ui.activity.ERSActivity {
}
