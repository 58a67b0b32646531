/*
 * Robolectric tests for the H5 content screen. Each test builds BaseContentActivity once
 * TestSupport has prepared the server and a signed-in phone, then calls the JavaScript bridge
 * object directly, the way the page would. The screen answers the page by loading javascript:
 * URLs, so the tests read each answer as the WebView's last loaded URL. The tests cover login
 * info, toasts, status bar colour, location, QR scanning and its cancel, sign-out, and the back
 * key.
 */
package com.example.xdemo;

import static com.example.xdemo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.xdemo.util.DataUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContentScreenTest {
    private BaseContentActivity content;
    private WebView webView;
    /** the bridge object, called as the H5 page calls window.android */
    private BaseContentActivity.JavascriptInterfaceFromVue android;

    @Before
    public void setUp() throws Exception {
        // Both are prepared before the activity is built, so the screen starts signed in.
        TestSupport.useServer();
        TestSupport.signedIn(TestSupport.newPhone());
        content = Robolectric.buildActivity(BaseContentActivity.class).setup().get();
        webView = content.findViewById(R.id.webView);
        // The test uses the same object the WebView has registered under the name android.
        android = (BaseContentActivity.JavascriptInterfaceFromVue) shadowOf(webView).getJavascriptInterface("android");
    }

    private String lastScript() {
        // Idles the main looper so any work the bridge posted has run before the last loaded URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void bridgeGivesLoginInfoToastsAndStatusBar() {
        // The first load is the page address itself, before any bridge call.
        assertEquals("http://127.0.0.1:8081/bustool", lastScript());
        android.getLoginInfo();
        // The expected token is read from the same preferences key, so the test needs no fixed
        // value.
        assertEquals("javascript:setLoginInfo('" + DataUtil.getStringValue("AppToken") + "')", lastScript());

        // The argument is a JSON object in which message is the text and long selects the
        // duration.
        android.showToast("{\"message\":\"短提示\"}");
        lastScript();
        assertEquals("短提示", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        android.showToast("{\"message\":\"长提示\",\"long\":true}");
        lastScript();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // debug messages are for the developer tools, which are off in this build
        android.showToast("{\"message\":\"调试\",\"debug\":true}");
        lastScript();
        // The latest toast is still the previous one, which shows the debug message was not shown.
        assertEquals("长提示", ShadowToast.getTextOfLatestToast());

        android.setStatusBarColor("#FF5722");
        lastScript();
        // The colour string goes through Color.parseColor, so the window holds exactly that value.
        assertEquals(Color.parseColor("#FF5722"), content.getWindow().getStatusBarColor());
        android.resetStatusBarColor("");
        lastScript();
        // The reset returns the bar to white whatever argument is passed.
        assertEquals(Color.WHITE, content.getWindow().getStatusBarColor());
    }

    @Test
    public void locationIsHandedToThePage() throws Exception {
        // Granted before location starts, so the client is allowed to read the system location
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager manager = (LocationManager) content.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.startLocation();
        lastScript();
        Location place = new Location(LocationManager.GPS_PROVIDER);
        // Fixed coordinates, so the answer can be compared within a tolerance.
        place.setLatitude(34.69037);
        place.setLongitude(112.50604);
        place.setAccuracy(5);
        // Sends up to 30 fixes until the page receives a setLocation call. Each fix gets fresh
        // times so it is not treated as an old position.
        for (int i = 0; i < 30 && !lastScript().startsWith("javascript:setLocation("); i++) {
            place.setTime(System.currentTimeMillis());
            place.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(place);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        String script = lastScript();
        assertTrue(script, script.startsWith("javascript:setLocation('{"));
        // AMap answers in its own coordinates (GCJ-02), a few hundred metres from the GPS fix
        JSONObject answer = JSON.parseObject(script.substring("javascript:setLocation('".length(), script.length() - 2));
        // An error code of 0 means the fix succeeded.
        assertEquals(0, answer.getIntValue("errorCode"));
        // A tolerance of 0.01 degrees is about a kilometre, which leaves room for the coordinate
        // shift.
        assertEquals(34.69037, answer.getDoubleValue("lat"), 0.01);
        assertEquals(112.50604, answer.getDoubleValue("lng"), 0.01);
        // Stopped so that no more callbacks reach the screen after the test.
        android.stopLocation();
    }

    /** Opens the scanner as the page does and hands its result back to the content screen. */
    private CaptureScanActivity openScanner() {
        android.startQrScan();
        lastScript();
        // Request code 101 is how the screen recognises the scanner's result.
        ShadowActivity.IntentForResult started = shadowOf(content).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(CaptureScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is built from the exact intent the screen started, so it sees the same
        // extras.
        return Robolectric.buildActivity(CaptureScanActivity.class, started.intent).setup().get();
    }

    private void returnResult(CaptureScanActivity scanner) {
        // The scanner must already have finished itself after setting its result.
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent to the content screen the way
        // onActivityResult would receive them.
        shadowOf(content).receiveResult(new Intent(content, CaptureScanActivity.class),
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedQrTextIsHandedToThePage() throws Exception {
        CaptureScanActivity scanner = openScanner();
        // Reads the private field so preview frames can be driven by hand.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21-sized frame holds width*height luminance bytes plus half as much colour data, so
        // 640x480 gives 460800 bytes. Filling it with 255 gives a white frame with no code in it.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        shadowOf(camera).invokePreviewCallback(blank);
        // No code is found, so the scanner keeps waiting.
        assertFalse(scanner.isFinishing());

        byte[] frame = blank.clone();
        BitMatrix qr = new QRCodeWriter().encode("bus \"K1\"", BarcodeFormat.QR_CODE, 160, 160);
        // Centres the 160x160 code; for a 640x480 preview, left is 240 and top is 160.
        int left = (size.width - 160) / 2, top = (size.height - 160) / 2;
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                // Dark modules become black pixels in the luminance plane only, which is all the
                // decoder reads.
                if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful decode releases the camera straight away.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        returnResult(scanner);
        // The decoded text reaches the page inside a double-quoted string with its own quotes
        // escaped, so the page receives it literally.
        assertEquals("javascript:setScanResult(\"bus \\\"K1\\\"\")", lastScript());
    }

    @Test
    public void scannerBackButtonCancels() {
        CaptureScanActivity scanner = openScanner();
        // The back button ends the scan, and the page is then told cancel.
        scanner.findViewById(R.id.back_btn).performClick();
        returnResult(scanner);
        assertEquals("javascript:setScanResult('cancel')", lastScript());
    }

    @Test
    public void backToLoginClearsTheToken() {
        // Signing out should clear the stored token, finish this screen and open the login screen.
        android.backToLogin("");
        lastScript();
        assertTrue(content.isFinishing());
        assertEquals("", DataUtil.getStringValue("AppToken"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyExitsFromATabPageOnTheSecondPress() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Home goes into the history first and a detail page is pushed after it, so one back press
        // leads to home.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8081/bustool/#/home");
        // other keys, such as volume, are not the back key
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Two presses are sent, so that if volume were handled like back the second one would
        // finish the screen.
        content.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        content.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        assertFalse(content.isFinishing());
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8081/bustool/#/trip/detail");
        // On a page other than home, back goes back in the WebView history and the key is
        // consumed.
        assertTrue(content.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("http://127.0.0.1:8081/bustool/#/home", webView.getUrl());
        assertFalse(content.isFinishing());

        assertTrue(content.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // On home the first press only warns, as UIHelper.exitApp does.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(content.isFinishing());
        assertTrue(content.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // A second press inside the two-second window finishes the screen.
        assertTrue(content.isFinishing());
    }
}
