/*
 * Checks that PayResult extracts resultStatus and result from Alipay's brace-delimited answer, and
 * how PayUtils.pay turns each status code into IPayCallback calls and an order state on the test
 * server. For each case the PayTask answer is set and pay runs. The test then waits with
 * TestServer.await until the comma-joined call log matches. It next asks the server to pay the
 * same order again, and the retmsg shows whether the order was left paid, cancelled or still open.
 */
package cn.drarara.city.client.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.drarara.city.client.TestServer;
import cn.drarara.city.client.activity.CardActivitiesTest;
import cn.drarara.city.client.pay.alipay.PayResult;

/** Alipay's answer: its parsing and the branch on its status code. */
@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {

    @Test
    public void payResultReadsStatusAndResult() {
        PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={out_trade_no=\"1\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"1\"&success=\"true\"", paid.getResult());
        // Fields may come in any order, and only result's outer braces are stripped, so inner ones
        // such as {"a":{}} stay.
        PayResult reordered = new PayResult("memo={};result={{\"a\":{}}};resultStatus={6001}");
        assertEquals("6001", reordered.getResultStatus());
        assertEquals("{\"a\":{}}", reordered.getResult());
        // A missing result key gives null, not an empty string.
        PayResult noResult = new PayResult("resultStatus={4000}");
        assertEquals("4000", noResult.getResultStatus());
        assertNull(noResult.getResult());
        // Null and empty input both give null for each field instead of throwing.
        for (String empty : new String[]{null, ""}) {
            assertNull(new PayResult(empty).getResultStatus());
            assertNull(new PayResult(empty).getResult());
        }
    }

    @Test
    public void alipayStatusCodesDecidePaidWaitingOrCancelled() throws Exception {
        TestServer.use();
        String token = CardActivitiesTest.login("13600000010");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        IPayCallback callback = new IPayCallback() {
            public void progress(PayStatus status) { calls.add(status.name()); }
            public void success(String result) { calls.add("success " + result); }
            public void fail(PayStatus key, String code, String msg) { calls.add(key.name() + " " + code + " " + msg); }
            public void done(PayType type, boolean hasDone) { calls.add(type.name() + " done " + hasDone); }
        };
        // Each row holds the Alipay status, the expected callback sequence and the retmsg of
        // paying the order again. The 8000 row stops at VALIDATION_RESULT with no done call, and
        // its order stays open, so the repeat payment succeeds (成功).
        String[][] cases = {
                {"9000", "PAYING, SUCCESS, success r, ALIPAY done true", "订单已支付"},
                {"8000", "PAYING, VALIDATION_RESULT", "成功"},
                {"4000", "PAYING, FAIL, FAIL 4000 订单支付失败, CANCELPAY, ALIPAY done false", "订单已取消"},
                {"6001", "PAYING, FAIL, FAIL 6001 用户取消, CANCELPAY, ALIPAY done false", "订单已取消"},
                {"6002", "PAYING, FAIL, FAIL 6002 网络连接出错, CANCELPAY, ALIPAY done false", "订单已取消"},
                {"5000", "PAYING, FAIL, FAIL 5000 支付失败, CANCELPAY, ALIPAY done false", "订单已取消"}};
        for (String[] c : cases) {
            calls.clear();
            // The answer applies to the next pay only; PayTask then falls back to its unpaid
            // default, so it is set again in every case.
            PayTask.setAnswer("resultStatus={" + c[0] + "};memo={};result={r}");
            PayUtils.pay(activity, IPayCallback.PayType.ALIPAY, 100, callback);
            TestServer.await(() -> String.join(", ", calls).equals(c[1]));
            // the order's state on the server: paying it again is refused once it is paid or cancelled
            String again = TestServer.post("pay/order", "token", token, "type", "1", "orderInfo", PayUtils.PAY_ORDCODE());
            assertEquals(c[0], c[2], JSON.parseObject(again).getString("retmsg"));
        }
        // Two orders end up paid: the 9000 one through PayUtils and the 8000 one through the
        // repeat call above, so the two payments of 100 sum to 2.00.
        assertEquals("2.00", JSON.parseObject(TestServer.post("appuser/queryOddfare", "token", token)).getString("data"));
    }
}
