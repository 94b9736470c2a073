/*
 * Static helpers used across the app. They show one toast at a time, hide the soft keyboard,
 * decode Base64 URLs, build a single-attempt Volley retry policy and turn Volley errors into
 * toasts. They also produce relative ages and month names, convert "yyyy-MM-dd HH:mm:ss" strings
 * between Asia/Jakarta and the device zone, group price digits with dots, and check or update
 * Google Play services. The only mutable shared state is the toast field, which only showToast
 * touches. DATE_FORMAT feeds the three Joda-Time methods, and socketTimeout feeds getRetryPolicy.
 */
package id.norvitix.aduanv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Helpers {
    /**
     * Last toast created by showToast; it stays null until the first call.
     */
    private static Toast toast;
    /**
     * Public and non-final pattern used by getCurrentDateTime, serverDateToLocalDate and
     * localDateToServerDate, so reassigning it changes all three; convertDate keeps its own copy
     * of the same literal.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Milliseconds; 60000 gives a 60 second request timeout in getRetryPolicy.
     */
    static int socketTimeout = 60000;


    /**
     * A message is dropped while the previous toast's view is still on screen, so rapid calls do
     * not queue a pile of toasts. On the first call toast is null, so the getView call throws and
     * the catch branch creates and shows the toast instead.
     */
    public static void showToast(Context con, String msg) {
        try {
        	boolean isShown = toast.getView().isShown();
            if (!isShown) {
            	toast = Toast.makeText(con, msg, Toast.LENGTH_SHORT);
            	toast.show();
            }
		} catch (Exception e) {
			toast = Toast.makeText(con, msg, Toast.LENGTH_SHORT);
        	toast.show();
		}
    }


    /**
     * Uses the token of whichever view currently has focus; when nothing has focus getCurrentFocus
     * returns null and the resulting exception is swallowed.
     */
    public static void hideSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Skips the call entirely when no input method is attached for text entry.
        if (imm.isAcceptingText()) {
            try {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignored) {

            }
        }


    }

    /**
     * Same as the Activity overload, but takes the window token from a caller-supplied view, so it
     * works when no Activity is at hand.
     */
    public static void hideSoftKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception ignored) {

            }
        }


    }

    /**
     * Base64 is decoded with DEFAULT flags and the bytes are read as UTF-8; malformed Base64 makes
     * decode throw outside the try. The result is null only when the UTF-8 charset lookup fails.
     */
    public static String toReadableUrl(String url) {
        String readableUrl = null;
        byte[] data = Base64.decode(url, Base64.DEFAULT);
        try {
            readableUrl = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return readableUrl;
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it; startActivity throws if no app can
     * handle the URI.
     */
    public static void openIntentBrowser(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static RetryPolicy getRetryPolicy() {
        // Zero retries means each request is sent once and fails after socketTimeout, so the
        // backoff multiplier never comes into play.
        return new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    }

    /**
     * Index 0 is the first month, which is why convertDate looks up the month number minus 1; a
     * new list is built on each call, so callers may change it freely.
     */
    public static ArrayList<String> getArrBulan() {
        ArrayList<String> arrBulan = new ArrayList<String>();
        arrBulan.add("Jan");
        arrBulan.add("Feb");
        arrBulan.add("Mar");
        arrBulan.add("Apr");
        arrBulan.add("Mei");
        arrBulan.add("Jun");
        arrBulan.add("Jul");
        arrBulan.add("Agu");
        arrBulan.add("Sep");
        arrBulan.add("Okt");
        arrBulan.add("Nov");
        arrBulan.add("Des");
        return arrBulan;
    }

    public static ArrayList<String> getFullArrBulan() {
        ArrayList<String> arrBulan = new ArrayList<String>();
        arrBulan.add("Januari");
        arrBulan.add("Februari");
        arrBulan.add("Maret");
        arrBulan.add("April");
        arrBulan.add("Mei");
        arrBulan.add("Juni");
        arrBulan.add("Juli");
        arrBulan.add("Agustus");
        arrBulan.add("September");
        arrBulan.add("Oktober");
        arrBulan.add("November");
        arrBulan.add("Desember");
        return arrBulan;
    }

    /**
     * Splits the text into pieces of at most 4000 characters under the tag "LOG", recursing on the
     * remainder; 9000 characters log as 4000, 4000 and 1000. A null string throws.
     */
    public static void longInfo(String str) {
        if (str.length() > 4000) {
            Log.i("LOG", str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.i("LOG", str);
    }

    /**
     * Returns "Baru saja" up to 60 seconds old, whole minutes plus "m" up to 60 minutes, whole
     * hours plus "j" up to 24 hours, and whole days plus "h" up to 7 days. Older stamps become
     * day, short month, apostrophe and two-digit year. Each unit truncates, so 61 seconds gives
     * "1m" and 119 minutes gives "1j". A future time gives a negative difference and lands in
     * "Baru saja", and unparseable input is returned unchanged.
     */
    public static String convertDate(String time) {
        ArrayList<String> arrBulan = getArrBulan();
        // Parses in the device's default time zone, so the age is correct only if the stamp was
        // written in that zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date then = sdf.parse(time);
            Date now = new Date();
            if (TimeUnit.MILLISECONDS.toSeconds(now.getTime() - then.getTime()) > 60) {
                if (TimeUnit.MILLISECONDS.toMinutes(now.getTime() - then.getTime()) > 60) {
                    if (TimeUnit.MILLISECONDS.toHours(now.getTime() - then.getTime()) > 24) {
                        if (TimeUnit.MILLISECONDS.toDays(now.getTime() - then.getTime()) > 7) {
                            // The old-date text is cut from the raw string, not the parsed Date,
                            // so it keeps the stamp's own day, month and year.
                            String[] s = time.split(" ");
                            String[] tgl = s[0].split("-");
                            String newTgl = tgl[2] + " " + arrBulan.get(Integer.parseInt(tgl[1]) - 1) + " '" + tgl[0].substring(2, 4);
                            return newTgl;
                        } else {
                            String days = TimeUnit.MILLISECONDS.toDays(now.getTime() - then.getTime()) + "h";
                            System.out.println(TimeUnit.MILLISECONDS.toDays(now.getTime() - then.getTime()) + "h");
                            return days;
                        }
                    } else {
                        String hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - then.getTime()) + "j";
                        System.out.println(TimeUnit.MILLISECONDS.toHours(now.getTime() - then.getTime()) + "j");
                        return hours;
                    }
                } else {
                    String minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - then.getTime()) + "m";
                    System.out.println(TimeUnit.MILLISECONDS.toMinutes(now.getTime() - then.getTime()) + "m");
                    return minutes;
                }
            } else {
                String seconds = "Baru saja";
                System.out.println(TimeUnit.MILLISECONDS.toSeconds(now.getTime() - then.getTime()) + "d");
                return seconds;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static boolean isGooglePlayServiceInstalled(Context context) {

        // Returns true only for SUCCESS; missing, disabled or outdated Play services all give
        // false.
        int value = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if (value == ConnectionResult.SUCCESS)
            return true;
        else return false;
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param target
     * @return boolean true for valid false for invalid
     */
    public static final boolean isValidEmail(CharSequence target) {
        // Null and empty input both count as invalid before the pattern is tried.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static final String getCurrentDateTime() {
        // Current instant in the device's default zone, printed with DATE_FORMAT.
        DateTime dt = new DateTime();
        DateTimeFormatter fmt = DateTimeFormat.forPattern(DATE_FORMAT);
        String str = fmt.print(dt);
        System.out.println(str);
        return str;
    }

    public static final String serverDateToLocalDate(String serverDate) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(DATE_FORMAT);
        // The string is read as Asia/Jakarta wall-clock time and then shifted to the device zone.
        // Printing without a zone on the formatter uses the DateTime's own zone, so a server
        // 12:00:00 becomes 05:00:00 on a device set to UTC.
        DateTime dt = fmt.withZone(DateTimeZone.forID("Asia/Jakarta"))
                .parseDateTime(serverDate);
        System.out.println(dt);
        // convert dt time zone to local timezone
        dt = dt.withZone(DateTimeZone.getDefault());
        System.out.println(dt);
        String str = fmt.print(dt);
        return str;
    }

    /**
     * Reverse of serverDateToLocalDate: on a UTC device, 05:00:00 becomes 12:00:00 Jakarta time.
     */
    public static final String localDateToServerDate(String localDate) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(DATE_FORMAT);
        // get DateTime representation of localDate
        DateTime dt = fmt.withZone(DateTimeZone.getDefault()).parseDateTime(localDate);
        // convert dt to server timezone
        dt = dt.withZone(DateTimeZone.forID("Asia/Jakarta"));
        System.out.println(dt);
        String str = fmt.print(dt);
        return str;
    }

    public static final String formatHarga(String harga) {
        // Integer.parseInt throws NumberFormatException for decimals, signs with other text, or
        // values above 2147483647. With comma grouping "1500000" formats to "1,500,000" and then
        // becomes "1.500.000".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String sHarga = formatter.format(Integer.parseInt(harga));
        sHarga = sHarga.replace(",", ".");
        return sHarga;
    }

    /**
     * NoConnectionError is tested before NetworkError because it is a subclass of it. Within that
     * case, a connected mobile or Wi-Fi network shows the generic error text, and otherwise the
     * no-internet text.
     */
    public static void errorResponse(Context con, VolleyError error) {
        if (error instanceof NoConnectionError) {
            ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                Toast.makeText(con, con.getResources().getString(R.string.toast_terjadi_kesalahan), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(con, con.getResources().getString(R.string.toast_tidak_ada_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (error instanceof NetworkError) {
            Toast.makeText(con, con.getResources().getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(con, con.getResources().getString(R.string.toast_server_error), Toast.LENGTH_SHORT).show();
        } else if (error instanceof TimeoutError) {
            Toast.makeText(con, con.getResources().getString(R.string.toast_timeout), Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(con, con.getResources().getString(R.string.toast_terjadi_kesalahan), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(con, con.getResources().getString(R.string.toast_terjadi_kesalahan), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(con, con.getResources().getString(R.string.toast_terjadi_kesalahan), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ProviderInstaller.installIfNeeded blocks until the provider is installed or fails. For a
     * repairable failure the status code is turned into an error dialog and logged; for a missing
     * Play services install only a log line is written.
     */
    public static void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(callingActivity);
        } catch (GooglePlayServicesRepairableException e) {
            // Google Play Services is present but needs an update or to be enabled
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
            Log.d("Err", String.valueOf(e.getConnectionStatusCode()));
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available");
        }
    }
}
