/*
 * Robolectric tests of the base library as this app uses it. They cover the SuperEditText widget's
 * input filtering, right-side views and checks, and the base activities' state handling, data
 * binding and template order. They also cover ExceptionHandle's codes, the Kotlin helper functions
 * and the string preferences. Each test runs on AppRun, so the backend is up and static state is
 * reset around it. Small activity subclasses declared here record what the base classes call, and
 * the tests assert on those records.
 */
package com.raldalor.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonParseException;
import com.raldalor.baselib.ext.BooleanExtKt;
import com.raldalor.baselib.ext.FunExtKt;
import com.raldalor.baselib.ext.Res;
import com.raldalor.baselib.ext.View_ExtKt;
import com.raldalor.baselib.http.RetrofitManager;
import com.raldalor.baselib.http.exception.ExceptionHandle;
import com.raldalor.baselib.model.BaseViewModel;
import com.raldalor.baselib.ui.BaseActivity;
import com.raldalor.baselib.ui.BaseDBVMActivity;
import com.raldalor.baselib.ui.BaseVMActivity;
import com.raldalor.baselib.view.SuperEditText;
import com.raldalor.signin.common.Constant;
import com.raldalor.signin.databinding.ActivityUpdateBinding;
import com.raldalor.signin.databinding.ActivityUpdateBindingImpl;
import com.raldalor.signin.http.SignService;
import com.raldalor.signin.model.SignViewModel;
import com.raldalor.signin.repository.SignRepository;
import com.raldalor.signin.utils.SpUserHelper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import kotlin.Unit;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

