/*
 * Runs the signup template screens under Robolectric against the stub server. Each test reaches
 * them by storing a user's access token and starting LauncherActivity, and whatever intent the
 * launcher starts next is the screen under test. Helpers open the account picker and product
 * search as separate activities, click rows in their lists, and hand each result back to the
 * template through its shadow's receiveResult. The tests check where submit leads and with which
 * extras, what the save request carries, search filtering and ticks, the payment screen, the
 * validation message, and logout.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.stubserver.Reply;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Signup template (with the account and product pickers) and logout, from LauncherActivity
 * for a user without a template, against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTemplateCustomTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Tests open this intent as it is or copy it and retarget its class at another template
     * screen.
     */
    private Intent templateIntent() {
        Dependencies.saveAccessToken(driver.app, "token-user-5002");
        driver.start(LauncherActivity.class, new Intent(driver.app, LauncherActivity.class));
        return driver.nextStarted();
    }

    private static void tap(Activity screen, int id) {
        AppDriver.tap(screen.findViewById(id));
    }

    /**
     * Waits until the adapter count and the laid-out child count both equal rows, so getChildAt
     * works on the returned list. If the wait fails, the assertion fails.
     */
    private RecyclerView listOf(Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.rvSearchList);
        assertTrue(driver.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows));
        return list;
    }

    /**
     * Picks the first of the account's products in the product search.
     */
    private void pickProduct(Activity template, int accountId, int rows, String name) throws Exception {
        // Tapping the product field starts the search, and the account id it carries is checked
        // against the one expected.
        tap(template, R.id.tvProductName);
        Intent searchIntent = driver.nextStarted();
        assertEquals(accountId, searchIntent.getIntExtra("accountId", 0));
        Activity search = driver.open(searchIntent);
        listOf(search, rows).getChildAt(0).performClick();
        tap(search, R.id.buttonSubmit);
        // The search was opened on its own and not through startActivityForResult, so its result
        // intent is delivered to the template by hand.
        shadowOf(template).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(name, ((TextView) template.findViewById(R.id.tvProductName)).getText().toString());
    }

    /**
     * Picks the account's only product in the product search, then submits the template.
     */
    private Intent pickProductAndSubmit(Activity template) throws Exception {
        // Account 7002 is the one the template preselects, and it has a single product in the stub
        // data.
        pickProduct(template, 7002, 1, "Oat milk 1 l");
        tap(template, R.id.ButtonSubmitDetails);
        return driver.nextStarted();
    }

    /**
     * Picks the account in the row of the account picker, opened by a finger's tap on the account
     * field.
     */
    private void pickAccount(Activity template, int row) throws Exception {
        View field = template.findViewById(R.id.etAccountName);
        // Sets Utils' static lastClickTime to -1 before the touch, since a static value can carry
        // over from an earlier tap or test.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1L);
        long now = SystemClock.uptimeMillis();
        // The field is driven by a down and an up event 50 ms apart at point (1, 1) rather than
        // performClick.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent pickerIntent = driver.nextStarted();
        Activity picker = driver.open(pickerIntent);
        // The picker lists two accounts. Row 0 is Harbour Street Store (7001) and row 1 is
        // Riverside Market (7002).
        listOf(picker, 2).getChildAt(row).performClick();
        shadowOf(template).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static boolean ticked(RecyclerView list, int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void pickedProductIsSavedAndHomeOpensWithTheFetchedTemplate() throws Exception {
        Activity template = driver.open(templateIntent());
        assertEquals("Riverside Market", ((TextView) template.findViewById(R.id.etAccountName)).getText().toString());
        Intent home = pickProductAndSubmit(template);
        assertEquals(CheckOutActivity.class.getName(), home.getComponent().getClassName());
        // CheckOutActivity receives the chosen account and the picked products as parcelable
        // extras.
        Datum account = home.getParcelableExtra(Datum.class.getName());
        assertEquals(7002, account.getAccountId());
        assertEquals("Riverside Market", account.getAccountName());
        ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> products =
                home.getParcelableArrayListExtra(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName());
        assertEquals(1, products.size());
        assertEquals(9003, (int) products.get(0).getProductId());
    }

    @Test
    public void theAccountTappedInThePickerIsTheOneSearchedAndSaved() throws Exception {
        Activity template = driver.open(templateIntent());
        pickAccount(template, 0);
        assertEquals("Harbour Street Store", ((TextView) template.findViewById(R.id.etAccountName)).getText().toString());
        pickProduct(template, 7001, 2, "Coffee beans 1 kg");
        tap(template, R.id.ButtonSubmitDetails);
        assertNotNull(driver.nextStarted());
        // The save request's selected_account field is a JSON object. Its id and name must match
        // the row tapped, not the preselected account.
        JSONObject account = new JSONObject(driver.server.lastRequest("GEH_save_vendor_template").field("selected_account"));
        assertEquals(7001, account.getInt("Account_id"));
        assertEquals("Harbour Street Store", account.getString("Account_name"));
    }

    @Test
    public void withNoTemplateAfterTheSaveEachTemplateScreenOpensAgainForTheUser() throws Exception {
        Intent start = templateIntent();
        // The handler is replaced after the start intent was taken, so only the fetch made after
        // the save sees no template.
        driver.server.handle("GEH_fetch_vendor_template", request -> Reply.ok("No template saved", JsonParser.parseString("{\"isTemplate\":false}")));
        for (Class<?> screen : new Class<?>[]{SignupTemplateCustom.class, SignupTemplateCustomLaunch.class}) {
            Activity template = driver.open(new Intent(start).setClass(driver.app, screen));
            pickAccount(template, 1);
            Intent again = pickProductAndSubmit(template);
            // With no template after the save, submit opens the same class again and passes the
            // user data along.
            assertEquals(screen.getName(), again.getComponent().getClassName());
            assertNotNull(again.getSerializableExtra(UserData.class.getName()));
            // Opening the repeated intent checks that the screen starts from it.
            driver.open(again);
        }
    }

    @Test
    public void aSearchWithoutTheEarlierPickLetsAnotherBeTickedAndDeleteClearsTheSearch() throws Exception {
        Activity template = driver.open(templateIntent());
        pickAccount(template, 0);
        pickProduct(template, 7001, 2, "Coffee beans 1 kg");
        tap(template, R.id.tvProductName);
        Activity search = driver.open(driver.nextStarted());
        // Reopening the search for account 7001 shows the earlier pick, Coffee beans, already
        // ticked.
        assertTrue(ticked(listOf(search, 2), 0));
        ((TextView) search.findViewById(R.id.etSearch)).setText("tea");
        // Advancing the main looper 800 ms lets the filtering for the typed text run before the
        // list is read.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        RecyclerView list = listOf(search, 1);
        list.getChildAt(0).performClick();
        assertTrue(ticked(list, 0));
        // Delete empties the search text. The result keeps only Green tea, the product ticked in
        // the filtered list, and not the earlier pick.
        tap(search, R.id.ivDelete);
        assertEquals("", ((TextView) search.findViewById(R.id.etSearch)).getText().toString());
        ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> picked = shadowOf(search).getResultIntent()
                .getParcelableArrayListExtra(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName());
        assertEquals(1, picked.size());
        assertEquals("Green tea 100 bags", picked.get(0).getProductName());
    }

    @Test
    public void pendingAmountGoesToPaymentWhenThePaymentScreenIsOn() throws Exception {
        Activity template = driver.open(templateIntent());
        com.mivalio.models.appConfiguration.Datum config = AppConfig.getConfig(driver.app);
        // The payment screen flag is turned on after the template opened and before submit.
        config.setShowPaymentScreen(true);
        AppConfig.saveConfig(driver.app, config);
        Intent payment = pickProductAndSubmit(template);
        assertEquals(MakePaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The pending amount the payment screen receives is the stub's value, 13.
        assertEquals(13L, payment.getLongExtra("VALUE_PAYMENT", 0));
    }

    @Test
    public void productSearchWithoutMatchShowsTheNoResultText() throws Exception {
        Activity template = driver.open(templateIntent());
        tap(template, R.id.tvProductName);
        Activity search = driver.open(driver.nextStarted());
        // The preselected account has one product, and the wait lets the list fill before the text
        // is typed.
        listOf(search, 1);
        ((TextView) search.findViewById(R.id.etSearch)).setText("xyz");
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertTrue(driver.waitFor(() -> AppDriver.visibleTexts(search).contains("No results for xyz")));
    }

    @Test
    public void submitWithoutProductShowsItsMessage() throws Exception {
        Activity template = driver.open(templateIntent());
        tap(template, R.id.ButtonSubmitDetails);
        assertTrue(driver.waitFor(() -> AppDriver.visibleTexts(template).contains(template.getString(R.string.name_product_message))));
    }

    @Test
    public void backLogsOutAndEndsTheSession() throws Exception {
        Activity template = driver.open(templateIntent());
        tap(template, R.id.llBack);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = driver.nextStarted();
        assertEquals(CheckEmailActivity.class.getName(), next.getComponent().getClassName());
        // CheckEmailActivity opens with CLEAR_TASK, the stored token is emptied, and the saved
        // user data is removed.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Dependencies.getAccessToken(driver.app));
        assertNull(Prefs.with(driver.app).getString("user_data", null));
        CommonParams params = new CommonParams.Builder().add("access_token", "token-user-5002").build();
        // Logging in with the old token afterwards gets status 401 from the stub, so the session
        // also ended on the server side.
        assertEquals(401, RestClient.getApiInterface(driver.app).loginViaAccessToken(params.getMap()).execute().body().getStatus());
    }

    @Test
    public void accountPickerResultFillsTheLaunchScreen() throws Exception {
        Activity launch = driver.open(new Intent(templateIntent()).setClass(driver.app, SignupTemplateCustomLaunch.class));
        // On the launch screen a plain tap on the account field is enough to open the picker.
        tap(launch, R.id.etAccountName);
        Intent pickerIntent = driver.nextStarted();
        Activity picker = driver.open(pickerIntent);
        listOf(picker, 2).getChildAt(1).performClick();
        // Clicking a row in the picker sets RESULT_OK, and row 1 then fills in Riverside Market.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(launch).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Riverside Market", ((TextView) launch.findViewById(R.id.etAccountName)).getText().toString());
    }
}
