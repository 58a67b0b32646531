/*
 * Drives the tab host and MommyHouseActivity, the sign-in steps screen, under Robolectric. Each
 * test uses a freshly numbered signed-in phone, so server-side sign counts start at zero.
 * signedBefore seeds sign records on the server before the screen opens. openHouse waits until the
 * activity has loaded its ten StepBeans, read by reflection. Check-in is simulated by a click plus
 * a fed-back scanner result. Later dialogs are found with dialogAfter, so each step must capture
 * the latest dialog before the click that opens the next one.
 */
package com.example.xdemo;

import static com.example.xdemo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.xdemo.beans.StepBean;
import com.example.xdemo.ui.TabHostActivity;
import com.example.xdemo.ui.dialog.UniversalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabsAndMommyHouseTest {
    /**
     * A new number per test from TestSupport.newPhone, so sign records from other tests never
     * count here.
     */
    private String phone;
    /**
     * Set by openHouse or, in the dialog test, built directly; steps() reads from it.
     */
    private MommyHouseActivity house;

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
        phone = TestSupport.newPhone();
        TestSupport.signedIn(phone);
    }

    /**
     * The time string is passed as-is to the server, in the "yyyy-MM-dd HH:mm:ss" form used
     * throughout these tests.
     */
    private void signedBefore(int times, String signTime) {
        for (int i = 0; i < times; i++) TestSupport.server().recordSign(phone, signTime);
    }

    private List<StepBean> steps() {
        // Reads the activity's private list by field name, so renaming mStepBeans in the activity
        // breaks every test that uses steps().
        return ReflectionHelpers.getField(house, "mStepBeans");
    }

    private void openHouse() throws Exception {
        house = Robolectric.buildActivity(MommyHouseActivity.class).setup().get();
        // The screen always shows ten steps, so reaching size 10 means the step request has come
        // back and been applied.
        waitFor(() -> steps().size() == 10);
    }

    private Dialog dialogAfter(Dialog previous) throws Exception {
        // Waits for a dialog that differs by identity from previous and is showing. With a null
        // previous the condition stays false until some dialog exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeTabEntries() {
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // Runs posted work so the pager and its pages are set up before the adapter count is read.
        shadowOf(tabs.getMainLooper()).idle();
        assertEquals(4, ((ViewPager) tabs.findViewById(R.id.main_viewpager)).getAdapter().getCount());
        // home5 is an entry with no screen yet and only shows the placeholder toast.
        tabs.findViewById(R.id.home5).performClick();
        assertEquals("相关功能敬请期待", ShadowToast.getTextOfLatestToast());

        View image = tabs.findViewById(R.id.frame_iv);
        // home9 reveals the full-screen image, and clicking the image hides it again.
        tabs.findViewById(R.id.home9).performClick();
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals(View.GONE, image.getVisibility());

        // home1 is the entry that starts MommyHouseActivity.
        tabs.findViewById(R.id.home1).performClick();
        assertEquals(MommyHouseActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherTabsShowTheirScreens() {
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tabs.findViewById(R.id.tab_mine).performClick();
        // Idling lets the mine page attach its views before layout_mine3 is looked up.
        shadowOf(tabs.getMainLooper()).idle();
        tabs.findViewById(R.id.layout_mine3).performClick();
        assertEquals("相关功能敬请期待", ShadowToast.getTextOfLatestToast());
        tabs.findViewById(R.id.tab_riding).performClick();
        shadowOf(tabs.getMainLooper()).idle();
        // After switching to the riding tab, the mine layout is gone and the container holds one
        // child, so tabs replace each other rather than stacking.
        assertEquals(null, tabs.findViewById(R.id.layout_mine3));
        assertEquals(1, ((android.view.ViewGroup) tabs.findViewById(R.id.tab_container)).getChildCount());
    }

    @Test
    public void stepsMarkTodayAfterYesterdaysSignIn() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Worked example: one sign yesterday makes step 0 that day with state 1, done. Step 1 is
        // today with state 0, open, and the other eight are -1, not yet reachable.
        signedBefore(1, new SimpleDateFormat("yyyy-MM-dd 08:00:00").format(yesterday.getTime()));
        openHouse();
        List<Integer> states = new ArrayList<>();
        for (StepBean step : steps()) states.add(step.getState());
        assertEquals(List.of(1, 0, -1, -1, -1, -1, -1, -1, -1, -1), states);
        // Step days are shown in "MM.dd" form, and the first step is dated to the earliest sign.
        assertEquals(new SimpleDateFormat("MM.dd").format(yesterday.getTime()), steps().get(0).getDay());
        // Only the fixed prefix of the summary label is checked, so the rest of the text may
        // change.
        assertTrue(((TextView) house.findViewById(R.id.textView3)).getText().toString().startsWith("累计扫码10次"));
    }

    /** Check-in as the app does it: the scanner's result comes back under request code 101. */
    private void checkIn(String busId) {
        // The check-in button starts CaptureScanActivity for a result.
        house.findViewById(R.id.check_in).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(house).getNextStartedActivityForResult();
        assertEquals(CaptureScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Delivering RESULT_OK with the bus id under RESULT_MESSAGE makes the activity handle it
        // as a completed scan.
        shadowOf(house).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(CaptureScanActivity.RESULT_MESSAGE, busId));
    }

    @Test
    public void checkInIsSentAndTheStepsReload() throws Exception {
        openHouse();
        // With no earlier signs the first step is today's and open (state 0).
        assertEquals(0, steps().get(0).getState());
        checkIn("bus-K1-07");
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // waitFor's idle runs only messages already due, so the clock is moved on one second to
        // let any delayed reload run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> steps().size() == 10 && steps().get(0).getState() == 1);
    }

    @Test
    public void tenthCheckInShowsTheReward() throws Exception {
        // Nine earlier signs make the check-in below the tenth, which earns the reward.
        signedBefore(9, "2026-01-01 08:00:00");
        openHouse();
        Dialog before = ShadowDialog.getLatestDialog();
        checkIn("bus-K1-07");
        Dialog reward = dialogAfter(before);
        assertEquals("获得A店铺兑换券\n免费兑换面包一个",
                ((TextView) reward.findViewById(R.id.dialog_message_textview)).getText().toString());
        // The reward dialog has only a confirm button; its cancel button is hidden.
        assertEquals(View.GONE, reward.findViewById(R.id.cancel_button).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the tenth sign the steps start over, so the first step is open again (state 0)
        // instead of done.
        waitFor(() -> steps().size() == 10 && steps().get(0).getState() == 0);
    }

    private Dialog openWallet() throws Exception {
        // Captured before the click so dialogAfter treats the wallet as the new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        house.findViewById(R.id.couponList).performClick();
        return dialogAfter(before);
    }

    @Test
    public void exchangedCouponLeavesTheWalletAndEntersTheLog() throws Exception {
        signedBefore(10, "2026-01-01 08:00:00");
        openHouse();
        Dialog wallet = openWallet();
        RadioGroup coupons = wallet.findViewById(R.id.dialog_radio_group);
        // Ten signs yield exactly one coupon, shown as one radio button.
        assertEquals(1, coupons.getChildCount());
        coupons.getChildAt(0).performClick();
        wallet.findViewById(R.id.confirm_button).performClick();
        // After a successful exchange the wallet is replaced by a new dialog whose list is now
        // empty.
        Dialog again = dialogAfter(wallet);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RadioGroup) again.findViewById(R.id.dialog_radio_group)).getChildCount());

        house.findViewById(R.id.exchangeList).performClick();
        Dialog log = dialogAfter(again);
        assertEquals("兑换记录", ((TextView) log.findViewById(R.id.dialog_title_tv)).getText().toString());
        // The exchange log lists one line per exchanged coupon, each ending in a newline.
        assertEquals("A店铺兑换券\n", ((TextView) log.findViewById(R.id.dialog_message_textview)).getText().toString());
    }

    @Test
    public void exchangeWithNothingPickedSendsNothing() throws Exception {
        signedBefore(10, "2026-01-01 08:00:00");
        openHouse();
        Dialog wallet = openWallet();
        // Confirming with no coupon picked only closes the wallet.
        wallet.findViewById(R.id.confirm_button).performClick();
        assertTrue(!wallet.isShowing());
        Dialog again = openWallet();
        assertNotSame(wallet, again);
        // Reopening builds a new dialog, and the coupon is still listed; no toast at all shows
        // that no exchange request finished.
        assertEquals(1, ((RadioGroup) again.findViewById(R.id.dialog_radio_group)).getChildCount());
        assertTrue(ShadowToast.shownToastCount() == 0);
    }

    @Test
    public void dialogButtonsReportWhichWasPressed() {
        List<Integer> pressed = new ArrayList<>();
        // No waitFor here because this test needs only the activity as a context, not the loaded
        // steps.
        house = Robolectric.buildActivity(MommyHouseActivity.class).setup().get();
        UniversalDialog.Builder builder = new UniversalDialog.Builder(house, R.layout.dialog_common);
        // Each listener receives the standard DialogInterface constant for its button as which.
        builder.setPositiveButton("好", R.id.confirm_button, (dialog, which) -> pressed.add(which));
        builder.setNegativeButton("不", R.id.cancel_button, (dialog, which) -> pressed.add(which));
        builder.create().show();
        // getContentView gives the inflated layout, so button clicks can be driven without going
        // through the Dialog.
        builder.getContentView().findViewById(R.id.confirm_button).performClick();
        builder.getContentView().findViewById(R.id.cancel_button).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), pressed);
    }
}
