package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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

    private Intent templateIntent() {
        Dependencies.saveAccessToken(driver.app, "token-user-5002");
        driver.start(LauncherActivity.class, new Intent(driver.app, LauncherActivity.class));
        return driver.nextStarted();
    }

    private static void tap(Activity screen, int id) {
        AppDriver.tap(screen.findViewById(id));
    }

    private RecyclerView listOf(Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.rvSearchList);
        assertTrue(driver.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows));
        return list;
    }

    /**
     * Picks the account's only product in the product search, then submits the template.
     */
    private Intent pickProductAndSubmit(Activity template) throws Exception {
        tap(template, R.id.tvProductName);
        Intent searchIntent = driver.nextStarted();
        assertEquals(7002, searchIntent.getIntExtra("accountId", 0));
        Activity search = driver.open(searchIntent);
        listOf(search, 1).getChildAt(0).performClick();
        tap(search, R.id.buttonSubmit);
        shadowOf(template).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Oat milk 1 l", ((TextView) template.findViewById(R.id.tvProductName)).getText().toString());
        tap(template, R.id.ButtonSubmitDetails);
        return driver.nextStarted();
    }

    @Test
    public void pickedProductIsSavedAndHomeOpensWithTheFetchedTemplate() throws Exception {
        Activity template = driver.open(templateIntent());
        assertEquals("Riverside Market", ((TextView) template.findViewById(R.id.etAccountName)).getText().toString());
        Intent home = pickProductAndSubmit(template);
        assertEquals(CheckOutActivity.class.getName(), home.getComponent().getClassName());
        Datum account = home.getParcelableExtra(Datum.class.getName());
        assertEquals(7002, account.getAccountId());
        assertEquals("Riverside Market", account.getAccountName());
        ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> products =
                home.getParcelableArrayListExtra(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName());
        assertEquals(1, products.size());
        assertEquals(9003, (int) products.get(0).getProductId());
    }

    @Test
    public void pendingAmountGoesToPaymentWhenThePaymentScreenIsOn() throws Exception {
        Activity template = driver.open(templateIntent());
        com.mivalio.models.appConfiguration.Datum config = AppConfig.getConfig(driver.app);
        config.setShowPaymentScreen(true);
        AppConfig.saveConfig(driver.app, config);
        Intent payment = pickProductAndSubmit(template);
        assertEquals(MakePaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(13L, payment.getLongExtra("VALUE_PAYMENT", 0));
    }

    @Test
    public void productSearchWithoutMatchShowsTheNoResultText() throws Exception {
        Activity template = driver.open(templateIntent());
        tap(template, R.id.tvProductName);
        Activity search = driver.open(driver.nextStarted());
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
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Dependencies.getAccessToken(driver.app));
        assertNull(Prefs.with(driver.app).getString("user_data", null));
        CommonParams params = new CommonParams.Builder().add("access_token", "token-user-5002").build();
        assertEquals(401, RestClient.getApiInterface(driver.app).loginViaAccessToken(params.getMap()).execute().body().getStatus());
    }

    @Test
    public void accountPickerResultFillsTheLaunchScreen() throws Exception {
        Activity launch = driver.open(new Intent(templateIntent()).setClass(driver.app, SignupTemplateCustomLaunch.class));
        tap(launch, R.id.etAccountName);
        Intent pickerIntent = driver.nextStarted();
        Activity picker = driver.open(pickerIntent);
        listOf(picker, 2).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(launch).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Riverside Market", ((TextView) launch.findViewById(R.id.etAccountName)).getText().toString());
    }
}
