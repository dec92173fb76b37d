/*
 * Opens the share screen through the MeTab rule, decodes the QR bitmap it shows with ZXing, and
 * checks that the encoded text is the share URL the test backend serves. It then taps save with a
 * media store provider registered and checks for the saved-to-album toast and a non-empty saved
 * result.
 */
package com.cydarex.qkvideo.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;

import com.cydarex.qkvideo.SystemMediaStore;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.ui.user.MeTab;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(TestHost.Runner.class)
public class ShareAppActivityTest {
    @Rule
    public final MeTab host = new MeTab();

    @Test
    public void theSharePageShowsAQrCodeOfTheBackendsShareUrl() throws Exception {
        ShareAppActivity share = host.open(ShareAppActivity.class, new Intent());
        // The QR image arrives asynchronously, so the looper is idled until the ImageView holds a
        // BitmapDrawable.
        TestHost.idleUntil("the QR code", () -> share.imageQrcode.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) share.imageQrcode.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // ARGB pixels are copied with a stride equal to the width, the layout RGBLuminanceSource
        // reads.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        assertEquals(TestHost.backend() + "download/app-2.1.0.apk", text);
        // The first check pins the URL to the backend's fixture, and this one ties it to a live
        // getShareInfo call, so a change on either side fails the test.
        assertEquals(MeTab.api().getShareInfo().blockingFirst().getData().getShare_url(), text);

        // The provider is registered under MediaStore.AUTHORITY before the save click, so the
        // insert the click makes has a provider to reach.
        Robolectric.setupContentProvider(SystemMediaStore.class, MediaStore.AUTHORITY);
        share.tvSave.performClick();
        assertEquals("已保存到相册", MeTab.lastToast());
        assertTrue(SystemMediaStore.lastSaved().length() > 0);
    }
}
