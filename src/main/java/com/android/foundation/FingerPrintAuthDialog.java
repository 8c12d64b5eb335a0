/*
 * Shows a modal fingerprint prompt whose outcome arrives through FingerPrintUIHelper.Callback.
 * onCreate lays out the rounded dialog and creates the helper from the system FingerprintManager,
 * the icon and status views, and this dialog as callback; onStart then starts listening with the
 * stored CryptoObject, and onStop stops it. Success dismisses the dialog, and the cancel button
 * dismisses it and calls logout. A lockout error replaces the dialog with a warning, and
 * dismissing that warning resets device data.
 */
package com.android.foundation;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.android.foundation.helper.FingerPrintUIHelper;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNDialog;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class FingerPrintAuthDialog extends FNDialog implements FingerPrintUIHelper.Callback {

  private final FingerprintManager.CryptoObject mCryptoObject;
  private FingerPrintUIHelper mFingerprintUiHelper;
  public FNButton cancelBtn;

  public FingerPrintAuthDialog(FNActivity context, FingerprintManager.CryptoObject crypObject) {
    super(context);
    this.mCryptoObject = crypObject;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.finger_print_auth_dialog);
    float radius = FNUIUtil.getDimension(R.dimen._15dp);
    int width = getContext().getResources().getConfiguration().screenWidthDp;
    // The width is the screen width in dp minus 50, passed through FNUtil.getDipFromPixel; the
    // height wraps the content.
    getWindow().setLayout(FNUtil.getDipFromPixel(getContext(), width - 50), WindowManager.LayoutParams.WRAP_CONTENT);
    FNUIUtil.setBackgroundRound(this.findViewById(R.id.DialogNLayout), R.color.bg_color,
      new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
    FNUIUtil.setBackgroundRound(findViewById(R.id.pop_up_footer), android.R.color.white,
      new float[]{0, 0, 0, 0, radius, radius, radius, radius});
    findViewById(R.id.footerDivider).setVisibility(View.GONE);
    loadFooter();
    // Taps outside the dialog do not close it, so the cancel button, a successful scan or a
    // lockout ends it.
    setCanceledOnTouchOutside(false);
    // The window itself is transparent, so only the rounded layout backgrounds set above are
    // drawn.
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    mFingerprintUiHelper = new FingerPrintUIHelper(FNApplicationHelper.application().getActivity()
      .getSystemService(FingerprintManager.class), (FNImageView) findViewById(R.id.fingerprint_icon),
      (FNTextView) findViewById(R.id.fingerprint_status), this);
  }

  /**
   * Empty here; cancel calls it after dismiss, so a subclass can override it to sign the user out.
   */
  public void logout() {

  }

  @Override
  public void execute(View v) {
    if (v.getId() == R.id.cancelButton) {
      dismiss();
      logout();
    }
  }

  protected void loadFooter() {
    findViewById(R.id.btn_ok_layout).setVisibility(View.GONE);
    findViewById(R.id.btn_cancel_layout).setVisibility(View.VISIBLE);
    cancelBtn = (FNButton) findViewById(R.id.cancelButton);
    cancelBtn.setOnClickListener(this);
  }

  @Override
  public void onAuthenticated() {
    dismiss();
  }

  @Override
  public void onError(int errorMsgId, CharSequence errString) {
    // Only lockout is handled; any other error leaves the dialog open.
    if (errorMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
      dismiss();
      new FNAlertDialog(FNAlertDialog.FNAlertDialogType.warning) {
        @Override
        public void onWarningDismiss() {
          FNUtil.resetDeviceData();
          dismiss();
        }

      }.show(R.string.fingerprint_too_many_failed_attempts);
    }
  }

  protected void onStart() {
    super.onStart();
    // Relies on onCreate having created the helper first; startAuthListener checks for null
    // instead.
    mFingerprintUiHelper.startListening(mCryptoObject);
  }

  @Override
  protected void onStop() {
    super.onStop();
    mFingerprintUiHelper.stopListening();
  }

  public void startAuthListener() {
    // The helper is null until onCreate has run, so calls made before then do nothing.
    if (mFingerprintUiHelper != null) {
      mFingerprintUiHelper.startListening(mCryptoObject);
    }
  }

  public void stopAuthListener() {
    if (mFingerprintUiHelper != null) {
      mFingerprintUiHelper.stopListening();
    }
  }
}
