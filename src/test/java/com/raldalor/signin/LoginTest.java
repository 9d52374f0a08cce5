/*
 * Exercises LoginActivity against the backend in four cases: asking for a code, logging in with
 * it, a wrong code and an unreachable server. askCode swaps System.out for a buffer while the code
 * button is tapped, so whatever gets printed, including the sent code, lands in sms and can be
 * searched. The finally block restores the real stream even when the wait fails.
 */
package com.raldalor.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.raldalor.baselib.view.SuperEditText;
import com.raldalor.signin.ui.LoginActivity;
import com.raldalor.signin.utils.SpUserHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppRun {
    /**
     * Gathers everything printed during every askCode call within one test.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();

    static EditText field(SuperEditText view) {
        // SuperEditText wraps an EditText, and the inner field is the one that takes typed text.
        return first(view, EditText.class);
    }

    private LoginActivity askCode(String phone) {
        LoginActivity login = launch();
        field(login.findViewById(R.id.setPhone)).setText(phone);
        PrintStream out = System.out;
        System.setOut(new PrintStream(sms, true));
        try {
            withText(login.findViewById(R.id.setCode), "获取验证码").performClick();
            // The answer comes back asynchronously, so the first toast is taken as the answer.
            waitFor("an answer", () -> lastToast() != null);
        } finally {
            System.setOut(out);
        }
        return login;
    }

    @Test
    public void askingForACodeChecksThePhoneFirst() {
        askCode("");
        assertEquals("请输入手机号码", lastToast());
        askCode("12345");
        assertEquals("请输入正确的手机号码", lastToast());
        // Nothing was printed, which shows neither invalid phone number got as far as sending a
        // code.
        assertEquals("", sms.toString());
    }

    @Test
    public void theRightCodeLogsInAndSavesTheLogin() {
        LoginActivity login = askCode("13800138000");
        assertEquals("0:验证码已发送", lastToast());
        // The code is the first six-digit run after "code " in the captured output.
        Matcher code = Pattern.compile("code (\\d{6})").matcher(sms.toString());
        assertTrue(code.find());
        field(login.findViewById(R.id.setCode)).setText(code.group(1));
        login.findViewById(R.id.loadingBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("13800138000", SpUserHelper.INSTANCE.getAccount());
        assertEquals(code.group(1), SpUserHelper.INSTANCE.getCode());
        // The token comes from the server, so only its presence is checked.
        assertFalse(SpUserHelper.INSTANCE.getToken().isEmpty());
    }

    private LoginActivity logIn(String code) {
        LoginActivity login = launch();
        field(login.findViewById(R.id.setPhone)).setText("13800138000");
        field(login.findViewById(R.id.setCode)).setText(code);
        login.findViewById(R.id.loadingBtn).performClick();
        waitFor("an answer", () -> lastToast() != null);
        return login;
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() {
        LoginActivity login = logIn("123456");
        assertEquals("验证码错误", lastToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", SpUserHelper.INSTANCE.getToken());
    }

    @Test
    public void withTheServerDownLoginShowsTheNetworkMessage() {
        // With the backend stopped, nothing answers, and login must fall back to the network-error
        // toast.
        backend.stop();
        backend = null;
        logIn("123456");
        assertEquals("网络异常，请稍后重试", lastToast());
    }
}
