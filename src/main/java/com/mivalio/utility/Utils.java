package com.mivalio.utility;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivalio.R;
import com.mivalio.activity.RateCommentActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;

import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: views, keyboard, messages, text checks, the session
 * save, pickers and app-wide wording.
 */
public final class Utils {

    /** Prefs key of the signed-in UserData (Gson JSON); read it with getObject(.., UserData.class). */
    private static final String USER_DATA = "user_data";
    /** Taps closer together than this are dropped by preventMultipleClicks. */
    private static final long MULTIPLE_CLICK_WINDOW_MS = 1000L;
    private static final long NO_CLICK_YET = -1L;

    private static long lastClickTime = NO_CLICK_YET;

    private Utils() {
    }

    /**
     * Receives the date and time the user picked in getDateAndTime.
     */
    public interface DateCallback {
        void onDateSelected(Date date);
    }

    public static boolean internetCheck(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Null views are skipped.
     */
    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Null views are skipped.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, activity.findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
    }

    /**
     * duration is a Snackbar length (0 is LENGTH_LONG).
     */
    public static void snackBar(Activity activity, String message, View parent, int duration) {
        Snackbar.make(parent, message, duration).show();
    }

    /**
     * Keeps the token where Dependencies.getAccessToken reads it (the demo token for a guest), the
     * vendor id, and the whole UserData in Prefs under "user_data".
     */
    public static void saveUserInfo(Activity activity, UserData userData) {
        Data data = userData.getData();
        if (Dependencies.isGuestLogin(activity)) {
            Dependencies.saveDemoAccessToken(activity, data.getAppAccessToken());
        } else {
            Dependencies.saveAccessToken(activity, data.getAppAccessToken());
        }
        Dependencies.setVendorID(activity, data.getVendorDetails().getVendorId());
        Prefs.with(activity).save(USER_DATA, userData);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(TextView textView) {
        return isEmpty(get(textView));
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean hasData(String text) {
        return !isEmpty(text);
    }

    public static boolean hasData(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * The view's text without surrounding blanks; "" for a null view.
     */
    public static String get(TextView textView) {
        return textView == null ? "" : textView.getText().toString().trim();
    }

    /**
     * "" for null.
     */
    public static String assign(String text) {
        return text == null ? "" : text;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        View view = focused != null ? focused : activity.getWindow().getDecorView();
        hideSoftKeyboard(activity, view);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void setErrorAndRequestFoucs(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    /**
     * Scrolls so the view's top edge is at the top of the scroll view.
     */
    public static void scrollToView(NestedScrollView scrollView, View view) {
        int top = 0;
        View current = view;
        while (current != null && current != scrollView) {
            top += current.getTop();
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        scrollView.smoothScrollTo(0, top);
    }

    /**
     * Throws NumberFormatException for null or non-numeric text.
     */
    public static int toInt(String text) {
        return Integer.parseInt(text);
    }

    /**
     * The vendor's pending amount, rounded to a whole number.
     */
    public static long getValuePayment(UserData userData) {
        return Math.round(userData.getData().getVendorDetails().getPendingAmount());
    }

    /**
     * True when the tap may proceed: false for a tap within a second of the last accepted one.
     */
    public static boolean preventMultipleClicks() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != NO_CLICK_YET && now - lastClickTime < MULTIPLE_CLICK_WINDOW_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Ride-hailing mode is off in this app.
     */
    public static boolean isTaxiApp() {
        return false;
    }

    /**
     * Several service categories per task are off in this app.
     */
    public static boolean isMultipleCategoryApp() {
        return false;
    }

    /**
     * True when text equals one of the values.
     */
    public static boolean isEqualToAnyone(String text, String... values) {
        for (String value : values) {
            if (value.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The currency symbol of the device's locale, e.g. "$" for en_US; "" when the locale names no
     * country.
     */
    public static String getCurrencyCode() {
        Locale locale = Locale.getDefault();
        if (locale.getCountry().isEmpty()) {
            return "";
        }
        return Currency.getInstance(locale).getSymbol(locale);
    }

    /**
     * Each word starts with a capital letter, the rest of the word is kept; "" for null.
     */
    public static String capitaliseWords(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * The app's word for the one who does a task (R.string.driver_en), capitalised or in lower
     * case.
     */
    public static String callFleetAs(Context context, boolean isCapitalised) {
        String word = context.getString(R.string.driver_en).toLowerCase(Locale.getDefault());
        return isCapitalised ? capitaliseWords(word) : word;
    }

    /**
     * The app's word for a task: "task" or "tasks", capitalised or in lower case.
     */
    public static String getCallTaskAs(UserData userData, boolean isSingular, boolean isCapitalised) {
        String word = isSingular ? "task" : "tasks";
        return isCapitalised ? capitaliseWords(word) : word;
    }

    /**
     * Splits a stored number such as "+14155550123" into {"+1", "4155550123"}. A number without a
     * leading "+" is read as one of the device locale's country. Throws NumberParseException when
     * the text is no phone number.
     */
    public static String[] splitNumberByCode(Context context, String phoneNumber) throws NumberParseException {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String region = context.getResources().getConfiguration().locale.getCountry();
        Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phoneNumber, region);
        return new String[]{"+" + number.getCountryCode(), phoneNumberUtil.getNationalSignificantNumber(number)};
    }

    /**
     * Asks for the tip amount with a number field and an OK button; OK with a number hands it to
     * RateCommentActivity.notifyTip. cancelable lets Back or a tap outside close the dialog.
     */
    public static void showGenericDialog(final Activity activity, boolean cancelable) {
        final EditText etAmount = new EditText(activity);
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.enter_tip_manually)
                .setView(etAmount)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> {
                    double amount;
                    try {
                        amount = Double.parseDouble(get(etAmount));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    ((RateCommentActivity) activity).notifyTip(amount);
                })
                .show();
    }

    /**
     * A date picker, then a time picker, starting at initial (or at minMillis when initial is
     * earlier); the date picker offers no day before minMillis. The chosen moment goes to the
     * callback, to the minute.
     */
    public static void getDateAndTime(final Activity activity, Date initial, long minMillis, final DateCallback callback) {
        getDateAndTime(activity, initial, minMillis, true, callback);
    }

    /**
     * As above; without time only the date picker shows and the callback gets that day at 00:00.
     */
    public static void getDateAndTime(final Activity activity, Date initial, long minMillis, boolean withTime, final DateCallback callback) {
        final Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Math.max(initial.getTime(), minMillis));
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, dayOfMonth) -> {
            if (!withTime) {
                callback.onDateSelected(new java.util.GregorianCalendar(year, month, dayOfMonth).getTime());
                return;
            }
            new TimePickerDialog(activity, (timePicker, hourOfDay, minute) -> {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                callback.onDateSelected(picked.getTime());
            }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).show();
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(minMillis);
        datePickerDialog.show();
    }
}
