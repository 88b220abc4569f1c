/*
 * Exercises HomeActivity's pager and tabs, the back-press exit, the My tab in both login states,
 * MyInfoActivity with its four field editors, and ForgetPwdActivity's password change. It checks
 * the screens, the user saved in preferences and TestServer's answers. login registers a phone and
 * loads the reply after overriding appUser fields, so tests can plant values the server did not
 * send. next builds the activity an intent recorded by another one, after checking its class, and
 * settle runs the pager's smooth scroll to its end.
 */
package cn.drarara.city.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.Screen;
import cn.drarara.city.client.TestServer;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.utils.security.MD5Util;

/** Home with its tabs, the My tab, My info, its editors and the change of password, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test in this class.
        TestServer.use();
    }

    @After
    public void tearDown() {
        // Runs after every test, whatever the test left loaded.
        AppContext.getInstance().exit();
    }

    /** Registers the phone on the server and logs in with that reply, after the given changes to its user. */
    private static void login(String phone, String pwd, String... fields) throws Exception {
        JSONObject dto = JSON.parseObject(TestServer.registerAndLogin(phone, pwd));
        // fields holds key, value pairs put into appUser before loading: for example realname and
        // a name replace the server's realname. An odd count throws on the last key.
        for (int i = 0; i < fields.length; i += 2) dto.getJSONObject("appUser").put(fields[i], fields[i + 1]);
        assertTrue(AppContext.getInstance().loadAppUser(dto.toJSONString()));
    }

    private static Activity next(Activity from, Class<?> expected) {
        // Consumes the recorded start; if nothing was started the intent is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
    }

    private static String storedUser(String key) {
        // Reads one appUser field from the user JSON saved in preferences, so saves are checked
        // where they persist.
        return JSON.parseObject(AppSharedPreferences.getString("user", null)).getJSONObject("appUser").getString(key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the pager's smooth scroll run out: it advances when drawn, and Robolectric draws only on request. */
    private static void settle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 320 by 480 bitmap is only a target for the draw that advances the scroll.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        idle();
    }

    @Test
    @Config(instrumentedPackages = "cn.drarara.city.client.AppContext") // its clock then is Robolectric's
    public void tabsFollowTapsAndSwipesAndBackExitsOnSecondPressWithinTwoSeconds() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.id_community);
        View[] tabs = {home.findViewById(R.id.community_tab_home), home.findViewById(R.id.community_tab_dy),
                home.findViewById(R.id.community_tab_my)};
        assertTrue(Screen.texts(home.getWindow().getDecorView()).containsAll(List.of("首页", "消息", "我的")));
        // The pager starts on page 0, the home tab.
        assertEquals(0, pager.getCurrentItem());

        // Tapping the third tab moves to page 2; once settled, scrollX is two page widths, the My
        // page's about entry is visible, and only that tab is selected.
        tabs[2].performClick();
        settle(home);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2 * pager.getWidth(), pager.getScrollX());
        assertTrue(Screen.texts(pager).contains("关于"));
        assertFalse(tabs[0].isSelected() || tabs[1].isSelected());
        assertTrue(tabs[2].isSelected());

        // a swipe to the right by most of the page width goes back one page
        pager.beginFakeDrag();
        // A positive fakeDragBy moves the content right, toward the previous page; once settled
        // scrollX is one width and only the middle tab is selected.
        pager.fakeDragBy(pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        settle(home);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getWidth(), pager.getScrollX());
        assertTrue(tabs[1].isSelected());
        assertFalse(tabs[0].isSelected() || tabs[2].isSelected());

        // The first back press only shows the hint. After 2001 ms, past the two-second window, the
        // next press is treated as a first one again. A press 1900 ms after that falls inside the
        // window and finishes the activity.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // Clears the old toast so the check below sees the toast of this press.
        ShadowToast.reset();
        home.onBackPressed(); // too late: only the hint again
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void myTabShowsLoginAndRegisterWhenLoggedOutAndNicknameAndExitWhenLoggedIn() throws Exception {
        // The controller is kept so the activity can be paused and resumed after the login.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.community_tab_my).performClick();
        idle();
        // Logged out, the login and register row is visible and the exit button is gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_operate).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnExit).getVisibility());
        Screen.clickText(home, "登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_register).performClick(); // a hidden title bar holds another 注册
        assertEquals(RegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The about row opens WebViewActivity, which loads the server's about page.
        home.findViewById(R.id.ll_about).performClick();
        WebViewActivity about = (WebViewActivity) next(home, WebViewActivity.class);
        idle();
        assertEquals(UrlUtils.server_base() + "html/about.html",
                shadowOf((android.webkit.WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

        // The user is loaded only after the screen was built, so the resume below is what makes it
        // appear.
        login("13400000001", "abc123");
        controller.pause().resume(); // back from the login screen
        List<String> shown = Screen.texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("用户0001", "退出登录")));
        assertEquals(View.GONE, home.findViewById(R.id.ll_operate).getVisibility());
    }

    @Test
    public void myInfoShowsTheUserAndOpensEachEditor() throws Exception {
        // A 12-character nickname is shown as its first 10 characters followed by three dots.
        login("13400000002", "abc123", "nickname", "一二三四五六七八九十甲乙", "realname", "张三");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.community_tab_my).performClick();
        home.findViewById(R.id.ll_user).performClick();
        MyInfoActivity info = (MyInfoActivity) next(home, MyInfoActivity.class);

        int[] ids = {R.id.nc_text, R.id.gxqm_text, R.id.tel_text, R.id.xm_text, R.id.zjhm_text};
        // The empty sign and certificate number show the same placeholder text.
        String[] expected = {"一二三四五六七八九十...", "未设置", "13400000002", "张三", "未设置"};
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], ((TextView) info.findViewById(ids[i])).getText().toString());

        // The phone row only shows a refusal toast and starts no editor.
        info.findViewById(R.id.tel).performClick();
        assertEquals("手机号不允许修改！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        // Each other row starts its editor; the password row starts ForgetPwdActivity.
        int[] rows = {R.id.nc, R.id.gxqm, R.id.xm, R.id.zjhm, R.id.editPwd};
        Class<?>[] editors = {NickNameActivity.class, SignActivity.class, RealNameActivity.class, CertNoActivity.class,
                ForgetPwdActivity.class};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            assertEquals(editors[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void editorsSaveTheFieldWithTheStoredOnesAndMyInfoShowsIt() throws Exception {
        // the real name is only stored here, not on the server: a save of another field must send it
        login("13400000003", "abc123", "realname", "张三");
        ActivityController<MyInfoActivity> controller = Robolectric.buildActivity(MyInfoActivity.class).setup();
        MyInfoActivity info = controller.get();
        // Each case holds the row id, its editor class, the stored key, the text the editor must
        // start with, the new text, and the MyInfo view that must show it.
        Object[][] cases = {
                {R.id.nc, NickNameActivity.class, "nickname", "用户0003", "新昵称", R.id.nc_text},
                {R.id.gxqm, SignActivity.class, "sign", "", "新签名", R.id.gxqm_text},
                {R.id.xm, RealNameActivity.class, "realname", "张三", "李四", R.id.xm_text},
                {R.id.zjhm, CertNoActivity.class, "certno", "", "11010519491231002X", R.id.zjhm_text}};
        for (Object[] c : cases) {
            info.findViewById((Integer) c[0]).performClick();
            Activity editor = next(info, (Class<?>) c[1]);
            EditText field = editor.findViewById(R.id.userinfotext);
            assertEquals(c[3], field.getText().toString());
            field.setText((String) c[4]);
            editor.findViewById(R.id.tv_save).performClick();
            // The editor finishes once the server has replied to the save.
            TestServer.await(editor::isFinishing);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertEquals(c[4], storedUser((String) c[2]));
            // The realname planted only in the local login must survive a save of another field.
            if (c[1] == NickNameActivity.class) assertEquals("张三", storedUser("realname"));
            // Pausing and resuming MyInfo makes it show the saved value.
            controller.pause().resume();
            assertEquals(c[4], ((TextView) info.findViewById((Integer) c[5])).getText().toString());
        }
    }

    @Test
    public void editorsRefuseTooLongRealNameAndBadCertNoButPassEmptyOne() throws Exception {
        login("13400000004", "abc123", "certno", "11010519491231002X");
        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        ((EditText) realName.findViewById(R.id.userinfotext)).setText("张".repeat(32) + "a");
        // A 33-character real name is refused with a toast and the editor stays open.
        realName.findViewById(R.id.tv_save).performClick();
        assertEquals("“真实姓名“超过最大长度", ShadowToast.getTextOfLatestToast());
        assertFalse(realName.isFinishing());

        CertNoActivity certNo = Robolectric.buildActivity(CertNoActivity.class).setup().get();
        EditText field = certNo.findViewById(R.id.userinfotext);
        // Differs from the planted number only in its last character, and is refused with a toast.
        field.setText("110105194912310021");
        certNo.findViewById(R.id.tv_save).performClick();
        assertEquals("证件号码不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(certNo.isFinishing());
        // An empty certificate number is accepted and saved as empty.
        field.setText("");
        certNo.findViewById(R.id.tv_save).performClick();
        TestServer.await(certNo::isFinishing);
        assertEquals("", storedUser("certno"));
    }

    @Test
    public void changePasswordRefusesBadInputThenReplacesTheStoredHashAndTheNewOneLogsIn() throws Exception {
        login("13400000005", "abc123");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        info.findViewById(R.id.editPwd).performClick();
        ForgetPwdActivity edit = (ForgetPwdActivity) next(info, ForgetPwdActivity.class);
        // Each row holds old, new and confirm passwords and the toast expected; xyz78 has five
        // characters, one short of the minimum.
        String[][] tries = { // each refused with its toast, the last one done
                {"", "xyz789", "xyz789", "旧密码不能为空"},
                {"abc124", "xyz789", "xyz789", "旧密码输入不正确"},
                {"abc123", "xyz78", "xyz78", "密码最少6位"},
                {"abc123", "xyz789", "", "确认密码不能为空"},
                {"abc123", "xyz789", "xyz788", "两次输入密码不一致"},
                {"abc123", "xyz789", "xyz789", "修改成功"}};
        for (String[] r : tries) {
            ((EditText) edit.findViewById(R.id.old_pwd)).setText(r[0]);
            ((EditText) edit.findViewById(R.id.new_pwd)).setText(r[1]);
            ((EditText) edit.findViewById(R.id.confirm_pwd)).setText(r[2]);
            // Cleared so the wait below stops on this click's toast, not an older one.
            ShadowToast.reset();
            edit.findViewById(R.id.confirm_btn).performClick();
            TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
            // Only the last, valid row finishes the screen.
            assertEquals(r == tries[tries.length - 1], edit.isFinishing());
        }
        // Both the saved and the loaded user now hold MD5Util.sha256 of the new password.
        assertEquals(MD5Util.sha256("xyz789"), storedUser("password"));
        assertEquals(MD5Util.sha256("xyz789"), AppContext.getInstance().getAppUserDto().getAppUser().getPassword());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_account)).setText("13400000005");
        // The old password is refused and the new one logs in, which finishes the login screen.
        String[][] logins = {{"abc123", "手机号或密码错误"}, {"xyz789", "登录成功"}};
        for (String[] t : logins) {
            ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(t[0]);
            ShadowToast.reset();
            login.findViewById(R.id.login_btn_login).performClick();
            TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(login.isFinishing());

        // Once logged out, the password screen refuses even a complete form with the not-logged-in
        // toast.
        AppContext.getInstance().exit();
        ForgetPwdActivity out = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        for (int id : new int[]{R.id.old_pwd, R.id.new_pwd, R.id.confirm_pwd}) ((EditText) out.findViewById(id)).setText("xyz789");
        out.findViewById(R.id.confirm_btn).performClick();
        assertEquals("您尚未登录，请先登录！", ShadowToast.getTextOfLatestToast());
    }
}
