/*
 * Tests the static helpers in Helpers under Robolectric: toasts, keyboard hiding, browser intents,
 * Volley retry and error toasts, month names, chunked logging, and date, email and price
 * formatting. Each test drives a helper through framework shadows (ShadowToast, ShadowLog and the
 * input-method, connectivity and activity shadows) and then reads back what the helper produced.
 * Some tests change global state, such as the Joda default zone or the network info, and restore
 * or overwrite it themselves so that the order of tests does not matter.
 */
package id.norvitix.aduanv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The application context is enough for helpers that only post toasts or read system services;
     * tests that need a window build an Activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showToastDropsMessageWhileLastToastIsShown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The first toast always shows, because no earlier toast exists yet.
        Helpers.showToast(context, "satu");
        assertEquals("satu", ShadowToast.getTextOfLatestToast());

        View shown = new View(activity);
        activity.setContentView(shown);
        // Giving the latest toast a visible view attached to a window makes it count as still
        // showing, so the next call is expected to be dropped and the count to stay at 1.
        ShadowToast.getLatestToast().setView(shown);
        Helpers.showToast(context, "dua");
        assertEquals(1, ShadowToast.shownToastCount());

        // Once that view is GONE, the last toast no longer counts as shown, so "tiga" goes
        // through.
        shown.setVisibility(View.GONE);
        Helpers.showToast(context, "tiga");
        assertEquals("tiga", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideSoftKeyBoardHidesOnlyWhileAcceptingText() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.showSoftInput(edit, 0);
        Helpers.hideSoftKeyBoard(activity);
        // Soft input was shown but the manager has no served connection, so it is not accepting
        // text and the helper must leave the keyboard visible.
        assertTrue("not accepting text: left alone", shadowOf(imm).isSoftInputVisible());

        // Builds a remote input connection for the EditText through reflection and installs it as
        // the manager's served connection, which makes the manager report that it is accepting
        // text.
        Object connection = ReflectionHelpers.callConstructor(
                Class.forName("android.view.inputmethod.RemoteInputConnectionImpl"),
                ClassParameter.from(Looper.class, Looper.getMainLooper()),
                ClassParameter.from(InputConnection.class, edit.onCreateInputConnection(new EditorInfo())),
                ClassParameter.from(InputMethodManager.class, imm),
                ClassParameter.from(View.class, edit));
        ReflectionHelpers.setField(imm, "mServedInputConnection", connection);
        Helpers.hideSoftKeyBoard(activity);
        // The manager now accepts text, but the activity has no current focus, so there is no
        // window token to hide from.
        assertTrue("no focus: no-op", shadowOf(imm).isSoftInputVisible());

        shadowOf(activity).setCurrentFocus(edit);
        Helpers.hideSoftKeyBoard(activity);
        // With both conditions met, the one-argument overload hides the keyboard.
        assertFalse(shadowOf(imm).isSoftInputVisible());

        imm.showSoftInput(edit, 0);
        // The two-argument overload hides through the given view and needs no focus set on the
        // activity.
        Helpers.hideSoftKeyBoard(activity, edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void toReadableUrlDecodesBase64AsUtf8() {
        // The expected text holds a non-ASCII character, so decoding the bytes with any charset
        // other than UTF-8 would fail this assertion.
        assertEquals("https://contoh.id/aduan?q=é", Helpers.toReadableUrl("aHR0cHM6Ly9jb250b2guaWQvYWR1YW4/cT3DqQ=="));
    }

    @Test
    public void openIntentBrowserStartsViewIntent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Helpers.openIntentBrowser(activity, "https://contoh.id");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://contoh.id", started.getDataString());
    }

    @Test
    public void retryPolicyWaitsSixtySecondsAndNeverRetries() {
        RetryPolicy policy = Helpers.getRetryPolicy();
        assertEquals(60000, policy.getCurrentTimeout());
        VolleyError error = new TimeoutError();
        // retry rethrows the very error it was given, so Volley makes only the first attempt and
        // then reports the error.
        assertEquals(error, assertThrows(VolleyError.class, () -> policy.retry(error)));
    }

    @Test
    public void monthNamesStartWithJanuary() {
        assertEquals(12, Helpers.getArrBulan().size());
        assertEquals("Jan", Helpers.getArrBulan().get(0));
        assertEquals("Des", Helpers.getArrBulan().get(11));
        assertEquals(12, Helpers.getFullArrBulan().size());
        assertEquals("Januari", Helpers.getFullArrBulan().get(0));
        assertEquals("Desember", Helpers.getFullArrBulan().get(11));
    }

    @Test
    public void longInfoLogsInPiecesOf4000() {
        // 9000 characters split into pieces of at most 4000: 4000 + 4000 + 1000, so three log
        // lines under the tag "LOG".
        Helpers.longInfo("a".repeat(9000));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LOG");
        assertEquals(3, logs.size());
        assertEquals(4000, logs.get(0).msg.length());
        assertEquals(4000, logs.get(1).msg.length());
        assertEquals(1000, logs.get(2).msg.length());
    }

    /**
     * Formats the moment that lies the given number of milliseconds before now in
     * Helpers.DATE_FORMAT; a negative value gives a time in the future.
     */
    private static String ago(long millis) {
        return new SimpleDateFormat(Helpers.DATE_FORMAT).format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void convertDateGivesRelativeLabels() {
        // 30 seconds ago is under a minute and shows as "Baru saja".
        assertEquals("Baru saja", Helpers.convertDate(ago(30_000)));
        // A time one hour in the future also shows as "Baru saja" rather than a negative count.
        assertEquals("Baru saja", Helpers.convertDate(ago(-3_600_000)));
        // The extra 5 seconds keep each elapsed time clear of the whole-unit boundary: 5 min 5 s
        // gives "5m", 3 h 5 s gives "3j", 2 days 5 s gives "2h".
        assertEquals("5m", Helpers.convertDate(ago(5 * 60_000 + 5_000)));
        assertEquals("3j", Helpers.convertDate(ago(3 * 3_600_000 + 5_000)));
        assertEquals("2h", Helpers.convertDate(ago(2 * 86_400_000 + 5_000)));
        // A date far in the past falls back to day, short month name and two-digit year.
        assertEquals("05 Mar '20", Helpers.convertDate("2020-03-05 10:00:00"));
    }

    @Test
    public void convertDateReturnsBadTextUnchanged() {
        assertEquals("kemarin", Helpers.convertDate("kemarin"));
        // Month 13 must be rejected rather than rolled over into the next year, so parsing has to
        // be strict, and any text that fails to parse is returned as it came in.
        assertEquals("2020-13-05 10:00:00", Helpers.convertDate("2020-13-05 10:00:00"));
    }

    @Test
    public void playServicesAreMissingOnThisDevice() {
        // The Robolectric environment has no Play Services package, so the check reports false.
        assertFalse(Helpers.isGooglePlayServiceInstalled(context));
    }

    @Test
    public void isValidEmailChecksFormat() {
        assertTrue(Helpers.isValidEmail("warga@aduan.go.id"));
        assertFalse(Helpers.isValidEmail("warga.aduan"));
        // Empty input is rejected along with input that has no "@" part.
        assertFalse(Helpers.isValidEmail(""));
    }

    @Test
    public void currentDateTimeIsNowInDateFormat() throws Exception {
        long now = System.currentTimeMillis();
        Date parsed = new SimpleDateFormat(Helpers.DATE_FORMAT).parse(Helpers.getCurrentDateTime());
        // DATE_FORMAT drops milliseconds, so the parsed time can trail now by up to a second; 2000
        // ms leaves room for that and for run time.
        assertTrue(Math.abs(parsed.getTime() - now) < 2000);
    }

    @Test
    public void serverAndLocalDatesConvertBetweenJakartaAndDeviceZone() {
        // The Joda default zone is global, so it is saved here and restored in finally, or later
        // tests would run in Makassar time.
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        try {
            DateTimeZone.setDefault(DateTimeZone.forID("Asia/Makassar"));
            // Server times are read in Jakarta time (UTC+7) and shown in the default zone, here
            // Makassar (UTC+8), so 10:00 becomes 11:00, and localDateToServerDate goes back the
            // other way.
            assertEquals("2024-01-01 11:00:00", Helpers.serverDateToLocalDate("2024-01-01 10:00:00"));
            assertEquals("2024-01-01 10:00:00", Helpers.localDateToServerDate("2024-01-01 11:00:00"));
            // Text not in DATE_FORMAT makes the Joda parser throw instead of returning a fallback.
            assertThrows(IllegalArgumentException.class, () -> Helpers.serverDateToLocalDate("01/01/2024"));
        } finally {
            DateTimeZone.setDefault(jodaZone);
        }
    }

    @Test
    public void formatHargaGroupsThousandsWithDots() {
        assertEquals("1.234.567", Helpers.formatHarga("1234567"));
        assertEquals("500", Helpers.formatHarga("500"));
        // The input is parsed as a whole number, so a decimal point makes it throw rather than
        // round.
        assertThrows(NumberFormatException.class, () -> Helpers.formatHarga("12.5"));
    }

    /**
     * Runs the error handler and returns the text of the toast it posted, so each assertion
     * compares one error type with one string resource.
     */
    private String toastFor(VolleyError error) {
        Helpers.errorResponse(context, error);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void errorResponseShowsOneStringPerErrorKind() {
        String generic = context.getString(R.string.toast_terjadi_kesalahan);
        assertEquals(context.getString(R.string.toast_network_error), toastFor(new NetworkError()));
        assertEquals(context.getString(R.string.toast_server_error), toastFor(new ServerError()));
        assertEquals(context.getString(R.string.toast_timeout), toastFor(new TimeoutError()));
        // Auth, parse and plain Volley errors have no string of their own and share the generic
        // message.
        assertEquals(generic, toastFor(new AuthFailureError()));
        assertEquals(generic, toastFor(new ParseError()));
        assertEquals(generic, toastFor(new VolleyError()));
    }

    /**
     * Builds network info of the given type whose detailed state and connected flag follow the
     * flag; the info is always marked available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    @Test
    public void noConnectionErrorDependsOnNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String generic = context.getString(R.string.toast_terjadi_kesalahan);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        // NoConnectionError shows the no-internet message only when neither mobile nor Wi-Fi is
        // connected.
        assertEquals(context.getString(R.string.toast_tidak_ada_internet), toastFor(new NoConnectionError()));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        // If either network is connected, the error is not blamed on connectivity and the generic
        // message shows.
        assertEquals(generic, toastFor(new NoConnectionError()));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(generic, toastFor(new NoConnectionError()));

        // A Wi-Fi-only tablet has no mobile network info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Missing mobile info must count as not connected, not fail, so a disconnected Wi-Fi still
        // gives the no-internet message.
        assertEquals(context.getString(R.string.toast_tidak_ada_internet), toastFor(new NoConnectionError()));
    }

    @Test
    public void updateSecurityProviderLogsMissingPlayServices() {
        Helpers.updateAndroidSecurityProvider(Robolectric.setupActivity(Activity.class));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SecurityException");
        assertEquals(Log.ERROR, logs.get(0).type);
        // Without Play Services the provider update cannot run; the helper logs that at ERROR
        // level under the tag "SecurityException" instead of throwing.
        assertEquals("Google Play Services not available", logs.get(0).msg);
    }
}
