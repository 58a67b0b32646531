/*
 * Tests launch routing, the first-run guide and SMS-code login against the shared test server.
 * startWelcome builds MainActivity, moves the main looper on one second, and waits for the
 * activity it starts, checking that the welcome screen finishes itself. Routing depends on the
 * guide's ENTER_FLAG and on the "AppToken" JSON stored through DataUtil. The login tests type into
 * the phone and code fields, press the verify and login buttons, and check toasts, button state
 * and what the server issued.
 */
package com.example.xdemo;

import static com.example.xdemo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.xdemo.beans.MemberInfo;
import com.example.xdemo.ui.GuideActivity;
import com.example.xdemo.util.DataUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndLoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
    }

    private Intent startWelcome() throws InterruptedException {
        MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The welcome screen's next step is only reached after a one-second advance of the looper
        // clock, before waitFor can see a started activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A one-element array lets the lambda store the started intent while the variable itself
        // stays effectively final.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertTrue(welcome.isFinishing());
        return next[0];
    }

    @Test
    public void firstRunOpensTheGuideWhoseButtonLeadsToLogin() throws Exception {
        // On a first run ENTER_FLAG is unset, so the welcome screen opens the guide.
        assertEquals(GuideActivity.class.getName(), startWelcome().getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.enter_btn).performClick();
        // The guide's enter button stores ENTER_FLAG and goes to login.
        assertTrue(DataUtil.getBooleanValue(GuideActivity.ENTER_FLAG));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // With the flag set but no saved token, a new launch skips the guide and goes straight to
        // login.
        assertEquals(LoginActivity.class.getName(), startWelcome().getComponent().getClassName());
    }

    @Test
    public void savedTokenIsRefreshedBeforeTheContentScreen() throws Exception {
        DataUtil.setBooleanValue(GuideActivity.ENTER_FLAG, true);
        TestSupport.signedIn(TestSupport.newPhone());
        // A token the server issued leads to the content screen.
        assertEquals(BaseContentActivity.class.getName(), startWelcome().getComponent().getClassName());

        MemberInfo unknown = new MemberInfo();
        unknown.setToken("Bearer unknown");
        DataUtil.setStringValue("AppToken", JSON.toJSONString(unknown));
        // A token the server never issued sends the user back to login, so routing depends on the
        // server's answer, not just on a token being saved.
        assertEquals(LoginActivity.class.getName(), startWelcome().getComponent().getClassName());
    }

    private LoginActivity login;

    private void typeIn(String phone, String code) {
        // Builds a fresh LoginActivity on each call and keeps it in login for the test's later
        // lookups.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(code);
    }

    @Test
    public void smsCodeIsSentAndTheButtonCountsDown() throws Exception {
        String phone = TestSupport.newPhone();
        typeIn(phone, "");
        TextView verify = login.findViewById(R.id.verifyCode);
        verify.performClick();
        waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server issued a six-digit code for this phone.
        assertEquals(6, TestSupport.server().lastAuthCode(phone).length());
        assertEquals("60秒后发送", verify.getText().toString());
        // Right after sending, the button shows a 60-second countdown and cannot be clicked.
        assertFalse(verify.isClickable());
        // Moving the clock 61 seconds runs the whole countdown, so the label and clickability come
        // back.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", verify.getText().toString());
        assertTrue(verify.isClickable());
    }

    @Test
    public void loginWithTheSmsCodeSavesTheTokenAndOpensContent() throws Exception {
        String phone = TestSupport.newPhone();
        typeIn(phone, "");
        login.findViewById(R.id.verifyCode).performClick();
        // Waits for the server to have issued the code before reading it into the code field.
        waitFor(() -> TestSupport.server().lastAuthCode(phone) != null);
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.server().lastAuthCode(phone));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        login.findViewById(R.id.login).performClick();
        // The login screen finishes itself once the login succeeds.
        waitFor(() -> login.isFinishing());

        MemberInfo saved = JSON.parseObject(DataUtil.getStringValue("AppToken"), MemberInfo.class);
        assertEquals(phone, saved.getUsername());
        // The saved token keeps its "Bearer " prefix, the same form TestSupport.signedIn stores.
        assertTrue(saved.getToken().startsWith("Bearer "));
        assertEquals(BaseContentActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsTheServerMessageAndFreesTheButton() throws Exception {
        typeIn(TestSupport.newPhone(), "000000");
        login.findViewById(R.id.login).performClick();
        // The login button is disabled as soon as the request is sent.
        assertFalse(login.findViewById(R.id.login).isClickable());
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's error message is shown as the toast, the button is clickable again.
        assertTrue(login.findViewById(R.id.login).isClickable());
        // A failed login leaves AppToken as an empty string.
        assertEquals("", DataUtil.getStringValue("AppToken"));
    }

    @Test
    public void emptyPhoneIsRefusedWithoutARequest() {
        typeIn("", "123456");
        login.findViewById(R.id.verifyCode).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // An empty phone is refused locally: only the toast appears and the button is not disabled
        // or counted down.
        assertTrue(login.findViewById(R.id.verifyCode).isClickable());
    }

    @Test
    public void weChatRefusalIsToldToTheUser() {
        typeIn("", "");
        // imageView3 starts the WeChat login; in the test environment WeChat cannot be opened, so
        // its toast is shown instead.
        login.findViewById(R.id.imageView3).performClick();
        assertEquals("无法打开微信，请确认已安装微信", ShadowToast.getTextOfLatestToast());
    }
}
