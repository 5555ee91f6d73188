/*
 * Shares lights as QR codes through the account tab's Sharing screen. A shared light is the text
 * "id:password", compressed with zlib and encoded in Base64. The first test decodes the QR bitmap
 * the app draws with ZXing and inflates the result. The scan helpers do the reverse: they build a
 * QR PNG, point CaptureActivity.IMAGE_PROPERTY at it, run CaptureActivity, and return its result
 * to the Sharing screen. Each outcome is checked through the toasts and the lights the app stores.
 */
package com.galderio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.bluetooth.data.BulkStatus;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.deviceInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.encode.CodeCreator;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** Sharing lights by QR code, from the account tab: the code a light is shared as, and scanning one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * WIFI is stored through storeWifiLights and looked up in getData, while BLE is looked up with
     * getSelectSaves.
     */
    private static final String WIFI = "010200000002000000015ccf7f000001";
    private static final String BLE = "LA30000210002";

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        // The property is cleared so that no later test's CaptureActivity reads this test's PNG.
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
        AppHost.reset();
    }

    @Test
    public void shareShowsTheLightsCodeWithTheUserName() throws Exception {
        CenterActivity center = SignIn.logIn("Ann");
        AppHost.storeWifiLights(WIFI);
        SharePreActivity pre = openSharing(center);
        pre.findViewById(R.id.rl_share).performClick();
        SharingActivity sharing = AppHost.follow(pre, SharingActivity.class);
        RecyclerView list = sharing.findViewById(R.id.rv_share);
        // The light stored at the start is the only light, so it is the list's first row.
        list.getChildAt(0).performClick();
        QRcodeGenerateActivity qr = AppHost.follow(sharing, QRcodeGenerateActivity.class);
        ImageView code = qr.findViewById(R.id.iv_english_logo);
        AppHost.waitFor("the QR code", 5000, () -> code.getDrawable() != null);
        AppHost.shot(qr, "share-qrcode");

        assertEquals("Ann", ((TextView) qr.findViewById(R.id.tv_name)).getText().toString());
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing reads the QR code from the image's ARGB pixels, giving the Base64 text the app
        // encoded.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.decode(text, Base64.NO_WRAP));
        // The share text is well under 100 bytes, and inflate returns how many bytes it wrote, so
        // only that many are turned into a string.
        byte[] share = new byte[100];
        // The text after the colon is the light's password, as the scan test shows when it stores
        // "123" as the device password.
        assertEquals(WIFI + ":123", new String(share, 0, inflater.inflate(share)));
    }

    @Test
    public void scanningASharedWifiLightAddsItOfflineAndToTheCloud() throws Exception {
        CenterActivity center = SignIn.logIn("Bob");
        SharePreActivity pre = openSharing(center);
        scan(pre, WIFI + ":123");

        // The app finds the light's index by its id, then reads the light at that index.
        deviceInfo light = App.getApp().getData().get(App.getApp().foundIndexInfoById(App.getApp().getData(), WIFI));
        assertEquals(WiFiStatus.OFFLINE, light.getStatus());
        assertEquals("123", light.getDevicePassword());
        // The Sharing screen finishes once the cloud has answered the push.
        AppHost.waitFor("the cloud's answer", 5000, pre::isFinishing);
        assertEquals(pre.getString(R.string.push_success), AppHost.toast());
        AppHost.follow(pre, CenterActivity.class);
        // SignIn.cloudDevices asks the server directly, so this confirms that the push reached the
        // account.
        assertTrue(SignIn.cloudDevices().contains(WIFI));
    }

    @Test
    public void scanningAddsBleLightsAndRefusesHeldLightsAndOtherCodes() throws Exception {
        // No login is needed here, because a BLE light is only added on the device.
        SharePreActivity pre = openSharing(AppHost.enterHome());
        scan(pre, BLE + ":0000");
        DeviceModel light = App.getApp().getSelectSaves(BLE);
        assertEquals(BulkStatus.OFFLINE, light.getStatus());
        assertEquals(2, light.getDeviceId());
        assertEquals(pre.getString(R.string.str_success_share), AppHost.toast());

        pre = AppHost.open(SharePreActivity.class, new Intent());
        // The same light is scanned again and is refused as one the app already holds.
        scan(pre, BLE + ":0000");
        assertEquals(pre.getString(R.string.str_err_share1), AppHost.toast());
        // A shorter id is refused as an invalid share.
        scan(pre, "LA3000021:0000");
        assertEquals(pre.getString(R.string.str_err_share), AppHost.toast());
        // Text that is not Base64-encoded zlib data is refused in the same way.
        scanText(pre, "https://example.com/lights?id=1");
        assertEquals(pre.getString(R.string.str_err_share), AppHost.toast());
        AppHost.storeWifiLights(WIFI);
        scan(pre, WIFI + ":123");
        // A Wi-Fi light that is already stored is refused as one already held.
        assertEquals(pre.getString(R.string.str_err_share1), AppHost.toast());
        // The refusals added nothing, so there is still one BLE light and one Wi-Fi light.
        assertEquals(1, App.getApp().getDevicesList().size());
        assertEquals(1, App.getApp().getDataSize());
    }

    /** From the home screen: the account tab, then its Sharing row. */
    private static SharePreActivity openSharing(CenterActivity center) {
        // The test lets the account tab settle for 300 ms before it clicks the Sharing row.
        center.findViewById(R.id.account_tab).performClick();
        AppHost.idle(300);
        center.findViewById(R.id.rl_sharing).performClick();
        return AppHost.follow(center, SharePreActivity.class);
    }

    /** Scan on the Sharing screen, the camera seeing the QR code of Base64(zlib(share)). */
    private static void scan(SharePreActivity pre, String share) throws Exception {
        // The deflater needs finish() before deflate() so that it writes the complete zlib stream.
        // The 200-byte buffer is enough for these short texts, and only the length bytes it fills
        // are encoded.
        Deflater deflater = new Deflater();
        deflater.setInput(share.getBytes());
        deflater.finish();
        byte[] zlib = new byte[200];
        int length = deflater.deflate(zlib);
        scanText(pre, Base64.encodeToString(zlib, 0, length, Base64.NO_WRAP));
    }

    /** Scan on the Sharing screen, the camera seeing the QR code of text. */
    private static void scanText(SharePreActivity pre, String text) throws Exception {
        // The 400 by 400 QR image is saved as a PNG. IMAGE_PROPERTY then points CaptureActivity at
        // that file.
        Bitmap qr = CodeCreator.createQRCode(text, 400, 400, null);
        File png = new File("target/screens/scan.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());

        pre.findViewById(R.id.rl_scan).performClick();
        // The screen started the scan for a result. The test builds that CaptureActivity from the
        // same intent, runs it through setup(), and passes its result code and intent back to the
        // screen, which handles them as the scan's result.
        ShadowActivity.IntentForResult started = shadowOf(pre).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        shadowOf(pre).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The screen gets 200 ms to handle the result before the caller reads the toasts or the
        // stored lights.
        AppHost.idle(200);
    }
}
