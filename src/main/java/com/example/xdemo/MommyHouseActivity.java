/*
 * Loads the member's sign-in history from the server and draws it as a row of steps. Each past
 * sign-in becomes a step labelled with its month and day, and further steps are added up to the
 * server's count, with the step for today's date marked. Check-in opens a scanner, and its result
 * is posted as a sign-in; on success the history is reloaded a second later and any coupon granted
 * is shown in a dialog. The other two buttons fetch the coupon wallet or the exchange log; the
 * wallet dialog lists unused coupons and posts the chosen one for use. Every server reply comes
 * back through onSuccess by request code, and mStepBeans and totalCount carry state from the
 * history reply to the drawing code.
 */
package com.example.xdemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.xdemo.beans.CouponInfo;
import com.example.xdemo.beans.SigninInfo;
import com.example.xdemo.beans.StepBean;
import com.example.xdemo.http.RequestHelper;
import com.example.xdemo.http.request.CouponListReq;
import com.example.xdemo.http.request.CouponLogReq;
import com.example.xdemo.http.request.CouponUseReq;
import com.example.xdemo.http.request.SignInReq;
import com.example.xdemo.http.request.SignListReq;
import com.example.xdemo.http.response.BaseVResponse;
import com.example.xdemo.http.response.CouponListRes;
import com.example.xdemo.http.response.CouponLogRes;
import com.example.xdemo.http.response.CouponUseRes;
import com.example.xdemo.http.response.SignInRes;
import com.example.xdemo.http.response.SignListRes;
import com.example.xdemo.ui.StepsView;
import com.example.xdemo.ui.dialog.UniversalDialog;
import com.example.xdemo.util.DataUtil;
import com.example.xdemo.util.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows a member's scan check-in progress as a row of steps and handles their coupons. Request
 * codes 1001 to 1005 are passed to RequestHelper.post and come back as requestCode in onSuccess, so
 * each code must stay unique and match its case there.
 */
public class MommyHouseActivity extends BaseActivity implements View.OnClickListener, RequestHelper.RequestVListener {

    private StepsView mStepView;
    private Button mCheckIn;
    private Button mCouponListBtn;
    private Button mExchangeListBtn;
    private TextView mCountText;
    /**
     * Used both in the count text and as the number of steps drawn. It starts at 10 and is
     * replaced by the server's count in the 1001 reply, before setSignData reads it.
     */
    private int totalCount = 10;
    /**
     * Rebuilt from every history reply and handed whole to mStepView. The 1001 case clears it
     * first, so the reload after each sign-in doesn't append a second copy of the steps.
     */
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();

    /**
     * Kept as a field so the confirm listener built in showListDialog can read the selection when
     * the button is tapped. Each wallet dialog replaces it with its own group.
     */
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("妈咪小屋");
        setContentView(R.layout.activity_mommy_house);

        mStepView = findViewById(R.id.step_view);
        mCheckIn = findViewById(R.id.check_in);
        mCouponListBtn = findViewById(R.id.couponList);
        mExchangeListBtn = findViewById(R.id.exchangeList);
        mCountText = findViewById(R.id.textView3);

        // The history request is sent before the click listeners are set; the steps are only drawn
        // when its reply reaches onSuccess under code 1001.
        initData();

