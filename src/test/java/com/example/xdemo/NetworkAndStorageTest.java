/*
 * Checks the app's HTTP layer, request signing and local database under Robolectric against the
 * shared BusServer from TestSupport. Requests go out through RequestHelper and their answers
 * arrive from other threads. The anonymous listener appends one string per callback to outcomes,
 * and waitFor idles the main looper until the expected count is reached. Each request waits for
 * its own entry before the next is sent, so outcomes can be read by index in call order. setUp
 * points RequestHelper at the server's port before each test.
 */
package com.example.xdemo;

import static com.example.xdemo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.xdemo.beans.MemberInfo;
import com.example.xdemo.db.DbHelper;
import com.example.xdemo.http.RequestHelper;
import com.example.xdemo.http.SignHelper;
import com.example.xdemo.http.request.BaseVRequest;
import com.example.xdemo.http.request.CouponListReq;
import com.example.xdemo.http.response.BaseVResponse;
import com.example.xdemo.http.response.CouponListRes;
import com.example.xdemo.http.response.SignListRes;
import com.example.xdemo.util.MD5;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndStorageTest {
    /**
     * Filled only by the listener below, one entry per callback in arrival order; entries are
     * never removed, so each test's expected size grows by one per request.
     */
    private final List<String> outcomes = new ArrayList<>();

    /** Records each outcome and lets RequestHelper show its own toast (returns false). */
    private final RequestHelper.RequestVListener listener = new RequestHelper.RequestVListener() {
        @Override
        public void onSuccess(int requestCode, String apiCode, BaseVResponse resp) {
            // Entries read "<requestCode> success <response class>", e.g. "7 success
            // CouponListRes", so a test can check both the routing of the code and the class the
            // body was parsed into.
            outcomes.add(requestCode + " success " + resp.getClass().getSimpleName());
        }

        @Override
        public boolean onError(int requestCode, String apiCode, String errMsg, BaseVResponse errResp) {
            outcomes.add(requestCode + " error " + errMsg);
            return false;
        }

        @Override
        public boolean onNetError(int requestCode, String apiCode, String errMsg) {
            outcomes.add(requestCode + " netError");
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
    }

    @Test
    public void requestOutcomesFollowTheResponseCode() throws Exception {
        String phone = TestSupport.newPhone();
        TestSupport.signedIn(phone);
        // As the wallet test in TabsAndMommyHouseTest shows, ten recorded sign-ins leave one
        // coupon for the member, so the coupon list returned here is not empty.
        for (int i = 0; i < 10; i++) TestSupport.server().recordSign(phone, "2026-01-01 08:00:00");
        // The request code 7 is handed back unchanged as requestCode, which is why the expected
        // entry starts with "7".
        RequestHelper.post(7, "/member/coupon/couponList", new CouponListReq(), CouponListRes.class, listener);
        waitFor(() -> outcomes.size() == 1);
        assertEquals("7 success CouponListRes", outcomes.get(0));

        // a list of coupons does not fit the sign list: no answer
        RequestHelper.post(8, "/member/coupon/couponList", new CouponListReq(), SignListRes.class, listener);
        waitFor(() -> outcomes.size() == 2);
        // A body that cannot be read as the requested response class is routed to onNetError, not
        // onError. Because the listener returned false, RequestHelper also shows its own toast.
        assertEquals("8 netError", outcomes.get(1));
        assertEquals("暂无响应", ShadowToast.getTextOfLatestToast());

        // A GET with null parameters sends no phone, so the server answers with an error code. Its
        // message reaches onError as errMsg and is also shown as the toast.
        RequestHelper.get(9, "/bus/sso/getAuthCode", null, CouponListRes.class, listener);
        waitFor(() -> outcomes.size() == 3);
        assertEquals("9 error 请输入手机号码", outcomes.get(2));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        // The single-string form splits on colons into host, port, H5 host and H5 port. Port 1 on
        // the loopback address has no listener, so the connection fails and onNetError fires.
        RequestHelper.setHost("127.0.0.1:1:127.0.0.1:8081");
        RequestHelper.get(10, "/bus/sso/getAuthCode", null, CouponListRes.class, listener);
        waitFor(() -> outcomes.size() == 4);
        assertEquals("10 netError", outcomes.get(3));
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostSettingResetsToTheDefaults() {
        RequestHelper.setHost("10.0.0.2:9000:h5.example:9001");
        assertEquals("https://10.0.0.2:9000/brain", RequestHelper.getAddress());
        assertEquals("http://h5.example:9001/bustool", RequestHelper.getVueAddress());
        // A value without the four colon-separated parts is ignored, so getHost still reports the
        // host and port set on the line above.
        RequestHelper.setHost("incomplete");
        assertEquals("https://10.0.0.2:9000", RequestHelper.getHost());
        // resetHost restores the default ports, 8089 for the API and 8081 for the H5 pages,
        // replacing the values set earlier in this test.
        RequestHelper.resetHost();
        assertEquals("8089", RequestHelper.getPort());
        assertEquals("8081", RequestHelper.getVuePort());
    }

    /**
     * A request with a whitespace-only field and a nested JSON object, used to show how sign
     * flattens and orders values.
     */
    public static class Nested extends BaseVRequest {
        public String telephone = "13800000000";
        public String blank = " ";
        public JSONObject bus = JSON.parseObject("{\"line\":\"K1\",\"id\":7}");
    }

    @Test
    public void signIsTheMd5OfTheValuesInKeyOrderPlusTheKey() throws Exception {
        // sign returns the request as a JSON string with a "sign" field added, which is read back
        // here.
        JSONObject signed = JSON.parseObject(SignHelper.sign(new Nested(), "secret"));
        // keys in order: blank (skipped), bus{id, line}, telephone
        assertEquals(MD5.Encrypt("7K113800000000secret", "UTF-8"), signed.getString("sign"));
        // Pins MD5.Encrypt to the standard lowercase hex digest, so the sign checked above is a
        // plain MD5.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.Encrypt("123456", "UTF-8"));
    }

    @Test
    public void databaseStoresMembers() throws Exception {
        // The DAO is keyed by String and queryForId below finds the row by username, so username
        // acts as the table's id.
        Dao<MemberInfo, String> dao = DbHelper.getHelper().getDao(MemberInfo.class);
        MemberInfo member = new MemberInfo();
        member.setUsername("13800000000");
        member.setToken("Bearer t");
        dao.create(member);
        assertEquals("Bearer t", dao.queryForId("13800000000").getToken());
        // The helper opens a real database file under Robolectric, so it reports a non-null path.
        assertNotNull(DbHelper.getHelper().getReadableDatabase().getPath());
    }
}
