/*
 * Reads a QR code from a photo taken with the system camera rather than from a live preview.
 * onCreate sizes the frame, deletes the previous picture file and launches the camera straight
 * away with that file as its output. When the camera returns, onActivityResult decodes the saved
 * JPEG with ZXing and hands the text back to the caller. It finishes either way.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.hdscreen.ui.views.TitleView;

import java.io.File;

/**
 * Scans a QR code: takes a picture with the system camera, decodes the code in it and returns
 * RESULT_OK with the text under "scan_result" (null when no code could be read). Leaving the
 * camera without a picture returns RESULT_CANCELED.
 */
public class QRActivity extends BaseActivity {
    /**
     * Request code for the camera; results that carry any other code are ignored.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * The camera writes here and decode reads it back; it is one fixed file name in the picture
     * cache, reused by every scan.
     */
    private File picture;

    /**
     * @param frameSize side of the square scan frame, in dp
     */
    public static void startQRActivityForResult(Activity ac, int requestCode, int frameSize) {
        Intent intent = new Intent(ac, QRActivity.class);
        intent.putExtra("frame_size", frameSize);
        ac.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        TitleView title = (TitleView) findViewById(R.id.qr_title);
        title.setTitle(R.string.scan_qr);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView frame = (ImageView) findViewById(R.id.qr_frame);
        // Converts dp to pixels: 270 dp, the default when the extra is absent, becomes a 540 px
        // square on a density-2 screen.
        int side = (int) (getIntent().getIntExtra("frame_size", 270) * getResources().getDisplayMetrics().density);
        frame.setLayoutParams(new LinearLayout.LayoutParams(side, side));
        picture = new File(LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH), "qr_scan.jpg");
        // Removing the previous scan keeps decode from reading an old picture if the camera saves
        // nothing.
        picture.delete();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera stores the full picture in the file, so decode reads the
        // file and the returned data intent is not used.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        startActivityForResult(camera, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PICTURE) {
            return;
        }
        // Any other result code leaves the default RESULT_CANCELED in place.
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("scan_result", decode());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * @return the text of the QR code in the picture, or null
     */
    private String decode() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size, so the sample factor can be chosen without loading
        // the whole picture.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), opts);
        // Integer division: a 4000 × 3000 photo gives 4000 / 1024 = 3. Anything under 2048 px on
        // its longest side keeps 1, and a failed size read (0 or -1) also ends at 1.
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1024);
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(picture.getPath(), opts);
        if (bmp == null) {
            return null;
        }
        // RGBLuminanceSource takes the ARGB pixels row by row, so the stride passed to getPixels
        // is the bitmap's width.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
