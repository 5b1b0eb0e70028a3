package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.impl.WorkManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import school.SchoolServer;

/**
 * The host's part in tests: the school's stand-in behind the JVM's proxy settings, a fresh process
 * for each test, the main looper and the clock, and the user's taps.
 */
final class App {
    static final SchoolServer school = startSchool();
    private static final Map<Field, Object> firstValues = new HashMap<>();

    private static SchoolServer startSchool() {
        try {
            return new SchoolServer(new File("stubs/school")).use();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric gives each test a new application, but the classes stay loaded: the statics of
     * the app, of androidx.startup and of WorkManager go back to what a new process has. Then what
     * Android does at a process's start: the process name that Robolectric leaves out, a Wi-Fi
     * network, and the manifest's startup provider, which initializes WorkManager.
     */
    static void freshProcess() throws Exception {
        List<Class<?>> types = new ArrayList<>(List.of(AppInitializer.class, WorkManagerImpl.class));
        for (String name : new File("target/classes/com/priletia/vmspreschool").list()) {
            types.add(Class.forName("com.priletia.vmspreschool." + name.replace(".class", "")));
        }
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                field.setAccessible(true);
                if (!firstValues.containsKey(field)) firstValues.put(field, field.get(null));
                field.set(null, firstValues.get(field));
                if (field.get(null) instanceof Collection) ((Collection<?>) field.get(null)).clear();
            }
        }
        context().getApplicationInfo().processName = context().getPackageName();
        ConnectivityManager network = context().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        Robolectric.setupContentProvider(InitializationProvider.class, context().getPackageName() + ".androidx-startup");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the app's clock, running what falls due. */
    static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs the main looper until the condition holds, while the app's threads and the school work. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("waited 30 s for " + what);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user comes back to the activity from another app or screen. */
    static void comeBack(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** Forgets the activities started so far, so that the next one is the next to come. */
    static void forgetStarted() {
        while (shadowOf(context()).getNextStartedActivity() != null) {
        }
    }

    /** The activity the app started last, after waiting for it. */
    static Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(type.getSimpleName() + " to start", () -> {
            for (Intent next = shadowOf(context()).getNextStartedActivity(); next != null; next = shadowOf(context()).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String value(String sql) {
        return VMS3DB.getInstance(context()).GetColValue(sql);
    }

    static String parent(String number, String column) {
        for (Map<String, String> parent : school.rows("PARENTS")) {
            if (parent.get("USERNAME").equals(number)) return parent.get(column);
        }
        throw new IllegalArgumentException(number);
    }

    //------------------------------------------------------------ the login screen
    static ActivityLogin loginScreen(Intent intent) throws Exception {
        freshProcess();
        ActivityLogin login = launch(ActivityLogin.class, intent);
        idle();
        return login;
    }

    static ActivityLogin loginForm() throws Exception {
        ActivityLogin login = loginScreen(new Intent(context(), ActivityLogin.class));
        acceptTerms();
        return login;
    }

    static void acceptTerms() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void register(ActivityLogin login, String number) {
        ((EditText) login.findViewById(R.id.Login_TxtMobileNumber)).setText(number);
        login.findViewById(R.id.Login_BtnRegister).performClick();
    }

    /** The app saved the parent the school knows by this number and opened the sync screen. */
    static void assertRegistered(String number) throws Exception {
        started(Activity_SyncMasterData.class);
        assertEquals(parent(number, "USERID"), value("select PARENTID from SETUP"));
        assertEquals(parent(number, "AUTHKEY"), value("select AUTHKEY from SETUP"));
        assertEquals(number, value("select USERNAME from SETUP"));
    }

    /** The parent's sign-in link: gives the sync screen the app opened. */
    static Activity_SyncMasterData loggedIn(String number) throws Exception {
        String link = "https://vmsparent.example/login$" + parent(number, "AUTHKEY") + "$" + parent(number, "USERID");
        loginScreen(new Intent(context(), ActivityLogin.class).setData(Uri.parse(link)));
        return launch(Activity_SyncMasterData.class, started(Activity_SyncMasterData.class));
    }

    /** Runs the sync screen's checks, a tick each, instead of its 5-second timer; gives the front page it opens. */
    static Intent synced(Activity_SyncMasterData sync) throws Exception {
        sync.MyTimer.cancel();
        // The resource step starts no download within a minute of the one the app's start ran: let that minute be over
        sync.SyncMasterDataObj.Thread_ResourceDownloadSyncStarTime -= 60_000;
        Intent front = null;
        for (int tick = 0; tick < 100 && front == null; tick++) {
            sync.MyTaskObj.run();
            Thread.sleep(300);
            idle();
            for (Intent next = shadowOf(context()).getNextStartedActivity(); next != null; next = shadowOf(context()).getNextStartedActivity()) {
                if (next.getComponent().getClassName().equals(Activity_FrontPage.class.getName())) front = next;
            }
        }
        assertTrue("the sync opened the front page", front != null);
        return front;
    }

    static Activity_FrontPage frontPage(String number) throws Exception {
        return launch(Activity_FrontPage.class, synced(loggedIn(number)));
    }

    /** The front page showing the dashboard of the parent's child. */
    static Activity_FrontPage childDashboard(String number, String child) throws Exception {
        Activity_FrontPage front = frontPage(number);
        tap(front.MyTag, link(front.MyTag, child));
        return front;
    }

    /** A new row for the school's table, made from one it has. */
    static void schoolAdds(String table, int like, String... changes) {
        Map<String, String> row = new LinkedHashMap<>(school.rows(table).get(like));
        for (int i = 0; i < changes.length; i += 2) row.put(changes[i], changes[i + 1]);
        school.rows(table).add(row);
    }

    /** A file in the phone's public folders, as a gallery or file picker hands it on. */
    static Uri deviceFile(String name, String from) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        Files.copy(new File(from).toPath(), file.toPath());
        return Uri.fromFile(file);
    }

    /** The page's link opens AttachFiles, whose picker answers with the given result. */
    static void attach(Activity_FrontPage front, String linkText, Intent result) throws Exception {
        tap(front.MyTag, link(front.MyTag, linkText));
        AttachFiles attach = launch(AttachFiles.class, started(AttachFiles.class));
        shadowOf(attach).receiveResult(shadowOf(attach).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertTrue(attach.isFinishing());
    }

    //------------------------------------------------------------ pages in the WebView
    /** The page that Ykode wrote for the WebView last; its javascript calls leave it in place. */
    static String html(WebView webView) throws Exception {
        return new String(Files.readAllBytes(new File(PubVar.AppSettings.AppHtmlPath, "TagName.html").toPath()), StandardCharsets.UTF_8);
    }

    static String text(WebView webView) throws Exception {
        return Jsoup.parse(html(webView)).text();
    }

    /** Taps a link of the page: the WebView hands its address to the app's WebViewClient. */
    static void tap(WebView webView, String href) {
        String url = href.startsWith("?") ? "file://" + PubVar.AppSettings.AppHtmlPath + "/TagName.html" + href : href;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
    }

    /** The address of the first link whose text is given, as the page has it. */
    static String link(WebView webView, String text) throws Exception {
        for (Element a : Jsoup.parse(html(webView)).select("a")) {
            if (a.text().contains(text)) return a.attr("href");
        }
        throw new AssertionError("no link " + text + " in " + text(webView));
    }
}
