/*
 * Walks the visit flow: the booked and signed lists, a visit's detail screen with card clock-in,
 * and the records screen, all served by the backend's visit data. list() signs in, opens home and
 * taps one list button. openDetail taps a row, catches the start with request code 100 and builds
 * SignDetailActivity from that intent itself, keeping the controller in detailScreen. Cards are
 * fed by appending lines to the file named by cardreader.cards, which is cleared after every test.
 * rows and state read the RecyclerView and StateView directly.
 */
package com.raldalor.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.zyapi.CommonApi;

import androidx.recyclerview.widget.RecyclerView;

import com.raldalor.baselib.ext.View_ExtKt;
import com.raldalor.baselib.ui.state.StateView;
import com.raldalor.signin.ui.SignDetailActivity;
import com.raldalor.signin.ui.SignListActivity;
import com.raldalor.signin.ui.SignNoteActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class SignTest extends AppRun {
    /**
     * Only the tests that set cardreader.cards create this file.
     */
    private File cards;
    /**
     * Kept so a test can pause, stop and destroy the detail screen itself.
     */
    private ActivityController<SignDetailActivity> detailScreen;

    @After
    public void takeTheReaderAway() {
        System.clearProperty("cardreader.cards");
    }

    private SignListActivity list(boolean signed) throws Exception {
        signIn();
        MainActivity home = launch();
        home.findViewById(signed ? R.id.btnSigned : R.id.btnSign).performClick();
        SignListActivity list = next();
        // The list is ready when it has rows or shows the empty state; a list that is still
        // loading keeps the wait going.
        waitFor("the list", () -> rows(list) > 0 || state(list) == 2);
        return list;
    }

    private static int rows(Activity screen) {
        // SignNoteActivity uses noteRv, every other screen signRv. Measuring and laying out into a
        // 1080 by 5000 box makes the RecyclerView bind its children, so getChildAt works
        // afterwards; the count itself comes from the adapter.
        RecyclerView rv = screen.findViewById(screen instanceof SignNoteActivity ? R.id.noteRv : R.id.signRv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv.getAdapter().getItemCount();
    }

    /** 0 content, 1 loading, 2 empty. */
    private static int state(Activity screen) {
        StateView stateView = screen.findViewById(R.id.stateView);
        // A hidden StateView means content. A visible one is loading while its ProgressBar shows,
        // and empty otherwise.
        if (stateView.getVisibility() != View.VISIBLE) return 0;
        return first(stateView, ProgressBar.class).getVisibility() == View.VISIBLE ? 1 : 2;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void search(SignListActivity list, String school) {
        EditText etSearch = list.findViewById(R.id.etSearch);
        etSearch.setText(school);
        // Search fires on the IME search action, not on typing, so the text goes in first.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theBookedListSearchesClearsAndRefreshes() throws Exception {
        SignListActivity list = list(false);
        assertEquals(3, rows(list));
        assertEquals(0, state(list));
        assertEquals("请输入已预约的学校名称", ((EditText) list.findViewById(R.id.etSearch)).getHint().toString());

        search(list, " ");
        // A blank query is refused with a toast.
        assertEquals("请输入学校名称", lastToast());
        search(list, "实验");
        waitFor("the search", () -> rows(list) == 1);
        assertEquals("实验小学", textIn(((RecyclerView) list.findViewById(R.id.signRv)).getChildAt(0)));

        // Close empties the field and brings back all three rows.
        list.findViewById(R.id.btnClose).performClick();
        waitFor("the whole list", () -> rows(list) == 3);
        assertEquals("", ((EditText) list.findViewById(R.id.etSearch)).getText().toString());

        search(list, "没有这所学校");
        waitFor("the empty view", () -> state(list) == 2);

        search(list, "育才");
        waitFor("the search", () -> state(list) == 0 && rows(list) == 1);
        ((SmartRefreshLayout) list.findViewById(R.id.swipeRefresh)).autoRefresh();
        // After a one-row search, the refresh returns all three rows.
        waitFor("the refresh", () -> rows(list) == 3);

        list.findViewById(R.id.btnBack).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theSignedListShowsCountsAndOpensTheRecords() throws Exception {
        SignListActivity list = list(true);
        assertEquals(1, rows(list));
        View row = ((RecyclerView) list.findViewById(R.id.signRv)).getChildAt(0);
        assertEquals("签到人数：0", text(row, R.id.signCount));
        row.performClick();
        Intent records = nextIntent();
        assertEquals(SignNoteActivity.class.getName(), records.getComponent().getClassName());
        // In this data, the single signed row opens the records for visit 4.
        assertEquals(4, records.getIntExtra("SIGN_ID", 0));
    }

    private SignDetailActivity openDetail(SignListActivity list, String school) {
        RecyclerView rv = list.findViewById(R.id.signRv);
        // Clicks every row whose name matches. If none does, started is null and the next line
        // fails.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (school.equals(text(rv.getChildAt(i), R.id.name))) rv.getChildAt(i).performClick();
        }
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        // Cleared so the detail start is not seen again as a later started activity.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        detailScreen = Robolectric.buildActivity(SignDetailActivity.class, started.intent);
        SignDetailActivity detail = start(detailScreen);
        // Waits until the visit has loaded and the StateView shows content.
        waitFor("the visit", () -> state(detail) == 0);
        return detail;
    }

    private void layCard(String card) throws Exception {
        // Appends, unlike CardReaderTest, which rewrites the file, so each card becomes a new line
        // after those already read.
        Files.write(cards.toPath(), (card + "\n").getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
    }

    @Test
    public void clockInCountsEachCardAndEndingReloadsTheList() throws Exception {
        cards = File.createTempFile("cards", ".txt");
        System.setProperty("cardreader.cards", cards.getPath());
        SignListActivity list = list(false);
        SignDetailActivity detail = openDetail(list, "实验小学");
        assertEquals("实验小学", text(detail.getWindow().getDecorView(), R.id.school));
        assertEquals("带队老师：王老师", text(detail.getWindow().getDecorView(), R.id.teacher));
        assertEquals("预约人数：45", text(detail.getWindow().getDecorView(), R.id.peopleNum));
        assertEquals("已签到：0", text(detail.getWindow().getDecorView(), R.id.signHave));
        // Opening the detail screen alone must set CommonApi's level for 53 to 1.
        assertEquals(1, CommonApi.level(53));

        detail.findViewById(R.id.signStart).performClick();
        waitFor("clock-in to start", () -> "打卡中...".equals(text(detail.getWindow().getDecorView(), R.id.tvStatus)));
        layCard("kind=1;name=张 三;sex=男;id=110101201001011234");
        waitFor("the first card", () -> "已签到：1".equals(text(detail.getWindow().getDecorView(), R.id.signHave)));
        // A name containing a space keeps that space in the success toast.
        assertEquals("张 三打卡成功", lastToast());
        // Zeroing signStart's last click time lets a second tap through at once instead of being
        // dropped as too soon after the first.
        View_ExtKt.setLastClickTime(detail.findViewById(R.id.signStart), 0L);
        detail.findViewById(R.id.signStart).performClick();
        // No dialog may still be showing after the second start when the next card is laid.
        waitFor("the second start", () -> !ShadowDialog.getLatestDialog().isShowing());
        layCard("kind=1;name=李四;sex=女;id=110101201002021245");
        waitFor("the second card", () -> "已签到：2".equals(text(detail.getWindow().getDecorView(), R.id.signHave)));

        detail.findViewById(R.id.btnEnd).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // The end confirmation names the school and teacher of the visit.
        assertEquals("确定结束实验小学（带队老师：王老师）的打卡吗？", text(sure.getWindow().getDecorView(), R.id.tips));
        sure.findViewById(R.id.sure).performClick();
        waitFor("the end", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The detail was built outside the list's own start, so its result is delivered by hand.
        // The finished visit then drops out of the list, which goes from three rows to two.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor("the list without the visit", () -> rows(list) == 2);

        SignNoteActivity records = recordsOf(1);
        // One header row plus the two clock-ins just made.
        assertEquals(1 + 2, rows(records));
    }

    @Test
    public void pauseLeavesAndARefusalShowsTheServersMessage() throws Exception {
        SignListActivity list = list(false);
        SignDetailActivity detail = openDetail(list, "第一中学");
        detail.findViewById(R.id.btnNote).performClick();
        // The note button opens the records of this visit, id 2.
        assertEquals(2, nextIntent().getIntExtra("SIGN_ID", 0));
        detail.findViewById(R.id.signStart).performClick();
        waitFor("clock-in to start", () -> "打卡中...".equals(text(detail.getWindow().getDecorView(), R.id.tvStatus)));
        // With no card file set, the reader reports the device error, yet the screen still shows
        // clocking in.
        assertEquals("设备错误...", lastToast());
        detail.findViewById(R.id.btnPause).performClick();
        waitFor("the pause", detail::isFinishing);
        assertEquals("暂停打卡成功", lastToast());

        // Ends visit 2 through the setClock call with clockStatus 0. A fresh detail screen built
        // from the same intent must then refuse to start, show the server's message and stay open.
        call("http://sign.example/rest/researchandstudy/info/setClock?id=2&clockStatus=0", signInToken());
        SignDetailActivity ended = start(Robolectric.buildActivity(SignDetailActivity.class, detail.getIntent()));
        ended.findViewById(R.id.signStart).performClick();
        waitFor("the refusal", () -> "打卡已结束".equals(lastToast()));
        assertFalse(ended.isFinishing());
    }

    @Test
    public void leavingWhileReadingStopsTheReader() throws Exception {
        cards = File.createTempFile("cards", ".txt");
        System.setProperty("cardreader.cards", cards.getPath());
        SignDetailActivity detail = openDetail(list(false), "育才小学");
        detail.findViewById(R.id.signStart).performClick();
        waitFor("clock-in to start", () -> "打卡中...".equals(text(detail.getWindow().getDecorView(), R.id.tvStatus)));
        detail.onBackPressed();
        // Back followed by the full teardown must stop the detail's work thread.
        detailScreen.pause().stop().destroy();
        assertFalse(detail.getWork().isAlive());
    }

    private static String signInToken() {
        return com.raldalor.signin.utils.SpUserHelper.INSTANCE.getToken();
    }

    private SignNoteActivity recordsOf(int id) {
        // Built from an explicit intent instead of a tap. It waits only until loading ends, so
        // both the content state and the empty state are returned.
        SignNoteActivity records = start(Robolectric.buildActivity(SignNoteActivity.class,
                new Intent().setClassName("com.raldalor.signin", SignNoteActivity.class.getName()).putExtra("SIGN_ID", id)));
        waitFor("the records", () -> state(records) != 1);
        return records;
    }

    @Test
    public void recordsShowTheVisitAndEachClockIn() throws Exception {
        String token = signIn();
        // Visit 3 is opened for clock-in and one student saved on it through the backend before
        // the records screen loads.
        call("http://sign.example/rest/researchandstudy/info/setClock?id=3&clockStatus=1", token);
        call("http://sign.example/rest/researchandstudy/info/save?student=%E7%8E%8B%20%E4%BA%94&subscribeId=3&idCard=110101201003031268", token);
        launch();
        SignNoteActivity records = recordsOf(3);
        waitFor("the header", () -> rows(records) == 2 && !text(records.getWindow().getDecorView(), R.id.school).isEmpty());
        View header = ((RecyclerView) records.findViewById(R.id.noteRv)).getChildAt(0);
        assertEquals("育才小学", text(header, R.id.school));
        assertEquals("已签到：1", text(header, R.id.signTime));
        View row = ((RecyclerView) records.findViewById(R.id.noteRv)).getChildAt(1);
        assertEquals("王五", text(row, R.id.studentName));
        assertEquals("女", text(row, R.id.teacherSex));
        assertEquals("身份证号：110101201003031268", text(row, R.id.idCard));

        // Visit 2 has no records and shows the empty state. Visit 99 does not exist, and its
        // header row is hidden.
        SignNoteActivity none = recordsOf(2);
        assertEquals(2, state(none));
        SignNoteActivity missing = recordsOf(99);
        waitFor("the header to hide", () -> ((View) missing.findViewById(R.id.school).getParent()).getVisibility() == View.GONE);
    }
}
