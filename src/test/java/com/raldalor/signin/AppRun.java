/*
 * Abstract base for Robolectric tests that drive the whole app. Before each test it starts the
 * backend on the port given by the http.proxyPort property. After each test it tears down the
 * activities that were started and resets static state. Helpers call the backend directly, sign
 * in, trap System.exit, run the main looper until a condition holds, read toasts, search view
 * trees and follow the activities the app starts. Subclasses create activities through start, next
 * and launch, so each one is recorded and destroyed afterwards.
 */
package com.raldalor.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldalor.signin.utils.SpUserHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.SignBackend;

/**
 * Host set-up for a run of the app under Robolectric: the backend stand-in on the proxy port,
 * media info for the raw sound, and the static state (Koin, ARouter, FileProvider's roots) that a second Application in
 * one JVM would otherwise inherit. Activities the app starts are followed by {@link #next()}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected SignBackend backend;
    /**
     * Controllers in creation order; hostDown destroys them newest first.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void hostUp() throws Exception {
        // Every data source gets empty media info, so preparing any media source does not fail for
        // lack of info.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // The backend listens on the port named by http.proxyPort, so app traffic sent through
        // that proxy reaches it. stubs/visits.json is read relative to the working directory.
        backend = new SignBackend(new File("stubs/visits.json")).start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void hostDown() throws Exception {
        // Newest first, so an activity started from another is torn down before the activity that
        // started it.
        Collections.reverse(activities);
        for (ActivityController<?> activity : activities) {
            try {
                // An activity already finished or destroyed throws here. The exception is ignored
                // so the remaining activities are still torn down.
                activity.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        // backend is null when a test has already stopped it itself.
        if (backend != null) backend.stop();
        // Koin's global context and ARouter's init flags are static. Without this reset, the next
        // test's Application would find them already set.
        GlobalContext.INSTANCE.stopKoin();
        // Both the public ARouter and its internal _ARouter keep a static hasInit flag, and
        // reflection clears both.
        for (Class<?> router : new Class<?>[] {ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
            Field hasInit = router.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.set(null, false);
        }
        // FileProvider caches parsed path roots per authority in a static map. Clearing it makes
        // the next Application's provider read its roots again.
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
    }

    /** Calls the backend stand-in as the app's servers are called, through the proxy. */
    protected static JsonObject call(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A null token sends no Authorization header, as when the user is not yet signed in.
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        // Only save calls are POSTs; everything else stays GET.
        if (url.contains("/save?")) connection.setRequestMethod("POST");
        // getInputStream throws IOException on an error status, so a failing call fails the test
        // instead of returning a body.
        try (InputStream in = connection.getInputStream()) {
            // The body must be a JSON object; an array or a plain value makes getAsJsonObject
            // throw.
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Logs in with the SMS code the backend prints and saves the login as the app does. */
    protected static String signIn() throws IOException {
        // System.out is swapped only around the code request and is restored in finally, even if
        // the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            call("http://sign.example/app/sendLoginVerCode?phone=13800138000", null);
        } finally {
            System.setOut(out);
        }
        // Keeps the digits that follow "code " in the printed text. Because (?s).* is greedy, the
        // last code wins when there are several. With no match, replaceAll leaves the whole text
        // unchanged; for example "sent code 4821" gives "4821".
        String code = sms.toString().replaceAll("(?s).*code (\\d+).*", "$1");
        // The token is read from data.accessToken.token, the same shape as TokenBean.
        String token = call("http://sign.example/rest/authenticateByCode?account=13800138000&verCode=" + code, null)
                .getAsJsonObject("data").getAsJsonObject("accessToken").get("token").getAsString();
        // Saving account and token through SpUserHelper lets the app start already signed in.
        SpUserHelper.INSTANCE.setAccount("13800138000");
        SpUserHelper.INSTANCE.setToken(token);
        return token;
    }

    /** Runs the action with System.exit stopped (Java 17: -Djava.security.manager=allow); the statuses it asked for. */
    protected static List<Integer> exitsDuring(Runnable action) {
        List<Integer> exits = new ArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so this manager blocks nothing but exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // Throwing stops the exit; the exception unwinds out of the action and is caught
                // below.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException stopped) {
        } finally {
            // The previous manager is restored even when the action throws something else, which
            // then propagates.
            System.setSecurityManager(previous);
        }
        return exits;
    }

    /** Runs the main looper, its clock going on, until the condition holds; background work gets up to 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, because background threads run in real time while the
        // looper's clock is advanced artificially.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the paused main looper's clock by 20 ms and runs whatever became
            // due, so posted and delayed main-thread work goes ahead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                // The real sleep gives background threads, such as network calls, time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After about 10 s of wall time, the test fails and names what it waited for.
        fail("timed out waiting for " + what);
    }

    /** The text of the latest toast, whether set as text or shown in a custom view (ToastUtils). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // When the toast has no plain text, its custom view is searched. A toast with neither
        // yields null, because searching a null view finds nothing.
        return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : textIn(toast.getView());
    }

    /** The first non-empty text in a view tree. */
    protected static String textIn(View view) {
        // Empty TextViews are skipped, so an empty label before the real text does not hide it.
        View shown = firstMatching(view, each -> each instanceof TextView && ((TextView) each).getText().length() > 0);
        return shown == null ? null : ((TextView) shown).getText().toString();
    }

    /** The first view of this type in a view tree, depth first. */
    protected static <T extends View> T first(View view, Class<T> type) {
        // type.cast(null) returns null, so a missing view gives null instead of throwing.
        return type.cast(firstMatching(view, type::isInstance));
    }

    /** The view in a view tree that shows this text. */
    protected static View withText(View view, String text) {
        // The whole text must match exactly, with no trimming or partial matching.
        return firstMatching(view, each -> each instanceof TextView && ((TextView) each).getText().toString().equals(text));
    }

    /**
     * Pre-order depth-first search: the view itself is tested before its children, which are
     * searched in index order.
     */
    private static View firstMatching(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstMatching(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The intent of the next activity the app started. */
    protected static Intent nextIntent() {
        // Peeking first means waiting does not consume the intent. The next line then removes it
        // from the queue, so each call follows a different start.
        waitFor("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the next activity the app started. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next() {
        Intent intent = nextIntent();
        // An implicit intent has no component and fails here, since only explicit starts can be
        // built into an activity.
        assertNotNull(intent.getComponent());
        try {
            // The unchecked cast is not checked at run time. A mismatch with T shows up only where
            // the caller uses the result.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets up an activity, to be destroyed when the test ends. */
    protected <T extends Activity> T start(ActivityController<T> activity) {
        activities.add(activity);
        // setup runs create, start, postCreate, resume and visible, so the activity is ready for
        // clicks.
        return activity.setup().get();
    }

    /** The app from its launcher activity on. */
    protected <T extends Activity> T launch() {
        // The splash screen is started and recorded, then the screen it opens is returned.
        start(Robolectric.buildActivity(com.raldalor.signin.ui.SplashActivity.class));
        return next();
    }
}
