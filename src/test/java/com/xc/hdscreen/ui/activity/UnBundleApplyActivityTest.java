/*
 * Exercises the unbinding request form, which needs a contact email and name, a photo, a device id
 * read from a QR code, and an agreement tick before submit. Native graphics mode makes bitmaps
 * hold real pixels, which both the QR decoding and the photo preview need. setUp installs Camera
 * before the screen starts, so Camera.takePicture can feed bitmaps both to the form's photo
 * capture and to QRActivity. The scan helper runs QRActivity as its own screen and passes its
 * result back by hand, because screens built separately by Robolectric do not deliver results to
 * each other.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ru.carcam.R;
import com.xc.hdscreen.Camera;
import com.xc.hdscreen.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnBundleApplyActivityTest {
    private ActivityController<UnBundleApplyActivity> controller;
    private UnBundleApplyActivity unbundle;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Camera.install();
        controller = Robolectric.buildActivity(UnBundleApplyActivity.class).setup();
        unbundle = controller.get();
        // The form stays hidden until the unbundle button is pressed, so every test starts with
        // the form open.
        unbundle.findViewById(R.id.unbundle_btn).performClick();
        assertEquals(View.VISIBLE, unbundle.findViewById(R.id.unbundle_II).getVisibility());
    }

    private static Bitmap qrCode(String text) throws Exception {
        // Each set module of the 400 by 400 matrix becomes a black pixel and every other pixel
        // becomes white, giving a code the scanner can decode.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    /**
     * A plain grey picture with no code in it, used both as a photo and as a scan that must fail.
     */
    private static Bitmap photo() {
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        return bmp;
    }

    private void scan(Bitmap picture) throws Exception {
        unbundle.findViewById(R.id.qr_device_ll).performClick();
        // The screen starts the scanner for a result. The recorded intent is reused when the
        // result is passed back, so the request code matches.
        Intent started = shadowOf(unbundle).getNextStartedActivityForResult().intent;
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, started).setup().get();
        Camera.takePicture(qr, picture);
        assertTrue(qr.isFinishing());
        ShadowActivity shadowQr = shadowOf(qr);
        shadowOf(unbundle).receiveResult(started, shadowQr.getResultCode(), shadowQr.getResultIntent());
    }

    /**
     * Reset before the click so the returned text belongs to this submit only. Because the text is
     * read at once, this helper only suits checks whose toast appears without waiting on the
     * server.
     */
    private String toastAfterSubmit() {
        ShadowToast.reset();
        unbundle.findViewById(R.id.unbundle_commit_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(String email, String name) {
        ((EditText) unbundle.findViewById(R.id.email_et)).setText(email);
        ((EditText) unbundle.findViewById(R.id.name_et)).setText(name);
    }

    @Test
    public void scanPhotoAgreeAndSubmitSendsTheRequest() throws Exception {
        type("alice@mail.test", "Alice Martin");
        unbundle.findViewById(R.id.upload_pictures).performClick();
        // the camera answers a new instance of the screen
        unbundle = controller.recreate().get();
        Camera.takePicture(unbundle, photo());
        assertEquals(View.VISIBLE, unbundle.findViewById(R.id.device_img).getVisibility());

        scan(qrCode("1000100001"));
        assertEquals("1000100001", ((TextView) unbundle.findViewById(R.id.device_id_tx)).getText().toString());
        // Once a code is read, the scan entry is hidden and the id is shown in its place.
        assertEquals(View.GONE, unbundle.findViewById(R.id.qr_device_ll).getVisibility());

        // Submit stays disabled until the agreement is ticked.
        assertTrue(!unbundle.findViewById(R.id.unbundle_commit_btn).isEnabled());
        unbundle.findViewById(R.id.agree_img).performClick();
        toastAfterSubmit();
        TestServer.idleUntil(() -> unbundle.isFinishing());
        assertEquals(unbundle.getString(R.string.apply_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitChecksShowTheirMessages() throws Exception {
        // Ticked first so that the submit button is enabled and each click reaches the form
        // checks.
        unbundle.findViewById(R.id.agree_img).performClick();
        // The checks fire in this order: email, name, scanned device, then photo.
        assertEquals(unbundle.getString(R.string.mail_null), toastAfterSubmit());
        type("alice@mail.test", "");
        assertEquals(unbundle.getString(R.string.account_null), toastAfterSubmit());
        type("alice@mail.test", "Alice Martin");
        assertEquals(unbundle.getString(R.string.qr_device), toastAfterSubmit());

        ShadowToast.reset();
        scan(photo());
        assertEquals(unbundle.getString(R.string.qr_failure), ShadowToast.getTextOfLatestToast());
        // A code that decodes fine but names an unknown device passes the local checks, so the
        // photo check comes next.
        scan(qrCode("9999999999"));
        assertEquals(unbundle.getString(R.string.add_pic), toastAfterSubmit());

        unbundle.findViewById(R.id.upload_pictures).performClick();
        Camera.takePicture(unbundle, photo());
        toastAfterSubmit();
        // The server refuses the unknown id, and the screen stays open with the upload entry still
        // shown.
        TestServer.idleUntil(() -> "device not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, unbundle.findViewById(R.id.upload_pictures).getVisibility());
        assertTrue(!unbundle.isFinishing());
    }
}
