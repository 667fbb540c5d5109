/*
 * Runs CheckOutActivity the way the app reaches it. home() stores an access token, starts
 * LauncherActivity, takes the UserData from the intent the launcher starts next, lets the test
 * change it, and then opens CheckOutActivity with that intent. The tests work on the task rows
 * under llTasks: index 0 is the pickup and index 1 is the delivery. Taps go through tap(), which
 * moves the clock past the double-tap guard and then runs the main looper. Results from picker
 * activities are passed back to the form through result(). Assertions check both the views and the
 * models from getPickupArrayList and getDeliveryArrayList.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The task form: home as the start-up opens it for the stored user, against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckOutActivityTest {
    /**
     * A new driver is built before each test and stopped after it.
     */
    private AppDriver driver;
    /**
     * Only home() sets this field, so it stays null until a test calls that method.
     */
    private CheckOutActivity home;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Utils' static lastClickTime is set back to -1 so that a click time stored by an earlier
        // test cannot block the first tap in this one.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1L);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * The change runs on the launcher's UserData before that data goes back into the same intent.
     * Because of this, a test can switch a setting such as capacity management and still keep
     * every other extra the launcher added.
     */
    private void home(Consumer<UserData> change) throws Exception {
        Dependencies.saveAccessToken(driver.app, "token-user-5001");
        driver.start(LauncherActivity.class, new Intent(driver.app, LauncherActivity.class));
        Intent next = driver.nextStarted();
        // The launcher is expected to start CheckOutActivity here; the cast below fails if it
        // started something else.
        UserData userData = (UserData) next.getSerializableExtra(UserData.class.getName());
        change.accept(userData);
        // putExtra replaces the original UserData with the changed object under the same key.
        home = (CheckOutActivity) driver.open(next.putExtra(UserData.class.getName(), userData));
    }

    private View task(int index) {
        // The child at index 0 is the pickup task view and the child at index 1 is the delivery
        // task view.
        return ((ViewGroup) home.findViewById(R.id.llTasks)).getChildAt(index);
    }

    /** A tap past the double-tap guard. */
    private static void tap(View view) {
        // Two seconds is enough for Utils to treat this as a new click and not a double tap. After
        // the click, the looper is idled so that posted work finishes before the test asserts
        // anything.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text view showing exactly the text, under the root. */
    private static TextView find(View root, String text) {
        // Searches depth-first and returns the first match in pre-order, or null. The match must
        // be exact, so "Rows: 0 (tap to open)" does not match "Rows: 1 (tap to open)".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The control under the custom field's name. */
    private static View field(View task, String name) {
        // Depends on a layout where the label and its control share a parent and the control is
        // the child at index 1. If the name is not shown, find returns null and this line throws a
        // NullPointerException.
        return ((ViewGroup) find(task, name).getParent()).getChildAt(1);
    }

    private Item item(String label) {
        // Looks only at the items of the first delivery, and throws an AssertionError naming the
        // label when no item has it.
        for (Item item : home.getDeliveryArrayList().get(0).getItems()) if (item.getLabel().equals(label)) return item;
        throw new AssertionError(label);
    }

    private static void press(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the button's listener, and any dialog it opens next, have
        // run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent result(Intent request, Activity picker) {
        // Feeds the picker's result code and intent into home's activity-result handling. It
        // returns the same intent so the caller can inspect it.
        shadowOf(home).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void homeShowsTheTemplateFormsAndThePickersFillThem() throws Exception {
        // The UserData is left unchanged, so the form uses the stub server's template as it is.
        home(userData -> { });
        View delivery = task(1);
        assertTrue(AppDriver.visibleTexts(home).containsAll(List.of("Pickup details", "Delivery details",
                "Harbour Street Store", "Notes", "Ordered on", "Checks", "Photo", "Invoice", "Rows: 0 (tap to open)")));

        pickFirstProduct(delivery, true);
        assertEquals("Coffee beans 1 kg", ((TextView) delivery.findViewById(R.id.etProductName)).getText().toString());

        tap(delivery.findViewById(R.id.etTaskDetailsAddress));
        Intent places = driver.nextStarted();
        Activity favourites = driver.open(places);
        ListView list = favourites.findViewById(R.id.lvFavLocations);
        assertTrue(driver.waitFor(() -> list.getAdapter() != null));
        // Position 1 is the second favourite location. The address and longitude checked below
        // come from that row's stub data.
        list.performItemClick(null, 1, 1);
        result(places, favourites);
        assertEquals("4 Market Road, Kochi", ((TextView) delivery.findViewById(R.id.etTaskDetailsAddress)).getText().toString());
        assertEquals(76.2999, home.getDeliveryArrayList().get(0).getLongitude(), 1e-9);

        tap(delivery.findViewById(R.id.llCountryCode));
        // The country picker is a fragment whose root view is the list of countries.
        ListView countries = (ListView) home.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER").getView();
        for (int i = 0; i < countries.getCount(); i++) {
            // Every row ending in "(+49)" gets clicked. The model then joins the code and the
            // number: "+49" and "15123456" give "+4915123456".
            if (countries.getItemAtPosition(i).toString().endsWith("(+49)")) countries.performItemClick(null, i, i);
        }
        ((EditText) delivery.findViewById(R.id.etTaskDetailsPhone)).setText("15123456");
        assertEquals("+4915123456", home.getDeliveryArrayList().get(0).getPhoneNumber());
    }

    /** Opens the task's product picker, taps its first row when asked and submits; tells whether that row came ticked. */
    private boolean pickFirstProduct(View task, boolean tapIt) throws Exception {
        // Tapping the product field starts the product search activity, which the test then opens
        // itself.
        tap(task.findViewById(R.id.etProductName));
        Intent search = driver.nextStarted();
        Activity products = driver.open(search);
        RecyclerView list = products.findViewById(R.id.rvSearchList);
        // The rows load asynchronously, so the test waits until the list has at least one child.
        driver.waitFor(() -> list.getChildCount() > 0);
        // The checkbox is read before any tap, so the returned value shows the picks this task had
        // already saved.
        boolean ticked = ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked();
        if (tapIt) list.getChildAt(0).performClick();
        products.findViewById(R.id.buttonSubmit).performClick();
        // Without this step the form would never see the submitted picks.
        result(search, products);
        return ticked;
    }

    @Test
    public void eachTaskKeepsItsOwnProductPicks() throws Exception {
        home(userData -> { });
        // The pickup's first product starts unticked and is picked here.
        assertFalse(pickFirstProduct(task(0), true));
        // The delivery's picker also opens unticked, which shows that the pickup's pick is not
        // shared with it.
        assertFalse(pickFirstProduct(task(1), false));
        // Reopening the pickup's picker shows its earlier pick still ticked.
        assertTrue(pickFirstProduct(task(0), false));
        assertEquals("Coffee beans 1 kg", ((TextView) task(0).findViewById(R.id.etProductName)).getText().toString());
        assertEquals("", ((TextView) task(1).findViewById(R.id.etProductName)).getText().toString());
    }

    @Test
    public void aPastStartTimeIsRefusedAndAFutureOneTaken() throws Exception {
        home(userData -> { });
        View pickup = task(0);
        // The pickup is expanded first so that its start date field can be tapped.
        tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        tap(pickup.findViewById(R.id.etStartDateTime));
        Calendar today = Calendar.getInstance();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        press(ShadowDialog.getLatestDialog());
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(0, 0);
        press(ShadowDialog.getLatestDialog());
        assertTrue(AppDriver.visibleTexts(home).contains("Please choose a time in the future"));

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(ShadowDialog.getLatestDialog());
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 30);
        press(ShadowDialog.getLatestDialog());
        // The expected value is tomorrow at 10:30:00.000 in the default time zone, which matches
        // the pickers' local time.
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), home.getPickupArrayList().get(0).getPickupTime());
    }

    @Test
    public void customFieldsOfEachKindTakeTheirValuesAndUploads() throws Exception {
        home(userData -> { });
        View delivery = task(1);
        ((EditText) field(delivery, "Notes")).setText("Ring twice");
        assertEquals("Ring twice", item("Notes").getData());
        tap(field(delivery, "Vehicle"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Van", item("Vehicle").getData());
        field(delivery, "Fragile").performClick();
        // A checkbox field stores its state as the string "true", not as a boolean.
        assertEquals("true", item("Fragile").getData());
        find(delivery, "Sealed").performClick();
        // A checklist item's data is a list of maps. The first entry's "check" key becomes true
        // once "Sealed" is tapped.
        assertEquals(true, ((Map<?, ?>) ((List<?>) item("Checks").getData()).get(0)).get("check"));

        EditText orderedOn = (EditText) field(delivery, "Ordered on");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        tap(orderedOn);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(ShadowDialog.getLatestDialog());
        assertNotNull(orderedOn.getError());
        // Moves back two days from tomorrow to yesterday, a date the field accepts.
        day.add(Calendar.DAY_OF_MONTH, -2);
        tap(orderedOn);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(ShadowDialog.getLatestDialog());
        // The value is stored as yyyy-MM-dd under the key "Ordered_on", while the label shown is
        // "Ordered on".
        assertEquals(String.format("%tF", day), item("Ordered_on").getData());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG is used so the photo upload has valid image bytes to read from the
        // content resolver.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/photo.png");
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        tap(find(delivery, "Tap to choose an image"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(home).receiveResult(driver.nextStarted(), Activity.RESULT_OK, new Intent().setData(photo));
        // The upload runs asynchronously and is done once the item's data is a non-empty list of
        // URLs.
        assertTrue(driver.waitFor(() -> item("Photo").getData() != null && !((List<?>) item("Photo").getData()).isEmpty()));
        assertTrue(new URL((String) ((List<?>) item("Photo").getData()).get(0)).openStream().readAllBytes().length > 0);

        Uri invoice = Uri.parse("content://docs/invoice.pdf");
        shadowOf(home.getContentResolver()).registerInputStream(invoice, new ByteArrayInputStream("%PDF".getBytes()));
        tap(find(delivery, "Tap to choose a document"));
        shadowOf(home).receiveResult(driver.nextStarted(), Activity.RESULT_OK, new Intent().setData(invoice));
        assertTrue(driver.waitFor(() -> item("Invoice").getData() != null));
        String url = (String) ((List<?>) item("Invoice").getData()).get(0);
        // Downloading the uploaded document gives back exactly the bytes that were registered for
        // it.
        assertEquals("%PDF", new String(new URL(url).openStream().readAllBytes()));
        tap(find(field(delivery, "Invoice"), "Remove"));
        // "Remove" clears the list but leaves an empty list in place, not null.
        assertTrue(((List<?>) item("Invoice").getData()).isEmpty());
    }

    @Test
    public void orderNowAndCapacityShowWhereTheSettingsSay() throws Exception {
        // The order_now preference is saved before the launcher runs, and capacity management is
        // turned on in the UserData.
        Prefs.with(driver.app).save("order_now", true);
        home(userData -> userData.getData().setCapacityManagementEnabled(true));
        TextView start = task(0).findViewById(R.id.etStartDateTime);
        // In "Order now" mode the start field shows that text, cannot be edited, and marks the
        // pickup to be delivered now.
        assertEquals("Order now", start.getText().toString());
        assertFalse(start.isEnabled());
        assertTrue(home.getPickupArrayList().get(0).isDeliverNow());
        assertEquals(View.VISIBLE, task(0).findViewById(R.id.etTaskDetailsCapacity).getVisibility());
        // The capacity field is shown on the pickup and hidden on the delivery.
        assertEquals(View.GONE, task(1).findViewById(R.id.etTaskDetailsCapacity).getVisibility());
    }

    @Test
    public void tasksExpandOneAtATimeAndTheDeliveryCanBeRemoved() throws Exception {
        home(userData -> { });
        View pickup = task(0), delivery = task(1);
        // Every task starts collapsed.
        assertEquals(View.GONE, pickup.findViewById(R.id.llTaskDetailsChild).getVisibility());
        tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.llTaskDetailsChild).getVisibility());
        // Expanding the pickup leaves the delivery collapsed.
        assertEquals(View.GONE, delivery.findViewById(R.id.llTaskDetailsChild).getVisibility());
        tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        assertEquals(View.GONE, pickup.findViewById(R.id.llTaskDetailsChild).getVisibility());
        // The pickup has no remove control; only the delivery can be removed.
        assertEquals(View.GONE, pickup.findViewById(R.id.tvTaskDetailsRemove).getVisibility());
        tap(delivery.findViewById(R.id.tvTaskDetailsRemove));
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.llTasks)).getChildCount());
        // Removing the delivery takes away both its view and its model.
        assertTrue(home.getDeliveryArrayList().isEmpty());
    }

    /** Table field editing, as the form joins it. */
    @Test
    public void aTableEditedInSubTaskComesBackIntoTheForm() throws Exception {
        home(userData -> { });
        // Tapping the table field's summary starts the sub-task activity that edits the table's
        // rows.
        tap(find(task(1), "Rows: 0 (tap to open)"));
        Intent request = driver.nextStarted();
        Activity table = driver.open(request);
        RecyclerView rows = table.findViewById(R.id.rvCheckList);
        // The table opens with one row to fill in.
        driver.waitFor(() -> rows.getChildCount() == 1);
        ((EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).setText("Chairs");
        // The header option saves the table and hands back a result, which result() then delivers
        // to the form.
        table.findViewById(R.id.header_option).performClick();
        result(request, table);
        assertNotNull(find(task(1), "Rows: 1 (tap to open)"));
        assertTrue(item("Stops").getFleetDataString().contains("Chairs"));
        // The pickup's item at index 7 still has no fleet data, so the edit reached only the
        // delivery's copy.
        assertNull(home.getPickupArrayList().get(0).getItems().get(7).getFleetData());
    }
}
