/*
 * Drives the register, login and reset-password screens against the test server and checks their
 * toasts, whether each screen finishes, and the session. SMS codes are read back from the server
 * with smsCode instead of being guessed. fill and loginAs type into the field ids the screens
 * share, so each scenario reads as a user would enter it.
 */
package com.jalsatro.feihuaclient.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.RegisterActivity;
import com.jalsatro.feihuaclient.ui.activity.ResetPasswordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** register, login, reset password. */
public class AccountTest extends AppTestBase {

    /**
     * Must be unregistered when a test starts, because registerWithSmsCodeThenLogin registers it
     * and expects success.
     */
    private static final String PHONE = "13700137000";

    /** Fills the register or reset form: phone, code, password twice. */
    private static void fill(Activity a, String phone, String code, String pwd, String confirm) {
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_cellCode, code);
        type(a, R.id.et_pwd1, pwd);
        type(a, R.id.et_pwd2, confirm);
    }

    private static Activity loginAs(String phone, String pwd) {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.et_login_account, phone);
        type(login, R.id.et_login_password, pwd);
        click(login, R.id.tv_login_login);
        return login;
    }

    @Test
    public void registerWithSmsCodeThenLogin() {
        Activity register = launch(RegisterActivity.class);
        type(register, R.id.et_phone, PHONE);
        click(register, R.id.tv_getCellCode);
        assertEquals("验证码发送成功，请注意查收", toast());
        // One second after sending, the resend countdown has begun. The pattern accepts anything
        // from 50 to 59 seconds left, so small timing differences still pass.
        idleFor(1000);
        TextView send = register.findViewById(R.id.tv_getCellCode);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString(), send.getText().toString().matches("\\(5\\d\\) 秒后可再发送"));
        // The code is taken from the server, the way a user would read it from the SMS, and it
        // must be six digits.
        String code = server.smsCode(PHONE);
        assertTrue(code.matches("\\d{6}"));

        fill(register, PHONE, code, "abc123", "abc123");
        click(register, R.id.tv_confirm);
        assertEquals("注册成功", toast());
        assertTrue(register.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());

        Activity login = loginAs(PHONE, "abc123");
        assertEquals("登录成功", toast());
        assertTrue(login.isFinishing());
        assertTrue(UserSession.isLoggedIn());
        // The IM account name is built from the user id: user id 42 gives "user42".
        assertEquals("user" + UserSession.getUserId(), UserSession.getImName());
    }

    @Test
    public void registerChecksShowTheirToastsAndSendNothing() {
        Activity register = launch(RegisterActivity.class);
        // Each row holds phone, code, password, confirmation and the expected toast. The rows
        // follow the order in which the form checks its fields: each row breaks exactly one rule
        // and keeps every earlier field valid.
        String[][] cases = {
                {"", "123456", "abc123", "abc123", "您的手机号不能为空哦"},
                {"12345", "123456", "abc123", "abc123", "请输入正确的手机号码"},
                {PHONE, "12345", "abc123", "abc123", "请输入6位数字验证码"},
                {PHONE, "123456", "abc12", "abc12", "请输入6-12位长度的密码"},
                {PHONE, "123456", "abc_123", "abc_123", "请输入6-12位由字母、数字组成的密码"},
                {PHONE, "123456", "abc123", "abc124", "两次输入的密码不一致"},
        };
        // The same activity serves all six rows, since a failed check leaves the screen open with
        // its fields in place.
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3]);
            click(register, R.id.tv_confirm);
            assertEquals(c[4], toast());
        }
        type(register, R.id.et_phone, "");
        click(register, R.id.tv_getCellCode);
        assertEquals("您的手机号不能为空哦", toast());
        // None of the rejected attempts reached the server, so no code exists for PHONE.
        assertNull(server.smsCode(PHONE));
        assertFalse(register.isFinishing());
    }

    @Test
    public void registerRefusesWrongCodeAndKnownPhone() {
        Activity register = launch(RegisterActivity.class);
        type(register, R.id.et_phone, PHONE);
        click(register, R.id.tv_getCellCode);
        // Picks a code that must differ from the one sent: 000000, or 111111 when 000000 happens
        // to be the real code.
        String wrong = server.smsCode(PHONE).equals("000000") ? "111111" : "000000";
        fill(register, PHONE, wrong, "abc123", "abc123");
        click(register, R.id.tv_confirm);
        assertEquals("验证码错误", toast());
        assertFalse(register.isFinishing());

        type(register, R.id.et_phone, "13800138000");
        click(register, R.id.tv_getCellCode);
        // The seeded number gets a valid code here, so the refusal can only come from the phone
        // already being registered, not from a wrong code.
        fill(register, "13800138000", server.smsCode("13800138000"), "abc123", "abc123");
        click(register, R.id.tv_confirm);
        assertEquals("该手机号已注册", toast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Activity login = loginAs("13800138000", "654321");
        assertEquals("用户名或密码错误", toast());
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void resetPasswordFromLoginThenLoginWithNewOne() {
        Activity login = launch(LoginActivity.class);
        click(login, R.id.tv_login_forgetPassword);
        Intent next = nextStarted(login);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity reset = launch(ResetPasswordActivity.class, next);
        type(reset, R.id.et_phone, "13800138000");
        click(reset, R.id.tv_getCellCode);
        assertEquals("验证码发送成功，请注意查收", toast());
        fill(reset, "13800138000", server.smsCode("13800138000"), "newpass1", "newpass1");
        click(reset, R.id.tv_confirm);
        assertEquals("密码修改成功", toast());
        assertTrue(reset.isFinishing());

        // The old password has to fail now, which proves the reset took effect on the server and
        // did not just close the screen.
        loginAs("13800138000", "123456");
        assertEquals("用户名或密码错误", toast());
        loginAs("13800138000", "newpass1");
        assertEquals("登录成功", toast());
        assertTrue(UserSession.isLoggedIn());
    }
}
