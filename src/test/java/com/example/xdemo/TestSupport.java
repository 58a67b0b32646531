package com.example.xdemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.example.busservice.BusServer;
import com.example.xdemo.beans.MemberInfo;
import com.example.xdemo.http.RequestHelper;
import com.example.xdemo.util.DataUtil;
import com.example.xdemo.util.UIHelper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** The server stand-in, shared by the tests, and what the tests do around the app. */
final class TestSupport {
    /**
     * One server serves every test in the JVM. It is created on first use, and synchronized so
     * that concurrent first calls still create only one.
     */
    private static BusServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    static synchronized BusServer server() {
        if (server == null) {
            try {
                // Port 0 asks for any free port, and useServer reads the chosen one back with
                // getPort. The trust store properties are null when unset.
                server = new BusServer(0, System.getProperty("javax.net.ssl.trustStore"),
                        System.getProperty("javax.net.ssl.trustStorePassword"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the app's host setting at the stand-in and forgets the clicks of earlier tests. */
    static void useServer() throws Exception {
        RequestHelper.setHost("127.0.0.1", String.valueOf(server().getPort()), "127.0.0.1", "8081");
        // UIHelper keeps these times in static fields that outlive a test. Zeroing them keeps an
        // earlier test's clicks from affecting this one.
        ReflectionHelpers.setStaticField(UIHelper.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(UIHelper.class, "lastExitTime", 0L);
    }

    static String newPhone() {
        // Example: the first call gives "13800000001". The counter never repeats within the JVM.
        return String.valueOf(13800000000L + phones.incrementAndGet());
    }

    /** Saves AppToken as a login does, with a token the stand-in issued. */
    static void signedIn(String phone) throws Exception {
        MemberInfo info = new MemberInfo();
        info.setToken(server().loginToken(phone));
        info.setUsername(phone);
        DataUtil.setStringValue("AppToken", JSON.toJSONString(info));
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms sleep give the 10 s limit. The time spent idling the looper is not
        // counted.
        for (int i = 0; i < 1000; i++) {
            // Idles before each check so that callbacks already posted to the main thread are
            // delivered first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached in 10 s");
    }
}
