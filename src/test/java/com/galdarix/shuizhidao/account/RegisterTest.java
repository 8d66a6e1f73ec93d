/*
 * Covers signing up from the login screen's register link: by phone, with local field checks, a
 * server-issued SMS code, a 60-second resend lock and then a login; by e-mail, which ends with an
 * activation hint and no SMS screen; and with an invite code, which the server checks and records
 * only when the sign-up succeeds. The last test opens the agreement page and leaves it. Accounts
 * are made unique with nanoTime because the local server is shared across tests, and background
 * work is settled after each test.
 */
package com.galdarix.shuizhidao.account;

import static com.galdarix.shuizhidao.AppTests.SERVER;
import static com.galdarix.shuizhidao.AppTests.click;
import static com.galdarix.shuizhidao.AppTests.open;
import static com.galdarix.shuizhidao.AppTests.type;
import static com.galdarix.shuizhidao.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.login.AgreementActivity;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.activity.login.RegisterActivity;
import com.galdarix.shuizhidao.activity.login.SmsCheckActivity;
import com.galdarix.shuizhidao.util.DataManager;

import java.time.Duration;

import localserver.LocalServer.Invite;
import localserver.LocalServer.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing up: by phone with the SMS check, by e-mail, with an invite code; the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Starts logged out, whatever an earlier test left in the shared DataManager.
	 */
	@Before
	public void noToken() {
		DataManager.getInstance().setToken("");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The register screen, reached from the login screen's link. */
	private static RegisterActivity register(LoginActivity login) {
		// The started intent is checked before the register screen is opened from it.
		click(login, R.id.login_register);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		return open(RegisterActivity.class, next);
	}

	/**
	 * Every field is typed on each call, empty ones included, so earlier text never carries over.
	 */
	private static void submit(RegisterActivity reg, String account, String pwd, String again, String invite) {
		type(reg, R.id.rg_main_phone, account);
		type(reg, R.id.rg_main_pwd, pwd);
		type(reg, R.id.rg_main_pwd_02, again);
		type(reg, R.id.rg_friend, invite);
		click(reg, R.id.rg_main_submit);
	}

	/**
	 * nanoTime keeps addresses distinct on the one server that all tests share.
	 */
	private static String email() {
		return "new" + System.nanoTime() + "@example.com";
	}

	@After
	public void settle() {
		AppTests.settle();
	}

	@Test
	public void phoneSignUpPassesTheSmsCheckAndLogsIn() {
		// Builds an 11-digit number from 139 and nanoTime modulo 10^8, zero-padded to eight
		// digits; for example, nanoTime 5123456789 gives 13923456789, and floorMod keeps the
		// remainder non-negative.
		String phone = "139" + String.format("%08d", Math.floorMod(System.nanoTime(), 100000000L));
		LoginActivity login = open(LoginActivity.class, new Intent());
		RegisterActivity reg = register(login);
		// The three refusals are local and come in field order: empty phone, a 5-character
		// password below the 6 minimum, and a mismatched repeat.
		submit(reg, "", "secret1", "secret1", "");
		assertEquals("请输入手机号", toast());
		submit(reg, phone, "12345", "12345", "");
		assertEquals("密码为6-20位数字或字母", toast());
		submit(reg, phone, "secret1", "secret2", "");
		assertEquals("两次密码不一致", toast());
		// None of the refused submits reached the server.
		assertNull(SERVER.user(phone));

		submit(reg, phone, "secret1", "secret1", "");
		// The SMS screen starts only after the server accepts the registration.
		waitFor("the SMS screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals("注册成功，验证码已发送", toast());
		User user = SERVER.user(phone);
		// The new user stays inactive until the SMS check passes.
		assertFalse(user.active);
		String first = SERVER.lastSmsCode(phone);
		SmsCheckActivity sms = open(SmsCheckActivity.class, shadowOf(reg).getNextStartedActivity());
		TextView send = sms.findViewById(R.id.sms_send);
		assertEquals("验证码已发送至" + phone + "，请注意查收",
				((TextView) sms.findViewById(R.id.sms_phone)).getText().toString());
		// The resend button starts locked right after the first code is sent.
		assertFalse("resend is locked", send.isEnabled());

		// Picks a code that is sure to differ from the real one, whichever of the two it is.
		type(sms, R.id.sms_code, first.equals("000000") ? "111111" : "000000");
		click(sms, R.id.sms_submit);
		waitFor("the wrong code's answer", () -> "验证码错误".equals(toast()));
		assertFalse(user.active);
		assertFalse(sms.isFinishing());
		// A code typed with a space in it is sent and answered too.
		int shown = ShadowToast.shownToastCount();
		type(sms, R.id.sms_code, "123 456");
		click(sms, R.id.sms_submit);
		waitFor("the spaced code's answer", () -> ShadowToast.shownToastCount() > shown);
		assertEquals("验证码错误", toast());
		assertFalse(sms.isFinishing());

		// After 59 s of looper time the lock holds; one more second, 60 in all, releases it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse("still locked at 59 s", send.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("unlocked at 60 s", send.isEnabled());
		click(sms, R.id.sms_send);
		waitFor("a new code", () -> "验证码已发送".equals(toast()));
		assertFalse("locked again", send.isEnabled());

		// Types the server's latest code for the phone, the one sent by the resend.
		type(sms, R.id.sms_code, SERVER.lastSmsCode(phone));
		click(sms, R.id.sms_submit);
		waitFor("the check", sms::isFinishing);
		assertEquals("验证通过", toast());
		// A passed check finishes both the SMS and register screens, leaving the login screen
		// opened at the start.
		assertTrue(reg.isFinishing());
		assertTrue(user.active);

		// Back on the login screen, the new phone account logs in.
		type(login, R.id.login_account, phone);
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.login_submit);
		waitFor("login", login::isFinishing);
		// The server's token table maps the stored token to the new phone user.
		assertEquals(user.id, SERVER.tokens.get(DataManager.getInstance().getToken()));
	}

	@Test
	public void emailSignUpAsksForActivation() {
		String email = email();
		RegisterActivity reg = register(open(LoginActivity.class, new Intent()));
		// An address without a domain suffix is refused as neither a phone number nor an e-mail.
		submit(reg, "someone@example", "secret1", "secret1", "");
		assertEquals("请填写正确的手机号或邮箱", toast());
		submit(reg, email, "", "", "");
		assertEquals("请输入密码", toast());
		submit(reg, email, "secret1", "", "");
		assertEquals("请再次输入密码", toast());

		submit(reg, email, "secret1", "secret1", "");
		// An e-mail sign-up closes the screen directly, with no SMS step.
		waitFor("the screen to close", reg::isFinishing);
		assertEquals("请登录邮箱，完成账号激活！", toast());
		assertNull("no SMS screen", shadowOf(reg).getNextStartedActivity());
		// The server keeps the password exactly as it was typed.
		assertEquals("secret1", SERVER.user(email).password);
	}

	@Test
	public void inviteCodeIsCheckedThenRecorded() throws Exception {
		// The inviter supplies a real invite code; taken is an existing account that forces a
		// failed sign-up.
		User inviter = SERVER.user(AppTests.newAccount("secret1"));
		String taken = AppTests.newAccount("secret1");
		String email = email();
		RegisterActivity reg = register(open(LoginActivity.class, new Intent()));
		submit(reg, email, "secret1", "secret1", "0000");
		// An unknown code is refused by the server, and no account is created.
		waitFor("the check", () -> "邀请码不存在".equals(toast()));
		assertNull("nothing registered", SERVER.user(email));

		// A good code on an account that is already taken: the sign-up fails, nothing is recorded.
		submit(reg, taken, "secret1", "secret1", inviter.inviteCode);
		waitFor("the refusal", () -> "该账号已注册".equals(toast()));
		assertFalse(reg.isFinishing());

		submit(reg, email, "secret1", "secret1", inviter.inviteCode);
		// The invite record is the last sign of success, so the test waits on it before checking
		// the screen.
		waitFor("the invite record", () -> SERVER.invites.stream().anyMatch(i -> i.loginId.equals(email)));
		assertTrue(reg.isFinishing());
		assertNotNull(SERVER.user(email));
		// Any invite on either account must belong to the new e-mail and point at the inviter, so
		// the failed sign-up left none.
		for (Invite i : SERVER.invites) {
			if (i.loginId.equals(email) || i.loginId.equals(taken)) {
				assertEquals(email + " only", email, i.loginId);
				assertEquals(inviter.id, i.inviterId);
			}
		}
	}

	@Test
	public void agreementOpensFromRegister() {
		RegisterActivity reg = register(open(LoginActivity.class, new Intent()));
		// The agreement link starts AgreementActivity, whose title and full text are then checked.
		click(reg, R.id.register_agr);
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
		AgreementActivity agreement = open(AgreementActivity.class, next);
		assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.titletv)).getText().toString());
		assertTrue(AppTests.texts(agreement.getWindow().getDecorView())
				.contains(agreement.getString(R.string.agreement_text)));
		// The left title button closes the page.
		click(agreement, R.id.leftbtn);
		assertTrue(agreement.isFinishing());
	}
}
