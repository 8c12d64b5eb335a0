/*
 * Lets the current user invite coworkers, either by a mass email request or by sharing an app
 * store link shown as a QR code. setAccessibility shows the email card when
 * currentUser().showMassEmailInvitation is set and the QR container otherwise. loadView binds the
 * views and calls setQRImage, which fills shareAppLink and the bitmap field. Sharing later sends
 * that text and downloadQRImg writes that bitmap, so both depend on loadView having run first. All
 * four clickable views route to execute, which branches on the clicked view's id.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.dialog.InviteCoworkersDialog;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.HttpContentType;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;

public class InviteCoworkersFragment extends ERSFragment {

    private FNButton nextBtn;

    private LinearLayout skipView;
    private FNCardView inviteCoworkerContainer;
    private LinearLayout qrCodeContainer;
    private FNImageView qrCodeImage;
    private LinearLayout shareURL;
    private LinearLayout downloadQRCode;
    /**
     * Holds the QR image of shareAppLink, set by setQRImage. It stays null when encoding fails,
     * which makes downloadQRImg return null.
     */
    private Bitmap bitmap;

    /**
     * Read from the IS_PROMO_ACTIVITY argument. When true, skipping and confirmed invites leave
     * for the main activity instead of staying in the menu flow.
     */
    private boolean isFromPromoPage;
    private String shareAppLink;

    @Override
    protected int fragmentLayout() {
        return R.layout.invite_coworkers_layout;
    }

    @Override
    protected void getArgs() {
        isFromPromoPage = getArgsBoolean("IS_PROMO_ACTIVITY");
    }

    @Override
    protected void loadView() {
        nextBtn = (FNButton) findViewById(R.id.next_btn);
        skipView = (LinearLayout) findViewById(R.id.skip_view);
        inviteCoworkerContainer = (FNCardView) findViewById(R.id.invite_coworker_container);
        qrCodeContainer = (LinearLayout) findViewById(R.id.qr_code_container);
        qrCodeImage = (FNImageView) findViewById(R.id.qr_image);
        shareURL = (LinearLayout) findViewById(R.id.share_url);
        downloadQRCode = (LinearLayout) findViewById(R.id.download_qr_code);
        setQRImage();
    }

    @Override
    protected void setClickListeners() {
        nextBtn.setOnClickListener(this);
        skipView.setOnClickListener(this);
        shareURL.setOnClickListener(this);
        downloadQRCode.setOnClickListener(this::execute);
    }

    @Override
    protected void dataToView() {

    }

    @Override
    protected void setAccessibility() {
        // The two containers are mutually exclusive, so only one invite method is offered at a
        // time.
        inviteCoworkerContainer.setVisibility(currentUser().showMassEmailInvitation ? View.VISIBLE : View.GONE);
        qrCodeContainer.setVisibility(currentUser().showMassEmailInvitation ? View.GONE : View.VISIBLE);
    }

    public void execute(View v) {

        if (v.getId() == R.id.skip_view) {
            // From the promo page, the main activity class given by FNMainActivityFactory is
            // started and the current activity is finished.
            if (isFromPromoPage) {
                Intent shiftMonitor = new Intent(application().getActivity(), FNMainActivityFactory.factory().activityClass());
                application().getActivity().startActivity(shiftMonitor);
                application().getActivity().finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("headerTxt", getString(R.string.MENU_INVITE_COWORKERS));
                // Everywhere else, skipping moves on to ShareQRCodeFragment, titled with the
                // invite coworkers string.
                updateFragment(new ShareQRCodeFragment(), bundle);
            }
        }

        if (v.getId() == R.id.next_btn) {
            // Sends the inviteUsers request with the primary key of every active store of the
            // current user under storePkList.
            FNHttpRequest httpRequest = ersApplication().initRequest("inviteUsers", new FNView(mView));
            httpRequest.setShowInfo(false);

            ArrayList<Long> storePks = new ArrayList<Long>();
            for (EOSiteMain site : currentUser().activeStores()) {
                storePks.add(site.primaryKey);
            }
            httpRequest.addToObjectHash("storePkList", storePks);
            // On response a dialog shows the server message. Its OK clears
            // showMassEmailInvitation, so a later setAccessibility shows the QR container instead.
            // It then leaves as the skip path does, or returns to the invite coworkers menu.
            startHttpWorker((req, res) -> {
                InviteCoworkersDialog inviteCoworkersDialog = new InviteCoworkersDialog(res.message()) {
                    @Override
                    public void actionOnOk() {
                        currentUser().showMassEmailInvitation = false;
                        if (isFromPromoPage) {
                            Intent shiftMonitor = new Intent(application().getActivity(), FNMainActivityFactory.factory().activityClass());
                            application().getActivity().startActivity(shiftMonitor);
                            application().getActivity().finish();
                        } else {
                            getHostActivity().navigateToMenu("MENU_INVITE_COWORKERS", true);
                        }
                    }
                };
                inviteCoworkersDialog.show();
            },httpRequest);
        }

        if (v.getId() == R.id.share_url) {
            shareAppLink();
        }

        // downloadQRImg returns null when there is no bitmap or the write fails, so the file is
        // opened only when one was written.
        if (v.getId() == R.id.download_qr_code) {
            File appUrlScreenShot = downloadQRImg();
            if (!isEmpty(appUrlScreenShot)) {
                FNFileUtil.openFile(appUrlScreenShot, FNFileUtil.mimeType(appUrlScreenShot.getName()));
            }
        }
    }

    // Saves the QR code bitmap as a PNG file in the media directory
    private File downloadQRImg() {

        // Any earlier QR_Code.png in the media directory is deleted first, so each download writes
        // a fresh file. This happens even when there is no bitmap to write.
        String fileName = "QR_Code.png";
        File f = new File(FNObjectUtil.join('/', FNFileUtil.mediaDir(), fileName));
        if (f.exists()) {
            FNFileUtil.deleteFile(f);
            f = new File(FNObjectUtil.join('/', FNFileUtil.mediaDir(), fileName));
        }

        if (isEmpty(bitmap)) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is encoded to PNG in memory first. PNG is lossless, so the quality of 100
        // does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] fileByte = bos.toByteArray();
        FileOutputStream fos = null;
        // A write failure is logged and yields null, so execute does not open the file. The stream
        // is closed in finally whether or not writing succeeded.
        try {
            fos = new FileOutputStream(f);
            f.createNewFile();
            fos.write(fileByte);

        } catch (Exception e) {
            FNExceptionUtil.logException(e);
            return null;
        } finally {
            try {
                if (isNonEmpty(fos)) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
        return f;
    }

    /**
     * Encodes the text as a square QR code sized to three quarters of the screen width and returns
     * it as a bitmap, or null when ZXing cannot encode it.
     */
    public static Bitmap generateQRCode(String myCodeText) {
        BarcodeEncoder qrCodEncoder = null;
        // Passed to the encoder with no hints set, so ZXing's defaults apply.
        EnumMap<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        Context context = FNApplicationHelper.application().getContext();
        int screenWidth = context.getResources().getConfiguration().screenWidthDp;
        int w = (int) FNUtil.convertDpToPixel(screenWidth, context);
        // Integer arithmetic: if the converted width is 1080 px, w becomes 1080 * 3 / 4 = 810, and
        // the matrix is 810 by 810.
        w = (w * 3) / 4;
        try {
            MultiFormatWriter codeWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = codeWriter.encode(myCodeText, BarcodeFormat.QR_CODE, w, w, hintMap);
            qrCodEncoder = new BarcodeEncoder();
            return qrCodEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {

        }
        return null;
    }

    private void setQRImage() {
        // The user's restURLForAppStore is preferred. When it is empty, a Play Store details link
        // built from the host activity's package name is used instead.
        shareAppLink = ersApplication().getCurrentUser().restURLForAppStore;

        if (isEmpty(shareAppLink)) {
            shareAppLink = "https://play.google.com/store/apps/details?id=" + getHostActivity().getPackageName();
        }

        if (isNonEmptyStr(shareAppLink)) {
            bitmap = InviteCoworkersFragment.generateQRCode(shareAppLink);
            qrCodeImage.setImageBitmap(bitmap);
        }

    }

    /**
     * Offers shareAppLink as plain text through the system chooser titled Share App.
     */
    private void shareAppLink() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareAppLink);
        sendIntent.setType(HttpContentType.TEXT_PLAIN.toString());
        startActivity(Intent.createChooser(sendIntent, "Share App"));
    }

    public boolean showSiteName(){
    	return super.showSiteName();
    }

}
