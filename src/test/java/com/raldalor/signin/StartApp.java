/*
 * Runs the app by hand from SplashActivity, one stdin command per line, until end of input or
 * quit. screens is a stack of activity controllers that mirrors the app's back stack. After each
 * command, settle lets the app run for about 1.5 seconds. It builds any activity or UpdateService
 * the app started, pops finished screens while handing their results to the screen below, and then
 * prints the top screen, its dialog and any new toast. Commands name views by resource entry name
 * or by the text they show, and a showing dialog is searched first.
 */
package com.raldalor.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: IApplication and the launcher activity under Robolectric (the host), the
 * backend stand-in beside it. It prints each screen that opens with its texts, then takes
 * commands from standard input (help lists them). Run by the ./start script, not by the tests.
 */
public class StartApp extends AppRun {
    /**
     * Commands act on the top controller. The bottom one is never popped, so top() always has a
     * screen.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The toast count already reported, so that only a newer toast gets printed.
     */
    private int toastsSeen;

    @Test
    public void run() throws IOException {
        screens.push(Robolectric.buildActivity(com.raldalor.signin.ui.SplashActivity.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("commands: show | type <id> <text> | tap <id or text> | search <id> | card <key=value;...> | back | open <activity> | quit");
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // Splits into at most three words, so the text for type keeps its spaces, and a
            // two-word tap key is joined back with one space.
            String[] words = line.trim().split(" ", 3);
            try {
                switch (words[0]) {
                    case "type": edit(find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                    case "tap": clickable(find(words[1] + (words.length > 2 ? " " + words[2] : ""))).performClick(); break;
                    case "search": edit(find(words[1])).onEditorAction(EditorInfo.IME_ACTION_SEARCH); break;
                    // Everything after the word card becomes one line in the cardreader.cards
                    // file. Without that property the write fails.
                    case "card": layCard(line.trim().substring(4).trim()); break;
                    case "back": top().onBackPressed(); break;
                    // Starts by class name in the app's package; settle picks up the intent and
                    // builds the screen.
                    case "open": top().startActivity(new Intent().setClassName(top(), words[1])); break;
                    case "show": break;
                    default: System.out.println("unknown command: " + words[0]);
                }
            } catch (RuntimeException e) {
                // A runtime failure, such as a view that cannot be found, is printed, and the loop
                // goes on to the next line.
                System.out.println("! " + e.getMessage());
            }
            settle();
        }
    }

    private Activity top() {
        return screens.peek().get();
    }

    /** Lets the app work for a moment, follows what it started and finished, prints the screen. */
    private void settle() {
        // Loops on wall time. Each pass runs the main looper and picks up at most one started
        // service and one started activity.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            // The condition is always true; the call only lets the main looper run.
            waitFor("the main looper", () -> true);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(com.raldalor.signin.update.service.UpdateService.class, service).create().startCommand(0, 1);
                System.out.println("== service started: " + service.getComponent().getShortClassName());
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component, such as the install or settings request, is printed
            // instead of built.
            if (started != null && started.getComponent() == null) {
                System.out.println("== started outside the app: " + started);
            } else if (started != null) {
                try {
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.push(Robolectric.buildActivity(type, started).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Pops every finished screen down to the last one. Each popped screen's result code
            // and intent go to the screen below, keyed by its own intent, and the new top is
            // resumed.
            while (screens.size() > 1 && top().isFinishing()) {
                Activity finished = screens.pop().pause().stop().destroy().get();
                shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                screens.peek().resume();
            }
        }
        print();
    }

    private void print() {
        System.out.println("== screen: " + top().getClass().getName());
        printTexts(top().getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toastsSeen < toasts.size()) System.out.println("== toast: " + lastToast());
        toastsSeen = toasts.size();
    }

    private void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // When the text is empty, the hint is shown in parentheses instead. Views with neither
            // are skipped, except input fields.
            String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            // An unnamed EditText borrows the name of its nearest named ancestor.
            View named = view;
            while (view instanceof EditText && name(named).isEmpty() && named.getParent() instanceof View) named = (View) named.getParent();
            // CR is dropped and LF shown as " / ", so each view prints on a single line.
            if (!shown.isEmpty() || view instanceof EditText) System.out.println(indent + name(named) + shown.replace("\r", "").replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private String name(View view) {
        // Only ids whose top byte is 0x7f get a name in brackets; any other id, and NO_ID, print
        // unnamed.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) return "";
        return "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
    }

    /** The view with this id name, or else the visible one showing this text. */
    private View find(String key) {
        Dialog dialog = dialog();
        // A dialog showing over the top screen is searched first, then the screen itself.
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        View found = find(root, key);
        if (found == null && root != top().getWindow().getDecorView()) found = find(top().getWindow().getDecorView(), key);
        if (found == null) throw new IllegalArgumentException("no view " + key);
        return found;
    }

    private View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Hidden subtrees are skipped. A view matches by id name or by exact text, and the first
        // match in depth-first order wins.
        if (name(view).equals("[" + key + "] ") || (view instanceof TextView && ((TextView) view).getText().toString().equals(key))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest dialog while it shows over the top screen. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        // The dialog's context may be wrapped, so base contexts are unwrapped until an Activity
        // appears. The dialog counts only if that Activity is the top screen.
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context == top() ? dialog : null;
    }

    /**
     * Climbs from the matched view to its nearest clickable ancestor, or to the root if none is
     * clickable, so tapping the text of a row clicks the row.
     */
    private static View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    private static EditText edit(View view) {
        EditText field = first(view, EditText.class);
        if (field == null) throw new IllegalArgumentException("no input field in " + view);
        return field;
    }

    private static void layCard(String card) throws IOException {
        // Opened in append mode with UTF-8, so each card adds a line after those already written.
        try (FileWriter cards = new FileWriter(System.getProperty("cardreader.cards"), StandardCharsets.UTF_8, true)) {
            cards.write(card + "\n");
        }
    }
}
