/*
 * Drives login, registration, password recovery, logout, an ended session and an app restart
 * through Robolectric-built activities, with TestServer answering the app's requests. Each test
 * opens a screen with open, fills fields with type and presses buttons with click. It then waits:
 * next blocks until some activity start has been recorded and returns that class name, and
 * awaitToast blocks until the latest toast has the given text. Results are checked on screen, on
 * AppContext's loaded user, in the preferences entry under the key user, and in JPushInterface's
 * alias and tags. For a failing server a test points UrlUtils at closedPort, then calls
 * TestServer.point before expecting a successful reply.
 */
package cn.drarara.city.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;
import java.util.Objects;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.TestServer;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.UrlUtils;
import cn.jpush.android.api.JPushInterface;

/** The account jobs through the app's screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Password each account in this class is registered with; only the recovery test moves an
     * account to another one.
     */
    private static final String PWD = "secret1";

    @Before
    public void loggedOutWithServer() throws Exception {
        // Runs before every test; tests that need a logged-in user create one themselves through
        // TestServer.registerAndLogin or loggedIn.
        TestServer.use();
    }

    @Test
    public void startPageTakesServerTimeAndOpensLoginEvenWithServerDown() throws Exception {
        // With no user loaded the start page goes to LoginActivity, and the app's now time must
        // land within 15000 ms of the local clock.
        open(StartPageActivity.class, null);
        assertEquals(LoginActivity.class.getName(), next());
        long now = AppContext.getInstance().getNowTime();
        assertTrue(Math.abs(now - System.currentTimeMillis()) < 15000);

        // closedPort gives a port nothing listens on, so this second run shows the start page
        // still reaches LoginActivity and still has a usable time when its request fails.
        UrlUtils.setServerPort(closedPort());
        open(StartPageActivity.class, null);
        assertEquals(LoginActivity.class.getName(), next());
        now = AppContext.getInstance().getNowTime();
        assertTrue(Math.abs(now - System.currentTimeMillis()) < 15000);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenLogsIn() throws Exception {
        String phone = "13300000201";
        // This only creates the account on the server; the reply is not loaded, so AppContext has
        // no user until the screen logs in, as the wrong-password check below asserts.
        TestServer.registerAndLogin(phone, PWD);
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.login_btn_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_edit_account, phone);
        click(login, R.id.login_btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Both empty-field refusals happen before any request: no loading dialog was ever shown.
        assertNull("nothing sent, no loading dialog", ShadowDialog.getLatestDialog());

        // A wrong password gets a refusal toast from the server's reply; no screen is started and
        // no user is loaded.
        type(login, R.id.login_edit_pwd, "wrong12");
        click(login, R.id.login_btn_login);
        awaitToast("手机号或密码错误");
        assertNull(app().peekNextStartedActivity());
        assertNull(AppContext.getInstance().getAppUserDto());

        // On success HomeActivity is started, the user is loaded, and the same token is saved in
        // preferences. JPush gets the alias u_ plus that token, the channel_drarara tag and a tag
        // starting with userType_.
        type(login, R.id.login_edit_pwd, PWD);
        click(login, R.id.login_btn_login);
        assertEquals(HomeActivity.class.getName(), next());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        AppUserDto user = AppContext.getInstance().getAppUserDto();
        assertEquals(phone, user.getAppUser().getPhonenum());
        assertEquals(user.getToken(), JSON.parseObject(AppSharedPreferences.getString("user", null)).getString("token"));
        assertEquals("u_" + user.getToken(), JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().contains("channel_drarara"));
        assertTrue(JPushInterface.getTags().stream().anyMatch(t -> t.startsWith("userType_")));
    }

    @Test
    public void registerAsksCodeCountsDownAndRegistersWithTheSentCode() throws Exception {
        String phone = "13300000301";
        RegisterActivity reg = open(RegisterActivity.class, null);
        // An empty phone is refused with a toast before any request is sent.
        click(reg, R.id.btnGetRegistCode);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent, no loading dialog", ShadowDialog.getLatestDialog());

        type(reg, R.id.login_edit_account, phone);
        click(reg, R.id.btnGetRegistCode);
        TextView shown = reg.findViewById(R.id.textShow);
        Button getCode = reg.findViewById(R.id.btnGetRegistCode);
        // After a code request the button text ends with the countdown suffix and stops taking
        // clicks, while textShow names the phone the code went to.
        TestServer.await(() -> getCode.getText().toString().endsWith("秒后重新开始"));
        assertFalse(getCode.isClickable());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("验证码已发送手机:" + phone + ",请注意查收", shown.getText().toString());
        // Polls until the server has recorded a code for this phone.
        TestServer.await(() -> TestServer.smsCode(phone) != null);
        String code = TestServer.smsCode(phone);

        type(reg, R.id.login_edit_pwd, PWD);
        // A code sure to differ from the sent one: 111111 if the sent code is 000000, otherwise
        // 000000.
        type(reg, R.id.editText, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.login_btn_regist);
        awaitToast("验证码不正确");
        assertNull(app().peekNextStartedActivity());

        // With the sent code, registration succeeds and opens LoginActivity.
        type(reg, R.id.editText, code);
        click(reg, R.id.login_btn_regist);
        assertEquals(LoginActivity.class.getName(), next());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findPasswordFromLoginSetsNewPasswordThatLogsIn() throws Exception {
        String phone = "13300000401";
        TestServer.registerAndLogin(phone, PWD);
        // Whatever code registerAndLogin left for this phone, possibly null; Objects.equals in the
        // wait below tells the new recovery code from it.
        String oldCode = TestServer.smsCode(phone);
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.fingpwd);
        // The click only records the start; the test builds FindPwdActivity from that intent
        // itself.
        Intent intent = app().getNextStartedActivity();
        FindPwdActivity find = open(FindPwdActivity.class, intent);
        type(find, R.id.login_edit_account, phone);
        click(find, R.id.btnGetRegistCode);
        TestServer.await(() -> !Objects.equals(oldCode, TestServer.smsCode(phone)));
        type(find, R.id.login_edit_pwd, "newpass1");
        type(find, R.id.editText, TestServer.smsCode(phone));
        click(find, R.id.login_btn_regist);
        awaitToast("成功");
        // A successful reset finishes FindPwdActivity.
        assertTrue(find.isFinishing());

        // The login screen opened earlier is reused; only the new password is tried, and it opens
        // HomeActivity.
        type(login, R.id.login_edit_account, phone);
        type(login, R.id.login_edit_pwd, "newpass1");
        click(login, R.id.login_btn_login);
        assertEquals(HomeActivity.class.getName(), next());
    }

    @Test
    public void logoutFromMyTabKeepsUserOnNetworkErrorElseOpensLogin() throws Exception {
        String token = loggedIn("13300000501");
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.community_tab_my);
        // Runs the posted work of the tab switch so the My page and its btnExit are in place.
        shadowOf(Looper.getMainLooper()).idle();
        Button exit = home.findViewById(R.id.btnExit);
        assertEquals("退出登录", exit.getText().toString());

        // With the port closed the logout request fails: a network-error toast, no screen started,
        // and the same token still loaded.
        UrlUtils.setServerPort(closedPort());
        exit.performClick();
        awaitToast("退出失败，请检查网络！");
        assertNull(app().peekNextStartedActivity());
        assertEquals(token, AppContext.getInstance().getAppUserDto().getToken());

        // After TestServer.point the same button logs out: LoginActivity opens and the user, saved
        // preferences and JPush alias are all cleared.
        TestServer.point();
        exit.performClick();
        assertEquals(LoginActivity.class.getName(), next());
        assertNull(AppContext.getInstance().getAppUserDto());
        assertNull(AppSharedPreferences.getString("user", null));
        assertNull(JPushInterface.getAlias());
        // The server no longer takes the old token; its reply to a balance query carries 1004.
        assertTrue(TestServer.post("appuser/queryOddfare", "token", token).contains("1004"));
    }

    @Test
    public void expiredLoginLogsOutToLogin() throws Exception {
        String token = loggedIn("13300000601");
        // Logging the token out on the server under a different deviceId leaves the app holding
        // it. Opening BalanceActivity must then finish that screen, start LoginActivity and clear
        // the stored login.
        TestServer.post("appuser/logout", "token", token, "deviceId", "other");
        BalanceActivity balance = open(BalanceActivity.class, null);
        assertEquals(LoginActivity.class.getName(), next());
        assertTrue(balance.isFinishing());
        assertNull(AppContext.getInstance().getAppUserDto());
        assertNull(AppSharedPreferences.getString("user", null));
    }

    @Test
    public void restartRestoresSavedLoginAndStartPageOpensHome() throws Exception {
        String token = loggedIn("13300000701");
        // Imitates a process restart: a fresh AppContext is attached to the test application's
        // base context by calling the hidden Application.attach reflectively, then onCreate runs.
        AppContext restarted = new AppContext();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        restarted.onCreate();
        // The new context must become the instance and restore the saved login, token and JPush
        // alias.
        assertSame(restarted, AppContext.getInstance());
        assertEquals(token, restarted.getAppUserDto().getToken());
        assertEquals("u_" + token, JPushInterface.getAlias());

        // With the restored user, the start page goes to HomeActivity instead of LoginActivity.
        TestServer.point();
        open(StartPageActivity.class, null);
        assertEquals(HomeActivity.class.getName(), next());
    }

    @Test
    public void countdownEndsResetToFullLengthInRegisterAndFindPwd() throws Exception {
        TestServer.registerAndLogin("13300000801", PWD);
        for (Activity a : new Activity[]{open(RegisterActivity.class, null), open(FindPwdActivity.class, null)}) {
            // Setting the public field T to 2 shortens the countdown. After it ends the button
            // shows its prompt again and takes clicks, and T is back to 60, so the next request
            // counts from 60.
            a.getClass().getField("T").setInt(a, 2);
            // FindPwdActivity needs the registered phone, while RegisterActivity needs a phone not
            // yet registered.
            type(a, R.id.login_edit_account, a instanceof FindPwdActivity ? "13300000801" : "13300000802");
            Button getCode = a.findViewById(R.id.btnGetRegistCode);
            click(a, R.id.btnGetRegistCode);
            TestServer.await(() -> getCode.getText().toString().endsWith("秒后重新开始"));
            TestServer.await(() -> "获取验证码".equals(getCode.getText().toString()));
            assertTrue(getCode.isClickable());
            TestServer.await(() -> field(a) == 60);

            click(a, R.id.btnGetRegistCode);
            TestServer.await(() -> "60秒后重新开始".equals(getCode.getText().toString()));
            assertFalse(getCode.isClickable());
        }
    }

    /**
     * Reads T reflectively and turns a reflective failure into an AssertionError, which is
     * unchecked, so the await lambdas can call it.
     */
    private static int field(Activity a) {
        try {
            return a.getClass().getField("T").getInt(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A user registered and logged in on the server, loaded as the app's login; returns its token. */
    private static String loggedIn(String phone) throws Exception {
        String json = TestServer.registerAndLogin(phone, PWD);
        // Fails the test at once if AppContext refuses the server's reply.
        assertTrue(AppContext.getInstance().loadAppUser(json));
        return JSON.parseObject(json).getString("token");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through creation to resumed and visible; a null intent gives
        // the activity Robolectric's default intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // Fails with a clear assertion, rather than a NullPointerException, when the layout lacks
        // the view.
        assertNotNull(a.findViewById(id));
        a.findViewById(id).performClick();
    }

    private static ShadowApplication app() {
        // The shadow application records activity starts from every activity, so one check covers
        // all screens.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The class of the next screen opened, once a reply has opened one. */
    private static String next() throws Exception {
        // Peeks first because getNextStartedActivity consumes the entry; the following call then
        // sees the start after it.
        TestServer.await(() -> app().peekNextStartedActivity() != null);
        return app().getNextStartedActivity().getComponent().getClassName();
    }

    private static void awaitToast(String text) throws Exception {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String closedPort() throws Exception {
        // Binding port 0 takes a free port from the OS, and the try block closes the socket, so
        // the port number returned is then one nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            return String.valueOf(s.getLocalPort());
        }
    }
}
