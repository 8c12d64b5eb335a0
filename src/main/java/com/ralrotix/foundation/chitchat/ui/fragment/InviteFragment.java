/*
 * Turns the current user's app-store link into a QR code on an invite screen and offers two
 * actions on it. setQRImage, called from loadView, reads the link into shareAppLink and, when it
 * is non-empty, keeps the rendered bitmap and shows it. Tapping the underlined link shares that
 * same link, and tapping the download card writes the kept bitmap to a PNG and opens it. When the
 * isInvited argument is set, dataToView also shows a confirmation snackbar.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.HttpContentType;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;

public class InviteFragment extends ERSFragment {
    private FNTextView shareUrl;
    private FNImageView qrImageView;
    private String shareAppLink;
    /**
     * The rendered QR code. It stays null when no link was available or encoding failed, and
     * downloadQRImg then returns null.
     */
    private Bitmap bitmap;
    private FNCardView downloadBtn;
    private boolean isInvited;

    @Override
    protected int fragmentLayout() {
        return R.layout.invite_layout;
    }

    @Override
    protected void getArgs() {
        this.isInvited = getArgsBoolean("isInvited");
    }

    @Override
    protected void loadView() {

        this.downloadBtn = (FNCardView) findViewById(R.id.downloadBtn);
        this.qrImageView = (FNImageView) findViewById(R.id.qr_image_view);
        this.shareUrl = (FNTextView) findViewById(R.id.share_url);
        this.shareUrl.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        setQRImage();
    }

    @Override
    protected void setClickListeners() {
        this.shareUrl.setOnClickListener(this);
        this.downloadBtn.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        if (this.isInvited) {
            inviteSnackbar();
        }
    }

    private void inviteSnackbar() {
        Snackbar inviteSnack = Snackbar.make(findViewById(R.id.invite_snack_bar),
                FNStringUtil.getStringForID(R.string.invite_acknowledge),
                Snackbar.LENGTH_SHORT);
        inviteSnack.show();

        View snackBarView = inviteSnack.getView();
        // The cast requires the snackbar view's layout params to be FrameLayout.LayoutParams.
        // Setting gravity to TOP moves the bar to the top of its parent.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackBarView.setLayoutParams(params);

        // Puts a done icon left of the message, spaced by the 20dp dimension, then recolours the
        // bar background.
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white, 0, 0, 0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen._20dp));
        snackBarView.setBackgroundColor(FNUIUtil.getColor(R.color.submitButtonColor));

    }

    private void setQRImage() {
        // The assignment stores the link even when it is empty, so shareAppLink later shares
        // exactly what was read here. Only a non-empty link produces a QR bitmap.
        if (this.isNonEmptyStr(this.shareAppLink = this.ersApplication().getCurrentUser().restURLForAppStore)) {
            this.bitmap = generateQRCode(this.shareAppLink);
            this.qrImageView.setImageBitmap(this.bitmap);
        }
    }

    /**
     * Method to generate QR code based on screen size for string
     *
     * @param value -> String value convert to QR Code
     * @return converted by QR code bitmap
     */
    public static Bitmap generateQRCode(String value) {
        BitMatrix bitMatrix;
        final EnumMap<EncodeHintType, Object> hintmap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        Context context = FNApplicationHelper.application().getContext();
        // The side is three quarters of the screen width in pixels: if the width converts to 720
        // px, 720 * 3 / 4 gives a 540 by 540 code. The hint map is empty, so the writer uses its
        // default settings.
        int screenwidth = (int) FNUtil.convertDpToPixel(context.getResources().getConfiguration().screenWidthDp, context);
        int smallerDimension = (screenwidth * 3) / 4;
        try {
            bitMatrix = new MultiFormatWriter().
                    encode(value, BarcodeFormat.QR_CODE, smallerDimension, smallerDimension, hintmap);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            return barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            return null;
        }
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.share_url) {
            shareAppLink();
        } else if (view.getId() == R.id.downloadBtn) {
            File file = downloadQRImg();
            // Only a successfully written file is opened, with a MIME type taken from its .png
            // name.
            if (!isEmpty(file)) {
                FNFileUtil.openFile(file, FNFileUtil.mimeType(file.getName()));
            }
        }
    }

    private File downloadQRImg() {
        // Any earlier QR_Code.png is deleted first, so each download replaces the single file at
        // this fixed path.
        File file = new File(FNObjectUtil.join('/', FNFileUtil.mediaDir(), "QR_Code.png"));
        if (file.exists()) {
            FNFileUtil.deleteFile(file);
            file = new File(FNObjectUtil.join('/', FNFileUtil.mediaDir(), "QR_Code.png"));
        }

        if (isEmpty(this.bitmap))
            return null;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] byteArray = bytes.toByteArray();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            file.createNewFile();
            outputStream.write(byteArray);
        } catch (Exception e) {
            FNExceptionUtil.logException(e);
            return null;
        } finally {
            try {
                if (isNonEmpty(outputStream))
                    outputStream.close();
            } catch (Exception e) {
                // close failures are ignored
            }
        }
        return file;
    }

    private void shareAppLink() {
        // Sends the link as plain text through a chooser titled with the invite menu string. The
        // link is whatever setQRImage read, possibly empty.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, this.shareAppLink);
        intent.setType(HttpContentType.TEXT_PLAIN.toString());
        startActivity(Intent.createChooser(intent, FNStringUtil.getStringForID(R.string.MENU_INVITE)));
    }
}
