/*
 * Drives MainActivity under Robolectric as the card-reader screen, steering its devices through
 * system properties. cardreader.cards names a file whose lines are read as cards, cardreader.sam
 * supplies the SAM text, and gpio.pins changes what the module start-up sees. Each test builds the
 * activity with start, taps its buttons, and checks toasts, labels, CommonApi levels and the
 * reading thread. takeTheDevicesAway clears all three properties after every test, pass or fail,
 * so a property set in one test never changes how the reader starts in a later one.
 */
package com.raldalor.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.zyapi.CommonApi;

import com.raldalor.signin.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CardReaderTest extends AppRun {
    @After
    public void takeTheDevicesAway() {
        System.clearProperty("cardreader.cards");
        System.clearProperty("cardreader.sam");
        System.clearProperty("gpio.pins");
    }

    /**
     * Returns the current text of the view with this id; the cast fails if the id does not belong
     * to a TextView.
     */
    private static String text(MainActivity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    @Test
    public void theModuleIsPoweredWhileTheScreenShows() {
        // While the screen shows, CommonApi must report level 1 for 53, 83 and 68. Pausing must
        // drop 53 and 83 back to 0; 68 is not checked after the pause.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        start(controller);
        assertEquals(1, CommonApi.level(53));
        assertEquals(1, CommonApi.level(83));
        assertEquals(1, CommonApi.level(68));
        controller.pause();
        assertEquals(0, CommonApi.level(53));
        assertEquals(0, CommonApi.level(83));
        controller.resume();
        // With gpio.pins set to 83,68, the next pause and resume cycle must end in the module-init
        // failure toast instead of a working reader.
        System.setProperty("gpio.pins", "83,68");
        controller.pause().resume();
        assertEquals("身份证模块初始化失败", lastToast());
    }

    @Test
    public void thePortMustOpen() throws Exception {
        MainActivity reader = start(Robolectric.buildActivity(MainActivity.class));
        // No cardreader.cards property is set yet, so the first tap ends in the device-error
        // toast.
        reader.btnOpen.performClick();
        assertEquals("设备错误...", lastToast());
        // The outcome of this second tap is not asserted; only the third tap, made after the
        // property is set, is checked.
        reader.btnOpen.performClick();
        // The test never creates this path under target, so opening it fails with the port-open
        // toast and the SAM label stays empty.
        System.setProperty("cardreader.cards", new File("target/no-such-port").getPath());
        reader.btnOpen.performClick();
        assertEquals("串口打开错误", lastToast());
        assertEquals("", text(reader, R.id.lbl_Sam));
    }

    @Test
    public void theLauncherListsTheReaderScreen() {
        // Asks the package manager for every activity that answers a MAIN intent in the LAUNCHER
        // category, and requires MainActivity among them.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).stream()
                .anyMatch(found -> found.activityInfo.name.equals(MainActivity.class.getName())));
    }

    @Test
    public void eachCardShowsItsDataByKindUntilReadingStops() throws Exception {
        // Starts as an empty temp file. Each later Files.write replaces the whole content with one
        // line of semicolon-separated key=value pairs, and kind selects the layout: 1 for the ID
        // card, 2 for the permit, 3 for the foreigner's card.
        File cards = File.createTempFile("cards", ".txt");
        System.setProperty("cardreader.cards", cards.getPath());
        System.setProperty("cardreader.sam", "05.01-20260101-0001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity reader = start(controller);
        // Both sign-list buttons are hidden on the reader screen. HomeTest checks the reverse
        // case, where btnOpen is hidden.
        assertEquals(View.GONE, reader.findViewById(R.id.btnSign).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.btnSigned).getVisibility());
        // Opening the reader fills the SAM label from cardreader.sam and relabels btnOpen as the
        // pause-reading button.
        reader.btnOpen.performClick();
        assertEquals("SAM号 05.01-20260101-0001", text(reader, R.id.lbl_Sam));
        assertEquals("暂停读卡", reader.btnOpen.getText().toString());

        Files.write(cards.toPath(), ("kind=1;name=张三;sex=男;folk=汉;birthday=20100101;address=北京市;id=110101201001011234;"
                + "issue=北京市公安局;begin=20200101;end=20300101\n").getBytes(StandardCharsets.UTF_8));
        // Cards are read off the main thread, so the test waits for the type line to appear
        // instead of asserting at once.
        waitFor("the ID card", () -> text(reader, R.id.m_Info).contains("证件类型 身份证"));
        // Info lines are joined with CRLF, and each line starts with one space.
        assertTrue(text(reader, R.id.m_Info).startsWith(" 姓名：张三\r\n 性别：男\r\n 民族：汉"));
        assertNotNull(((BitmapDrawable) ((ImageView) reader.findViewById(R.id.img)).getDrawable()).getBitmap());

        // For kind 2, count=02 comes out as the issue-count line.
        Files.write(cards.toPath(), "kind=2;subKind=1;name=陈大文;id=810000199001011234;count=02\n".getBytes(StandardCharsets.UTF_8));
        waitFor("the Hong Kong permit", () -> text(reader, R.id.m_Info).contains("证件类型 香港"));
        assertTrue(text(reader, R.id.m_Info).contains("签发次数 02"));

        Files.write(cards.toPath(), "kind=3;name=史密斯;englishName=SMITH JOHN;areaCode=USA;agencyCode=1100;version=01\n".getBytes(StandardCharsets.UTF_8));
        waitFor("the foreigner's card", () -> text(reader, R.id.m_Info).contains("证件类型 外国人"));
        assertTrue(text(reader, R.id.m_Info).contains("英文名称 SMITH JOHN\r\n国籍代码 USA\r\n当次申请受理机构代码1100\r\n证件版本号 01"));

        // Tapping again stops polling. The button returns to the poll label, the info text
        // empties, and the image keeps its drawable but with a null bitmap.
        reader.btnOpen.performClick();
        assertEquals("轮询读卡", reader.btnOpen.getText().toString());
        assertEquals("", text(reader, R.id.m_Info));
        assertNull(((BitmapDrawable) ((ImageView) reader.findViewById(R.id.img)).getDrawable()).getBitmap());

        // Reading is restarted before leaving, so the final check proves that back plus destroy
        // stop a running work thread, not one already stopped.
        reader.btnOpen.performClick();
        reader.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(reader.work.isAlive());
    }

    @Test
    public void exitEndsTheProcess() {
        MainActivity reader = start(Robolectric.buildActivity(MainActivity.class));
        // exitsDuring collects the exit statuses requested while the action runs; the exit button
        // must request exactly one, with status 0.
        assertEquals(List.of(0), exitsDuring(() -> reader.findViewById(R.id.btnExit).performClick()));
    }
}
