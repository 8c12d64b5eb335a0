/*
 * Drives a fingerprint prompt: startListening asks FingerprintManager to authenticate with this
 * object as the callback, and the framework's callbacks then repaint an icon and a status text.
 * Help hints, failed matches and unrequested errors all go through showError, which shows red text
 * and posts a runnable that restores the gray prompt after 1600 ms. Success shows green text and
 * calls Callback.onAuthenticated 1300 ms later. A framework error reaches Callback.onError 1600 ms
 * later unless stopListening caused it. The cancellation signal and self-cancel flag link
 * startListening, stopListening and onAuthenticationError.
 */
package com.android.foundation.helper;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.android.foundation.R;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

public class FingerPrintUIHelper extends FingerprintManager.AuthenticationCallback {
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private final FingerprintManager mFingerprintManager;
    private final FNImageView mIcon;
    private final FNTextView mErrorTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;

    /**
     * Set by stopListening so the error the framework reports for our own cancellation is neither
     * shown nor forwarded; cleared again by each startListening.
     */
    private boolean mSelfCancelled;

    public FingerPrintUIHelper(FingerprintManager fingerprintManager, FNImageView icon, FNTextView errorTextView,
                               Callback callback) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without hardware or an enrolled finger nothing starts, so no callback will arrive and
        // the icon is left as it was.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal for each session, because a CancellationSignal stays cancelled once cancel
        // has been called.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        mIcon.setImageResource(R.drawable.touch_icon);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!mSelfCancelled) {
            showError(errString);
            // The delay keeps the error text visible before the caller is told, using the same
            // 1600 ms as the reset runnable.
            mIcon.postDelayed(() -> mCallback.onError(errMsgId, errString), ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(FNStringUtil.getStringForID(R.string.fingerprint_not_recognized_try_again));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending reset so it cannot replace the success text with the gray prompt.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(FNUIUtil.getColor(R.color.green1));
        mErrorTextView.setText(FNStringUtil.getStringForID(R.string.fingerprint_recognized));
        mIcon.postDelayed(mCallback::onAuthenticated, SUCCESS_DELAY_MILLIS);
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(FNUIUtil.getColor(R.color.red));
        // Removing before posting keeps at most one reset pending, so a second error restarts the
        // 1600 ms window instead of resetting early.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    private final Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(FNUIUtil.getColor(R.color.gray));
            mErrorTextView.setText(FNStringUtil.getStringForID(R.string.touch_sensor));
            mIcon.setImageResource(R.drawable.touch_icon);
        }
    };

    public interface Callback {

        void onAuthenticated();

        void onError(int errMsgId, CharSequence errString);
    }
}
