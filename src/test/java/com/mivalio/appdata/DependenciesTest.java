/*
 * Runs the static helpers of Dependencies against the Robolectric application. It covers which
 * token a guest session uses, the cart kept in memory and in storage, the cycle value and end date
 * of each repeat mode, the channel JSON built from the saved AppConfig, round trips of signup
 * templates and map config, and the random id built from ANDROID_ID. The cart lives in a static
 * field of Dependencies, so the cart test empties it first and uses reloadCart to make the next
 * read load the stored copy.
 */
package com.mivalio.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.mivalio.models.ProductCatalogueData;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.jungleworks.MapConfig;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.Item;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The app-state calls of Dependencies on real data.
 */
@RunWith(RobolectricTestRunner.class)
public class DependenciesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void guestSessionUsesTheDemoToken() {
        Dependencies.saveAccessToken(context, "user-token");
        Dependencies.saveDemoAccessToken(context, "demo-token");
        assertEquals("user-token", Dependencies.getAccessToken(context));
        Dependencies.setGuestLogin(context, true);
        // Setting guest login switches which stored token getAccessToken returns.
        assertEquals("demo-token", Dependencies.getAccessToken(context));
    }

    private static ProductCatalogueData.Datum product(int id, String name, double price, int quantity, int parent) {
        ProductCatalogueData.Datum datum = new ProductCatalogueData.Datum();
        datum.setProductId(id);
        datum.setName(name);
        datum.setPrice(price);
        datum.setSelectedQuantity(quantity);
        datum.setParentCategoryId(parent);
        return datum;
    }

    @Test
    public void cartReplacesRemovesTotalsAndEmptiesByParent() {
        // Empties the static cart so that items left by another test cannot change the counts
        // below.
        Dependencies.setSelectedProductsArrayList(null);
        Dependencies.addCartItem(product(1, "Tea", 2.5, 3, 10));
        Dependencies.addCartItem(product(2, "Milk", 4.0, 1, 20));
        Dependencies.addCartItem(product(3, "Sugar", 1.5, 2, 10));
        // Adding Tea again replaces its quantity of 3 with 2 rather than adding to it, and Tea
        // keeps its first place in the list.
        Dependencies.addCartItem(product(1, "Tea", 2.5, 2, 10));
        // An item with quantity 0 is not added, so the size is 2 + 1 + 2 = 5 and Salt appears
        // nowhere.
        Dependencies.addCartItem(product(4, "Salt", 9.0, 0, 20));
        assertEquals(5, Dependencies.getCartSize());
        // 2 × 2.5 + 1 × 4.0 + 2 × 1.5 = 5 + 4 + 3 = 12.
        assertEquals(12.0, Dependencies.getProductListSubtotal(), 1e-9);
        // Each line is the quantity with "X", a tab, the name, two tabs and "$" with the line
        // total. Lines are joined by newlines with none at the end.
        assertEquals("2X\tTea\t\t$5.0\n1X\tMilk\t\t$4.0\n2X\tSugar\t\t$3.0", Dependencies.getProductListDescription(false));

        // Adding a product again with quantity 0 removes it from the cart.
        Dependencies.addCartItem(product(2, "Milk", 4.0, 0, 20));
        // With true, each line also ends with a tab and "ProductID-" followed by the product id.
        assertEquals("2X\tTea\t\t$5.0\tProductID-1\n2X\tSugar\t\t$3.0\tProductID-3", Dependencies.getProductListDescription(true));

        Dependencies.addCartItem(product(2, "Milk", 4.0, 1, 20));
        ArrayList<ProductCatalogueData.Datum> shown = new ArrayList<>(Arrays.asList(product(1, "Tea", 2.5, 2, 10), product(2, "Milk", 4.0, 1, 20)));
        // Removing parent 10 drops Tea and Sugar, leaving Milk as the only item. In the shown
        // list, items with a removed parent get quantity 0, while Milk keeps 1.
        Dependencies.removeSelectedProductListByParentId(new ArrayList<>(Collections.singletonList(10)), shown);
        assertEquals(1, Dependencies.getCartSize());
        assertEquals(0, (int) shown.get(0).getSelectedQuantity());
        assertEquals(1, (int) shown.get(1).getSelectedQuantity());
        // The size is still 1 after reloading, so the removal was written to storage too.
        reloadCart();
        assertEquals(1, Dependencies.getCartSize());
        // An empty parent list removes every item. The shown Milk is also reset to 0, and the
        // empty cart is stored.
        Dependencies.removeSelectedProductListByParentId(new ArrayList<>(), shown);
        assertEquals(0, Dependencies.getCartSize());
        reloadCart();
        assertEquals(0, Dependencies.getCartSize());
        assertEquals(0, (int) shown.get(1).getSelectedQuantity());
    }

    /**
     * Forgets the cart held in memory, as a new start of the app does, so the next read loads the
     * stored one.
     */
    private static void reloadCart() {
        // The field is looked up by name at run time, so renaming it in Dependencies breaks this
        // helper only when the test runs.
        ReflectionHelpers.setStaticField(Dependencies.class, "selectedProductsArrayList", null);
    }

    @Test
    public void repeatModesGiveTheirCycleValueAndEndDate() throws Exception {
        String[] modes = context.getResources().getStringArray(com.mivalio.R.array.repeat_task_mode);
        // The expected cycle values and end dates follow the order of the repeat_task_mode array,
        // three occurrences each, from Wednesday the 4th. The first ends on the 6th (4th, 5th,
        // 6th). The second counts only the chosen Mondays and Fridays: the 6th, 9th and 13th. The
        // third moves a month per occurrence and ends two months on.
        int[] cycles = {0, 1, 2, 3, 7, 4};
        String[] ends = {"2026-03-06", "2026-03-13", "2026-05-04", "2028-03-04", "2026-03-08", "2026-04-01"};
        for (int i = 0; i < modes.length; i++) {
            RepeatTaskModel model = new RepeatTaskModel();
            model.setRepeatTaskMode(modes[i]);
            model.setEndsAfterOccurances(3);
            // Mondays and Fridays, from a Wednesday
            model.setRepeatTaskWeekDays(new ArrayList<>(Arrays.asList(0, 1, 0, 0, 0, 1, 0)));
            assertEquals(modes[i], cycles[i], Dependencies.getCycleValue(context, modes[i]));
            // The end date is always the last occurrence's day at 23:59:59, whatever the 10:30
            // start time.
            assertEquals(modes[i], ends[i] + " 23:59:59", Dependencies.getEndDateForOccurance(context,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-04 10:30"), model));
        }
    }

    @Test
    public void channelTemplatesAndMapConfigReadBack() throws Exception {
        // Before any config is saved, the channel JSON has no user_id.
        assertFalse(new JSONObject(Dependencies.getChannel(context)).has("user_id"));
        Datum config = new Datum();
        config.setUserId(1001);
        config.setFormId(2001);
        // getChannel takes user_id and form_id from the config saved through AppConfig.
        AppConfig.saveConfig(context, config);
        JSONObject channel = new JSONObject(Dependencies.getChannel(context));
        assertEquals(1001, channel.getInt("user_id"));
        assertEquals(2001, channel.getInt("form_id"));

        Item item = new Item();
        item.setLabel("Account_id");
        item.setData("7001");
        // The templates are read back from storage twice, and both reads give the saved label and
        // data.
        Dependencies.saveSignupTemplates(new ArrayList<>(Collections.singletonList(item)), context);
        assertEquals("Account_id", Dependencies.getSignupTemplate(context).get(0).getLabel());
        assertEquals("7001", Dependencies.getSignupTemplate(context).get(0).getData());

        MapConfig mapConfig = new MapConfig();
        mapConfig.setGoogleMap(new MapConfig.GoogleMap());
        mapConfig.getGoogleMap().setApiKey("map-key");
        Dependencies.saveMapConfig(context, mapConfig);
        assertEquals("map-key", Dependencies.getMapConfig(context).getGoogleMap().getApiKey());
    }

    @Test
    public void randomIdEndsWithTheDeviceSuffix() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A 16-character ANDROID_ID gives 13 digits followed by its last five characters.
        assertTrue(Dependencies.getRandomId(context).matches("\\d{13}bcdef"));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        // A 6-character ANDROID_ID is appended whole, so the suffix length depends on the id's
        // length.
        assertTrue(Dependencies.getRandomId(context).matches("\\d{13}abc123"));
    }
}