        mCheckIn.setOnClickListener(this);
        mCouponListBtn.setOnClickListener(this);
        mExchangeListBtn.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 must match the request code passed to startActivityForResult in onClick. The scanner
        // returns its text under its RESULT_MESSAGE extra, and that text is sent as busId.
        if (requestCode == 101 && resultCode == RESULT_OK){
            if (data != null){
                String result = data.getStringExtra(CaptureScanActivity.RESULT_MESSAGE);
                SignInReq signInReq = new SignInReq();
                // The member id is read from the value stored under "MemberId", as in every
                // request this screen sends.
                signInReq.memberId = DataUtil.getIntValue("MemberId");
                signInReq.busId = result;
                RequestHelper.post(1002, "/member/coupon/sign", signInReq, SignInRes.class, this);
            }
        }
    }

    /**
     * Called from onCreate and again one second after a successful sign-in, so the steps always
     * come from a fresh server list.
     */
    private void initData(){
        SignListReq signListReq = new SignListReq();
        signListReq.memberId = DataUtil.getIntValue("MemberId");
        RequestHelper.post(1001, "/member/coupon/signList", signListReq, SignListRes.class, this);
    }

    /**
     * The first argument of each StepBean is 1 for a past sign-in, 0 for the step whose date
     * matches today and -1 for the others. Only past sign-ins and the today step in the no-history
     * branch get a label.
     */
    private void setSignData(List<SigninInfo> list) {
        mCountText.setText(String.format("累计扫码%s次可以获得\nA店铺兑换券一张，免费\n兑换面包一个", totalCount + ""));
        Date oldSignTime = null;
        String time = null;
        // With a null or empty list this loop is skipped, and every step comes from the no-history
        // branch below.
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                String date = list.get(i).getSignTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    oldSignTime = format.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    oldSignTime = null;
                }
                // Formatting the parsed time again gives a zero-padded "yyyy-MM-dd HH:mm:ss"
                // string, so after splitting on the space and on "-", index 1 is always the month
                // and index 2 the day, joined with a dot for the label.
                time = format.format(oldSignTime);
                String[] str = time.split(" ");
                String[] s = str[0].split("-");
                String s1 = s[1];
                String s2 = s[2];
                mStepBeans.add(new StepBean(1, 0, s1 + "." + s2));
            }

        }
        // Fill the remaining steps with the following days, marking today's step
        if (mStepBeans.size() < totalCount) {
            // Calendar.MONTH counts from 0, hence the +1. stringDate is today's label in the same
            // "MM.dd" form, and it is compared with each candidate label to find today's step.
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String stringMonth = padTwoDigits(month);
            String stringDay = padTwoDigits(day);
            String stringDate = stringMonth+"."+stringDay;
            if (list != null && list.size() != 0) {
                // Padding continues from the last element of the list, whatever its position in
                // time.
                String oldTime = list.get(list.size() - 1).getSignTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    oldSignTime = format.parse(oldTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String format1 = format.format(oldSignTime);
                String[] split = format1.split(" ");
                String[] s = split[0].split("-");
                String oldMonth = s[1];
                String oldDay = s[2];
                Calendar oldCalendar = Calendar.getInstance();
                oldCalendar.setTime(oldSignTime);
                // The length of the last sign-in's month, such as 30 for a 30-day month, is the
                // limit used to decide when a padding day rolls into the next month.
                int oldMonthDays = oldCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = mStepBeans.size(); i < totalCount; i++) {
                    // The first padding step is the day after the last sign-in. For example, with
                    // 3 sign-ins and a last day of 7, the first padding step (i = 3) gets day 8.
                    int result = Integer.parseInt(oldDay) + i - list.size() + 1;
                    // Days past the length of the last sign-in's month roll into the next month.
                    // In a 31-day month, result 33 becomes day 02 of month + 1; December rolls
                    // into January.
                    if (result <= oldMonthDays){
                        // Padding steps are never labelled; the label built here is used only to
                        // check whether the step falls on today.
                        String stringDate2 = padTwoDigits(Integer.parseInt(oldMonth))+"."+padTwoDigits(result);
                        if (stringDate.equals(stringDate2)){
                            mStepBeans.add(new StepBean(0, 0, ""));
                        }else {
                            mStepBeans.add(new StepBean(-1, 0, ""));
                        }
                    }else {
                        String stringDate2 = padTwoDigits(Integer.parseInt(oldMonth) % 12 + 1)+"."+padTwoDigits(result-oldMonthDays);
                        if (stringDate.equals(stringDate2)){
                            mStepBeans.add(new StepBean(0, 0, ""));
                        }else {
                            mStepBeans.add(new StepBean(-1, 0, ""));
                        }
                    }
                }
            } else {
                // With no history, the steps start at today, so i = 0 always matches stringDate
                // and gets state 0 with its label. For example, on day 29 of a 30-day month with a
                // count of 10, i = 0 and 1 give days 29 and 30, and i = 2 gives 31, which becomes
                // day 01 of the next month.
                for (int i = 0; i < totalCount; i++) {
                    int result = day + i ;
                    String stringDate2;
                    // Here the limit is the length of the current month, not of a sign-in's month.
                    if (result <= getDaysInMonth()){
                        stringDate2 = padTwoDigits(month)+"."+padTwoDigits(result);
                        if (stringDate.equals(stringDate2)){
                            mStepBeans.add(new StepBean(0, 0, stringDate2));
                        }else {
                            mStepBeans.add(new StepBean(-1, 0, ""));
                        }
                    }else {
                        // month % 12 + 1 turns 12 into 1, so the days after December fall in
                        // January.
                        stringDate2 = padTwoDigits(month % 12 + 1)+"."+padTwoDigits(result - getDaysInMonth());
                        if (stringDate.equals(stringDate2)){
                            mStepBeans.add(new StepBean(0, 0, ""));
                        }else {
                            mStepBeans.add(new StepBean(-1, 0, ""));
                        }
                    }
                }
            }
        }
        mStepView.setStepNum(mStepBeans);
    }

    /**
     * Takes the length of the current month from a Calendar set to now for Locale.CHINA, for
     * example 28 or 29 in February.
     */
    public int getDaysInMonth() {
        Calendar cd = Calendar.getInstance(Locale.CHINA);
        return cd.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12", which matches the
     * two-digit fields produced by the date format.
     */
    public String padTwoDigits(int m){
        String s = "";
        if (m < 10){
            s = "0"+m;
        }else {
            s = ""+m;
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.check_in:
                // The scan result comes back to onActivityResult under this same 101.
                startActivityForResult(CaptureScanActivity.class,101);
                break;
            case R.id.couponList:
                getCouponList();
                break;
            case R.id.exchangeList:
                // The exchange log is requested directly here; its reply, code 1004, is shown as a
                // plain text list.
                CouponLogReq couponLogReq = new CouponLogReq();
                couponLogReq.memberId = DataUtil.getIntValue("MemberId");
                RequestHelper.post(1004, "/member/coupon/couponLog", couponLogReq, CouponLogRes.class, this);
                break;
        }
    }

    private void getCouponList(){
        CouponListReq couponListReq = new CouponListReq();
        couponListReq.memberId = DataUtil.getIntValue("MemberId");
        RequestHelper.post(1003, "/member/coupon/couponList", couponListReq, CouponListRes.class, this);
    }

    @Override
    public void onSuccess(int requestCode, String tag, BaseVResponse response) {
        // Each case casts the response to the type that was passed with the same code to
        // RequestHelper.post. Codes with no case are ignored.
        switch (requestCode) {
            case 1001:
                SignListRes res = (SignListRes) response;
                mStepBeans.clear();
                // totalCount has to be set before setSignData runs, because that method uses it
                // for both the text and the number of steps.
                totalCount = res.data.count;
                setSignData(res.data.signList);
                break;
            case 1002:
                SignInRes signInRes = (SignInRes) response;
                UIHelper.showToast(activity,"签到成功");
                // The history is reloaded 1000 ms later and not at once. The coupon dialog below
                // is shown without waiting for that reload.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1000);
                // The dialog appears only when the sign-in reply carries coupon data; otherwise
                // the toast is the only feedback.
                if (signInRes.data != null){
                    UniversalDialog.Builder builder = new UniversalDialog.Builder(activity, R.layout.dialog_common);
                    builder.setMessage("获得"+signInRes.data.getCouponName()+"\n"+signInRes.data.getRemark(),R.id.dialog_message_textview);
                    builder.setPositiveButton("收下", R.id.confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButtonGone();
                    UniversalDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case 1003:
                CouponListRes couponListRes = (CouponListRes) response;
                // Passing a null message together with the coupon list makes showListDialog use
                // the radio-button layout.
                showListDialog("我的券包",null,couponListRes.data);
                break;
            case 1004:
                CouponLogRes couponLogRes = (CouponLogRes) response;
                StringBuilder sb = new StringBuilder();
                List<CouponInfo> data = couponLogRes.data;
                // Each coupon name goes on its own line of the message.
                for (int i = 0; i < data.size(); i++) {
                    sb.append(data.get(i).getCouponName());
                    sb.append("\n");
                }
                showListDialog("兑换记录",sb.toString(),null);
                break;
            case 1005:
                UIHelper.showToast(activity,"兑换成功");
                // After a coupon is used, the wallet is fetched again, and its reply opens a new
                // wallet dialog.
                getCouponList();
                break;
        }
    }

    /**
     * A null list selects the plain message layout with a single confirm text; a list selects the
     * radio layout, and its confirm button posts the chosen coupon.
     */
    private void showListDialog(String title, String msg, List<CouponInfo> data){
        UniversalDialog.Builder builder;
        String positiveBtnText;
        if (data == null){
            View view = View.inflate(activity, R.layout.dialog_common, null);
            TextView titleTv = view.findViewById(R.id.dialog_title_tv);
            titleTv.setText(title);

            builder = new UniversalDialog.Builder(activity, view);
            builder.setMessage(msg, R.id.dialog_message_textview);
            positiveBtnText = "确定";
        }else {
            View view = View.inflate(activity, R.layout.dialog_radiogroup, null);
            TextView titleTv = view.findViewById(R.id.dialog_title_tv);
            titleTv.setText(title);
            builder = new UniversalDialog.Builder(activity, view);
            radioGroup = view.findViewById(R.id.dialog_radio_group);
            // Radio button ids are the coupon's index in the list
            for (int i = 0; i < data.size(); i++) {
                CouponInfo couponInfo = data.get(i);
                // Coupons whose useStatus is 1 get no button, but the ids keep the index in the
                // full list. A list whose item 1 is used therefore gives buttons with ids 0 and 2.
                if (couponInfo.getUseStatus() != 1){
                    RadioButton radioButton = new RadioButton(activity);
                    radioButton.setId(i);
                    radioButton.setText(new StringBuffer().append(couponInfo.getCouponName()));
                    radioButton.setTextSize(20);
                    radioGroup.addView(radioButton);
                }
            }
            positiveBtnText = "兑换";
        }
        builder.setPositiveButton(positiveBtnText, R.id.confirm_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (data != null){
                    // getCheckedRadioButtonId gives -1 when nothing is checked, so the checkedId
                    // >= 0 test skips the request if no coupon was chosen.
                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    if (radioGroup.getChildCount() > 0 && checkedId >= 0){
                        CouponUseReq couponUseReq = new CouponUseReq();
                        couponUseReq.memberId = DataUtil.getIntValue("MemberId");
                        // checkedId is used directly as an index into data because each button's
                        // id was set to its coupon's index.
                        couponUseReq.couponCode = data.get(checkedId).getCouponCode();
                        RequestHelper.post(1005, "/member/coupon/couponUse", couponUseReq, CouponUseRes.class, MommyHouseActivity.this);
                    }
                }
            }
        });
        builder.setNegativeButton("取消", R.id.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        UniversalDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onError(int requestCode, String tag, String error, BaseVResponse response) {
        // Failed and network-failed replies to any of the five requests get no handling here, and
        // the screen keeps its current state.
        return false;
    }

    @Override
    public boolean onNetError(int requestCode, String tag, String error) {
        return false;
    }

}