public class BaseLibTest extends AppRun {
    /**
     * Builds a SuperEditText from name/value pairs of custom attributes. The names are resolved to
     * attribute ids in the app package.
     */
    private static SuperEditText superEditText(String... attributes) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < attributes.length; i += 2) {
            builder.addAttribute(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(attributes[i], "attr", "com.raldalor.signin"), attributes[i + 1]);
        }
        // The theme wrapper gives the widget's inner views the attributes of the app theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        return new SuperEditText(context, builder.build());
    }

    @Test
    public void superEditTextFiltersInputByItsRegex() {
        // Regex type 1 gives a number-only field.
        SuperEditText phone = superEditText("setRegexType", "1");
        EditText field = first(phone, EditText.class);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        field.getText().append("138");
        // Input that breaks the regex is rejected whole, so the text stays as it was.
        field.getText().append("a");
        assertEquals("138", field.getText().toString());
        // Replacing the middle digit with a letter is refused as well, not only appends.
        field.getText().replace(1, 2, "x");
        assertEquals("138", field.getText().toString());
        // Clearing the field to empty is let through by the filter.
        field.getText().replace(0, 3, "");
        assertEquals("", field.getText().toString());
        // setInputStr goes through the same check, so this whole number is refused and the field
        // stays empty.
        phone.setInputStr("23800138000");
        assertEquals("", phone.getEtStr());
        // A new regex applies to the next input.
        phone.setRegex(SuperEditText.REGEX_ENGLISH);
        phone.setInputStr("abc");
        assertEquals("abc", phone.getEtStr());
        // Regex type 7 gives an email-address text field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                first(superEditText("setRegexType", "7"), EditText.class).getInputType());
    }

    @Test
    public void superEditTextRightViewsClearShowThePasswordAndAskForACode() {
        SuperEditText clearable = superEditText("setRightType", "del");
        View clear = first(clearable, ImageView.class);
        // The clear button starts hidden while the field is empty.
        assertEquals(View.GONE, clear.getVisibility());
        // Setting text shows the button, and getEtStr returns the text trimmed.
        clearable.setInputStr(" 13800138000 ");
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("13800138000", clearable.getEtStr());
        clear.performClick();
        assertEquals("", clearable.getEtStr());

        SuperEditText password = superEditText("setRightType", "eye");
        // The eye button is looked up by id and clicked, which turns the field into
        // visible-password text.
        password.findViewById(first(password, ImageView.class).getId()).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, first(password, EditText.class).getInputType());

        SuperEditText code = superEditText("setRightType", "code", "setLeftType", "area");
        // A left type of area adds a +86 label.
        assertTrue(withText(code, "+86") != null);
        List<Integer> actions = new ArrayList<>();
        // The listener receives the view, an action code and an extra; only the action is
        // recorded.
        code.setListener((view, action, extra) -> actions.add(action));
        // Clicking the code label reports ACTION_RIGHT_CODE exactly once.
        withText(code, "获取验证码").performClick();
        assertEquals(List.of(SuperEditText.ACTION_RIGHT_CODE), actions);
    }

    @Test
    public void superEditTextChecksEmptinessAndPhoneNumbers() {
        SuperEditText phone = superEditText("setEmptyHint", "请输入手机号码");
        // canNext fails on empty text and toasts the empty hint.
        assertFalse(phone.canNext());
        assertEquals("请输入手机号码", lastToast());
        phone.setInputStr("12345");
        // Five digits pass canNext, but isPhone rejects them and toasts its own message.
        assertTrue(phone.canNext());
        assertFalse(phone.isPhone());
        assertEquals("请输入正确的手机号码", lastToast());
        phone.setInputStr("13800138000");
        assertTrue(phone.isPhone());
    }

    /** A screen on the app's own view model. */
    public static class StateScreen extends BaseVMActivity {
        /**
         * Built directly on the real SignService at Constant.BASE_URL, so calls go to the backend
         * AppRun started.
         */
        final SignViewModel viewModel = new SignViewModel(new SignRepository(RetrofitManager.INSTANCE.getService(SignService.class, Constant.BASE_URL)));
        /**
         * Records which handler BaseVMActivity called, in order.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public BaseViewModel getViewModel() {
            return viewModel;
        }

        @Override
        public int bindLayoutId() {
            // activity_splash is used only as some layout to inflate, since initView does nothing.
            return R.layout.activity_splash;
        }

        @Override
        public void initView(Bundle savedInstanceState) {
        }

        @Override
        public void handleSuccess() {
            results.add("success");
        }

        @Override
        public void handleError() {
            results.add("error");
        }
    }

    @Test
    public void baseVMActivityShowsLoadingThenSuccessOrTheError() {
        StateScreen screen = start(Robolectric.buildActivity(StateScreen.class));
        // getCode sends a request, and the loading dialog is already up before the answer arrives.
        screen.viewModel.getCode("13800138000");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The answer arrives on a background thread, so the looper runs until a result is
        // recorded.
        waitFor("the answer", () -> !screen.results.isEmpty());
        assertEquals(List.of("success"), screen.results);
        // Success dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the backend stopped, the same call fails to connect. Setting backend to null makes
        // AppRun's teardown skip stopping it again.
        backend.stop();
        backend = null;
        screen.viewModel.getCode("13800138000");
        waitFor("the failure", () -> screen.results.size() == 2);
        assertEquals("error", screen.results.get(1));
        // The error path toasts the message that the failed connection was mapped to, and hides
        // the dialog.
        assertEquals("网络错误", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A screen on activity_update's binding. */
    public static class BoundScreen extends BaseDBVMActivity<ActivityUpdateBinding> {
        @Override
        public BaseViewModel getViewModel() {
            // No view model: this screen only checks binding, and the test shows BaseDBVMActivity
            // still starts with null here.
            return null;
        }

        @Override
        public int bindLayoutId() {
            return R.layout.activity_update;
        }

        @Override
        public void initView(Bundle savedInstanceState) {
        }

        ActivityUpdateBinding binding() {
            // getMBinding is the Java accessor of the base class's mBinding property.
            return getMBinding();
        }
    }

    @Test
    public void baseDBVMActivityBindsItsLayoutsViews() {
        BoundScreen screen = start(Robolectric.buildActivity(BoundScreen.class));
        ActivityUpdateBinding binding = screen.binding();
        // The binding comes from DataBinderMapperImpl, which builds ActivityUpdateBindingImpl for
        // this layout.
        assertTrue(binding instanceof ActivityUpdateBindingImpl);
        // The root view is the first child of the content frame, so getMRootView returns the
        // inflated layout itself.
        assertSame(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0), screen.getMRootView());
        // Each binding field must be the very view found by id.
        assertSame(screen.findViewById(R.id.cl), binding.cl);
        assertSame(screen.findViewById(R.id.image), binding.image);
        assertSame(screen.findViewById(R.id.content), binding.content);
        assertSame(screen.findViewById(R.id.determine1), binding.determine1);
        assertSame(screen.findViewById(R.id.close), binding.close);
    }

    /** A screen that records the template's steps. */
    public static class TemplateScreen extends BaseActivity {
        /**
         * Records each template hook in call order.
         */
        final List<String> steps = new ArrayList<>();

        @Override
        public void initBundle(Bundle bundle) {
            steps.add("initBundle " + bundle.getString("key"));
        }

        @Override
        public void setContentView() {
            steps.add("setContentView");
            // super must still run so the layout is inflated; initView then sees a non-null root
            // view.
            super.setContentView();
        }

        @Override
        public void initView(Bundle savedInstanceState) {
            steps.add("initView " + (getMRootView() != null));
        }

        @Override
        public void initEvent() {
            steps.add("initEvent");
        }

        @Override
        public void initData() {
            steps.add("initData");
        }

        @Override
        public int bindLayoutId() {
            return R.layout.activity_splash;
        }

        @Override
        public void checkState(boolean isConnect) {
            steps.add("connected " + isConnect);
        }

        @Override
        public void onDebouncingClick(View view) {
            steps.add("click");
        }

        Fragment addFragment(Bundle extras) {
            // Adds the fragment into the content frame under tag "page", with extras as its
            // arguments.
            return initFragment(android.R.id.content, new Fragment(), "page", extras);
        }
    }

    @Test
    public void baseActivityRunsItsTemplateAndTracksTheNetwork() {
        TemplateScreen screen = start(Robolectric.buildActivity(TemplateScreen.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), TemplateScreen.class).putExtra("key", "value")));
        // Template order: bundle extras first, then the content view, views, events and data.
        assertEquals(List.of("initBundle value", "setContentView", "initView true", "initEvent", "initData"), screen.steps);
        screen.steps.clear();

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered callback sees two networks come up and then go down.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
            callback.onAvailable(ShadowNetwork.newInstance(2));
            callback.onLost(ShadowNetwork.newInstance(1));
            callback.onLost(ShadowNetwork.newInstance(2));
        }
        // checkState reports true while any network remains and false only once the last is lost.
        // After losing network 1, network 2 is still up, which gives the third true.
        assertEquals(List.of("connected true", "connected true", "connected true", "connected false"), screen.steps);
        screen.steps.clear();

        View button = screen.findViewById(android.R.id.content);
        // The second, immediate click is swallowed, so only one is recorded.
        screen.applyDebouncingClickListener(button);
        button.performClick();
        button.performClick();
        assertEquals(List.of("click"), screen.steps);

        Bundle extras = new Bundle();
        Fragment page = screen.addFragment(extras);
        // Fragment transactions are queued; executing them makes the fragment findable by its tag.
        screen.getSupportFragmentManager().executePendingTransactions();
        assertSame(page, screen.getSupportFragmentManager().findFragmentByTag("page"));
        // The same Bundle object becomes the arguments.
        assertSame(extras, page.getArguments());
    }

    @Test
    public void exceptionHandleMapsEachFailure() {
        // A Retrofit HTTP 500 error maps to 1003; its empty body has no media type.
        assertEquals(1003, ExceptionHandle.INSTANCE.handleException(new retrofit2.HttpException(retrofit2.Response.error(500,
                okhttp3.ResponseBody.create(null, "")))).getCode());
        // The other mappings asserted here are parse 1001, connect and unknown host 1002, SSL
        // 1004, and both timeouts 1006.
        assertEquals(1001, ExceptionHandle.INSTANCE.handleException(new JsonParseException("bad")).getCode());
        assertEquals(1002, ExceptionHandle.INSTANCE.handleException(new ConnectException()).getCode());
        assertEquals(1004, ExceptionHandle.INSTANCE.handleException(new SSLException("bad")).getCode());
        assertEquals(1006, ExceptionHandle.INSTANCE.handleException(new ConnectTimeoutException()).getCode());
        assertEquals(1006, ExceptionHandle.INSTANCE.handleException(new SocketTimeoutException()).getCode());
        assertEquals(1002, ExceptionHandle.INSTANCE.handleException(new UnknownHostException()).getCode());
        // Anything unmapped gets the unknown-error message.
        assertEquals("未知错误", ExceptionHandle.INSTANCE.handleException(new IllegalStateException()).getErrMsg());
    }

    @Test
    public void extHelpersChooseCatchAndDebounce() throws Exception {
        // With true, the value of yes's block passes through no; with false, no supplies its own
        // value.
        assertEquals("yes", BooleanExtKt.no(BooleanExtKt.yes(true, () -> "yes"), () -> "no"));
        assertEquals("no", BooleanExtKt.no(BooleanExtKt.yes(false, () -> "yes"), () -> "no"));
        // failed keeps the data of a Res and falls back to its block for Error.
        assertEquals("data", BooleanExtKt.failed(new Res<>("data"), () -> "failed"));
        assertEquals("failed", BooleanExtKt.failed(com.raldalor.baselib.ext.Error.INSTANCE, () -> "failed"));

        // boom throws IllegalStateException, an Exception, so every helper below catches it.
        kotlin.jvm.functions.Function0<String> boom = () -> {
            throw new IllegalStateException();
        };
        assertNull(FunExtKt.tryCatch(boom, null));
        assertEquals("caught", FunExtKt.tryCatch(boom, () -> "caught"));
        assertEquals("caught", FunExtKt.tryCatchNotNull(boom, () -> "caught"));
        assertEquals("opt", FunExtKt.tryCatchOpt("opt", boom));
        assertNull(FunExtKt.tryIgnore(boom));
        // The exception is only logged; nothing leaves the call.
        FunExtKt.tryIgnoreVoid(() -> {
            throw new IllegalStateException();
        });
        List<String> finals = new ArrayList<>();
        // The result is still "caught" because final's value is discarded, and the list shows
        // final ran.
        assertEquals("caught", FunExtKt.tryCatchFinally(boom, () -> "caught", () -> finals.add("final") ? "" : ""));
        try {
            // tryFinally lets the exception out after final has run, so both runs are recorded.
            FunExtKt.tryFinally(boom, () -> finals.add("final") ? "" : "");
            fail("tryFinally catches nothing");
        } catch (IllegalStateException expected) {
            assertEquals(List.of("final", "final"), finals);
        }

        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        EditText edit = new EditText(context);
        edit.setText("  实验小学 ");
        // Leading and trailing spaces are trimmed.
        assertEquals("实验小学", View_ExtKt.content(edit));
        List<View> clicks = new ArrayList<>();
        // Two clicks within 800 ms count once.
        View_ExtKt.singleClick(edit, 800, view -> clicks.add(view) ? Unit.INSTANCE : Unit.INSTANCE);
        edit.performClick();
        edit.performClick();
        assertEquals(1, clicks.size());
        // setVisible(false) gives GONE, which reads back as not visible.
        View_ExtKt.setVisible(edit, false);
        assertEquals(View.GONE, edit.getVisibility());
        assertFalse(View_ExtKt.isVisible(edit));

        SwipeRefreshLayout refresh = new SwipeRefreshLayout(context);
        List<String> refreshes = new ArrayList<>();
        View_ExtKt.setColorAndListener(refresh, () -> refreshes.add("refresh") ? Unit.INSTANCE : Unit.INSTANCE);
        // SwipeRefreshLayout keeps its listener in the private field mListener. The test reads it
        // by reflection to fire a refresh without a drag gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(List.of("refresh"), refreshes);
    }

    @Test
    public void preferencesKeepEachValueUnderItsKey() {
        // An unset code reads as empty.
        assertEquals("", SpUserHelper.INSTANCE.getCode());
        SpUserHelper.INSTANCE.setCode("123456");
        // The code is stored under key "pwd" in the file named after the package, the file
        // Preference.init opens.
        assertEquals("123456", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.raldalor.signin", Context.MODE_PRIVATE).getString("pwd", null));
        assertEquals("123456", SpUserHelper.INSTANCE.getCode());
    }
}
