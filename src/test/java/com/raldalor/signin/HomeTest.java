/*
 * Checks the logged-in home screen and the app-update chain. home() saves an account and a token
 * through SpUserHelper before launch, so MainActivity opens in its home form with the reader
 * buttons hidden. The update flow runs as one chain: after the version check a dialog appears, and
 * confirming it starts UpdateService. runService then runs that service, which ends by starting an
 * install intent for update.apk. When install permission is missing, a permission dialog and the
 * unknown-sources settings screen come first. One test restarts SignBackend over edited data to
 * get a version that is not newer.
 */
package com.raldalor.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.raldalor.signin.ui.LoginActivity;
import com.raldalor.signin.ui.SignListActivity;
import com.raldalor.signin.update.UpdateActivity;
import com.raldalor.signin.update.UpdateInfo;
import com.raldalor.signin.update.service.UpdateService;
import com.raldalor.signin.utils.SpUserHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.SignBackend;

public class HomeTest extends AppRun {
    MainActivity home() {
        // Both values are saved before launch, so the screen starts already logged in.
        SpUserHelper.INSTANCE.setAccount("13800138000");
        SpUserHelper.INSTANCE.setToken("token");
        return launch();
    }

    private static Dialog updateDialog() {
        // The dialog appears only once the version check answers, so this waits until the latest
        // dialog is showing before returning it.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeOpensTheBookedAndTheSignedList() {
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.btnOpen).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnExit).getVisibility());
        home.findViewById(R.id.btnSign).performClick();
        Intent booked = nextIntent();
        assertEquals(SignListActivity.class.getName(), booked.getComponent().getClassName());
        // The default passed here is true, so a missing extra fails the check just as a true one
        // would.
        assertFalse(booked.getBooleanExtra("isSigned", true));
        home.findViewById(R.id.btnSigned).performClick();
        // Here the default is false, so the extra must be present and set to true.
        assertTrue(nextIntent().getBooleanExtra("isSigned", false));
    }

    @Test
    public void logOutAsksThenClearsTheLoginAndEnds() {
        MainActivity home = home();
        // Log-out first asks for confirmation. Cancel must close the dialog and leave the saved
        // token untouched.
        home.findViewById(R.id.loginOut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否确认退出登录？", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("token", SpUserHelper.INSTANCE.getToken());

        home.findViewById(R.id.loginOut).performClick();
        // Sure is clicked on the dialog captured at the first tap. Confirming must request exit
        // status 0, empty the account and token, and start LoginActivity.
        assertEquals(List.of(0), exitsDuring(() -> dialog.findViewById(R.id.sure).performClick()));
        assertEquals("", SpUserHelper.INSTANCE.getAccount());
        assertEquals("", SpUserHelper.INSTANCE.getToken());
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity home = home();
        // Leaving takes two back presses. The first only shows the press-again toast, and the
        // screen stays.
        home.onBackPressed();
        assertEquals("再按一次退出应用", lastToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Runs the service the app started, as the system would. */
    private static void runService(Intent intent) {
        // The intent must target UpdateService. The service is then created and given one start
        // command with flags 0 and start id 1.
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    private static void assertInstalls(Intent install) {
        // An install request is a VIEW intent with the APK MIME type, and its data is the
        // file-provider URI for apk/update.apk.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.raldalor.signin.fileProvider/apk/update.apk", install.getData().toString());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // With install permission granted, confirming leads from the download straight to the
        // install intent, with no settings step.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        home();
        Dialog dialog = updateDialog();
        assertEquals("1.新增刷卡打卡记录\n2.修复已知问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.determine).performClick();
        assertFalse(dialog.isShowing());
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertInstalls(nextIntent());
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk");
        // The saved update.apk must match target/resources.apk byte for byte, so the download must
        // copy the served bytes unchanged.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("target/resources.apk").toPath()), Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void withoutInstallPermissionTheSettingsAreAskedFirst() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity home = home();
        updateDialog().findViewById(R.id.determine).performClick();
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        String ask = "请允许安装未知应用权限，以便更好地为您服务";
        // The permission dialog is found by its text because it is now the latest dialog; until it
        // is answered, no activity may start.
        waitFor("the permission dialog", () -> ask.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
        Dialog permission = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // cancel1 only closes the dialog. The dialog is then reopened through
        // showInstallPermissionDialog so the confirm path can be tested.
        permission.findViewById(R.id.cancel1).performClick();
        assertFalse(permission.isShowing());
        home.showInstallPermissionDialog();
        permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.determine).performClick();
        // Confirming opens the unknown-app-sources settings for a result.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Earlier starts are cleared so that the next intent checked is the one the RESULT_OK
        // result starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertInstalls(nextIntent());
    }

    @Test
    public void noNewerVersionOffersNothingAndAFailedDownloadInstallsNothing() throws Exception {
        // The backend restarts on a copy of stubs/visits.json with every quoted 1.1.0 turned into
        // 1.0.0. Integer.getInteger reads the http.proxyPort property for the port.
        backend.stop();
        File data = File.createTempFile("visits", ".json");
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/visits.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"1.1.0\"", "\"1.0.0\"").getBytes(StandardCharsets.UTF_8));
        backend = new SignBackend(data).start(Integer.getInteger("http.proxyPort"));
        MainActivity home = home();
        // The only trace of the check is the view model's error value, and no dialog may appear.
        waitFor("the update check", () -> "更新失败！".equals(viewModelError(home)));
        assertNull(ShadowDialog.getLatestDialog());

        // A download is started by hand for a file that the route does not have. The first
        // new_version_downloaded event must be Pair(false, null), and no installer may start.
        List<Pair<?, ?>> events = new ArrayList<>();
        LiveEventBus.get("new_version_downloaded", Pair.class).observeForever(events::add);
        Intent intent = new Intent(home, UpdateService.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("updateInfo", new UpdateInfo("", "/appserives/download/none.apk", 1, "", "9.0.0"));
        intent.putExtra("bundle", bundle);
        runService(intent);
        waitFor("the download to end", () -> !events.isEmpty());
        assertEquals(new Pair<>(false, null), events.get(0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String viewModelError(MainActivity home) {
        try {
            // The view model sits behind the Kotlin lazy delegate field mViewModel$delegate. The
            // field is opened, its Lazy value taken, and the current value of the error LiveData
            // returned; if the field is renamed, this becomes an AssertionError.
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mViewModel$delegate");
            field.setAccessible(true);
            return ((com.raldalor.signin.model.SignViewModel) ((kotlin.Lazy<?>) field.get(home)).getValue()).getErrorLiveData().getValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theUpdateScreenTakesItsInfoFromTheRouteAndStartsTheDownload() {
        UpdateInfo info = new UpdateInfo("新版本", "/appserives/download/signin-1.1.0.apk", 1, "2026-12-15", "1.1.0");
        launch();
        // The route carries UpdateInfo as a parcelable extra, and UpdateActivity must receive an
        // equal object.
        ARouter.getInstance().build("/app/UpdateActivity").withParcelable("updateInfo", info).navigation();
        UpdateActivity update = next();
        assertEquals(info, update.updateInfo);
        // Back is consumed: dispatchKeyEvent returns true and the screen stays open.
        assertTrue(update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(update.isFinishing());
        update.showInstallPermissionDialog();
        Dialog permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.cancel1).performClick();
        assertFalse(permission.isShowing());
        // determine1 passes the same UpdateInfo to UpdateService inside the bundle extra, then
        // finishes the screen.
        update.findViewById(R.id.determine1).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(info, service.getBundleExtra("bundle").getParcelable("updateInfo"));
        assertTrue(update.isFinishing());
    }
}
