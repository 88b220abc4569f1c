/*
 * Feeds raw reply strings straight into a NetUtils built for a Robolectric LoginActivity, and uses
 * the recording Seen callback to check whether each reply reaches onSucess, onFail or onError. It
 * also checks the side effects the assertions expect: the toast for a failure, and the cleared
 * user in AppContext and preferences for an expired or blank reply. For an expired reply it
 * further checks the finished screen and the next started LoginActivity. One Seen instance is
 * shared by every NetUtils a test creates, so got is reset where the expected outcome is no
 * callback.
 */
package cn.drarara.city.client.net.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.activity.LoginActivity;
import cn.drarara.city.client.utils.AppSharedPreferences;

/** How NetUtils hands a server reply on, by its code (the replies Volley passes to onResponse). */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    /**
     * Logged-in user loaded into AppContext before the logout cases so the tests can see it
     * cleared; its token T1 is checked to survive a malformed reply.
     */
    private static final String USER = "{\"token\":\"T1\",\"appUser\":{\"id\":\"U1\",\"phonenum\":\"13300000901\"}}";

    /** Records which callback a reply reached; onFail answers whether NetUtils shows the message. */
    static class Seen implements INetResult {
        String got;
        /**
         * Returned by onFail: true, the default, lets NetUtils toast retmsg, while false is
         * expected to suppress the toast, as the first test checks.
         */
        boolean toast = true;

        public void onSucess(Object result) {
            got = "ok " + result;
        }

        public boolean onFail(String retcode, String retmsg, Object result) {
            got = "fail " + retcode + " " + retmsg;
            return toast;
        }

        public void onError(VolleyError error) {
            got = "error " + error.getMessage();
        }
    }

    private final Seen seen = new Seen();

    private NetUtils screenNet() {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return NetUtils.create(screen, seen);
    }

    @Test
    public void successByCodeAloneOtherCodesGoToOnFailWithItsToast() {
        NetUtils net = screenNet();
        // Success is decided by code alone: retcode 2001 is ignored, and data 42 reaches onSucess
        // as "ok 42".
        net.onResponse("{\"code\":\"0000\",\"retcode\":\"2001\",\"data\":42}");
        assertEquals("ok 42", seen.got);

        // A retcode of 0000 does not make this a success while code is 9999, so the reply goes to
        // onFail and its retmsg is toasted.
        net.onResponse("{\"code\":\"9999\",\"retcode\":\"0000\",\"retmsg\":\"余额不足\"}");
        assertEquals("fail 0000 余额不足", seen.got);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        seen.toast = false;
        net.onResponse("{\"code\":\"9999\",\"retcode\":\"2002\",\"retmsg\":\"不提示\"}");
        assertEquals("fail 2002 不提示", seen.got);
        // Still the earlier toast, since onFail returned false and no new one was shown.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredCodeOrRetcodeLogsOutToLoginWithoutCallback() {
        // Expiry is recognised in either code or retcode; each pass logs the user in again and
        // builds a new screen, so the second pass does not inherit the first one's logout.
        for (String reply : new String[]{"{\"code\":\"1004\",\"retmsg\":\"登录已过期\"}",
                "{\"code\":\"9999\",\"retcode\":\"1004\",\"retmsg\":\"登录已过期\"}"}) {
            AppContext.getInstance().loadAppUser(USER);
            Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Reset so the null check below shows this reply reached no callback at all, rather
            // than finding a value left by the previous pass.
            seen.got = null;
            NetUtils.create(screen, seen).onResponse(reply);
            assertNull(seen.got);
            assertNull(AppContext.getInstance().getAppUserDto());
            assertNull(AppSharedPreferences.getString("user", null));
            assertTrue(screen.isFinishing());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void emptyReplyLogsOutAndBrokenReplyIsAnErrorOnly() {
        AppContext.getInstance().loadAppUser(USER);
        NetUtils net = screenNet();
        // A non-JSON reply reaches onError with this message but leaves the login intact, with the
        // token still T1.
        net.onResponse("<html>502</html>");
        assertEquals("error 返回数据格式不正确", seen.got);
        assertEquals("T1", AppContext.getInstance().getAppUserDto().getToken());

        seen.got = null;
        // A blank reply gives the same onError message, yet unlike the malformed one it also
        // clears the logged-in user.
        net.onResponse(" ");
        assertEquals("error 返回数据格式不正确", seen.got);
        assertNull(AppContext.getInstance().getAppUserDto());
    }
}
