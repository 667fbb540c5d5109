/*
 * Tests RateCommentActivity, started with the UserData and the pickup task of a
 * TaskDetailsActivity opened through TaskDetailsActivityTest.openTask, the way its caller would
 * start it. tips() turns the four tip chips into one line, with '*' after the chip whose text is
 * white. The tests cover picking one tip at a time, entering a manual tip, percent tips from the
 * super category, the order of checks on submit and the answers stored afterwards, and leaving
 * through skip or back.
 */
package com.mivalio.activity;

import static com.mivalio.AppDriver.tap;
import static com.mivalio.activity.TaskDetailsActivityTest.latestMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.Request;
import com.mivalio.structure.MyApplication;
import com.mivalio.utility.CommonAPIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Rating a task: RateCommentActivity started with the UserData and the task the task details
 * screen fetched, as its caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class RateCommentActivityTest {
    private AppDriver driver;
    private TaskDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // The super-categories data is static, so it is cleared here to stop the percent-tip test
        // from affecting later tests.
        MyApplication.setSuperCategoriesData(null);
        driver.stop();
    }

    private void details(String jobId) throws Exception {
        details = TaskDetailsActivityTest.openTask(driver, jobId);
        // The task is fetched asynchronously, and rate() needs it before it can start the rating
        // screen.
        assertTrue(driver.waitFor(() -> details.getPickupTask() != null));
    }

    private RateCommentActivity rate() {
        // Copies the UserData extra from the details intent and passes the fetched pickup task as
        // "task_details".
        return driver.start(RateCommentActivity.class, new Intent(driver.app, RateCommentActivity.class)
                .putExtra(UserData.class.getName(), details.getIntent().getSerializableExtra(UserData.class.getName()))
                .putExtra("task_details", details.getPickupTask()));
    }

    private static void type(Activity rate, int id, String text) {
        ((EditText) rate.findViewById(id)).setText(text);
    }

    private static String tips(Activity rate) {
        StringBuilder tips = new StringBuilder();
        for (int id : new int[]{R.id.tvTip1, R.id.tvTip2, R.id.tvTip3, R.id.tvTipOther}) {
            TextView chip = rate.findViewById(id);
            // White text marks the selected chip. For example, with only tvTip3 selected the
            // result is "$5.0 $10.0 $15.0* $20.0", and trim drops the trailing space.
            tips.append(chip.getText()).append(chip.getCurrentTextColor() == Color.WHITE ? "* " : " ");
        }
        return tips.toString().trim();
    }

    @Test
    public void configTipChipsSelectOneAtATimeAndTheManualTipTakesTheOtherChip() throws Exception {
        details("3001");
        RateCommentActivity rate = rate();
        // At the start no chip is selected, and the amounts come from the config.
        assertEquals("$5.0 $10.0 $15.0 $20.0", tips(rate));
        tap(rate.findViewById(R.id.tvTip2));
        tap(rate.findViewById(R.id.tvTip3));
        // Tapping tvTip3 after tvTip2 clears tvTip2, so only one chip is selected at a time.
        assertEquals("$5.0 $10.0 $15.0* $20.0", tips(rate));
        tap(rate.findViewById(R.id.tvTip3));
        // Tapping the selected chip again clears it.
        assertEquals("$5.0 $10.0 $15.0 $20.0", tips(rate));

        tap(rate.findViewById(R.id.tvAddTip));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("7.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The manual amount replaces the text of the fourth chip and selects that chip. The update
        // arrives asynchronously, so the test waits for it.
        assertTrue(driver.waitFor(() -> tips(rate).equals("$5.0 $10.0 $15.0 $7.5*")));

        TextView clarity = rate.findViewById(R.id.tvClarity);
        tap(clarity);
        assertEquals(Color.WHITE, clarity.getCurrentTextColor());
        tap(clarity);
        // Tapping the clarity chip switches its text between white and colorAccent.
        assertEquals(rate.getColor(R.color.colorAccent), clarity.getCurrentTextColor());
    }

    @Test
    public void theSuperCategoryOfTheTaskFormGivesPercentTips() throws Exception {
        details("3002");
        // Loads the super categories for this task's user into MyApplication. Task 3002 belongs to
        // a category that gives percent tips.
        CommonAPIUtils.getSuperCategories((UserData) details.getIntent().getSerializableExtra(UserData.class.getName()), details, false, false);
        assertTrue(driver.waitFor(() -> MyApplication.getSuperCategoriesData() != null));
        RateCommentActivity rate = rate();
        tap(rate.findViewById(R.id.tvTipOther));
        // The chips now show percentages, and the fourth chip is selected after the tap.
        assertEquals("2.0% 4.0% 6.0% 8.0%*", tips(rate));
    }

    @Test
    public void submitChecksTheRatingThenTheAnswersInOrderThenStoresTheAnswers() throws Exception {
        details("3001");
        RateCommentActivity rate = rate();
        tap(rate.findViewById(R.id.btnSubmit));
        assertEquals("Please rate your driver first", latestMessage());
        ((ViewGroup) rate.findViewById(R.id.rbRate2)).getChildAt(3).performClick();
        type(rate, R.id.etFeedback0, "11");
        tap(rate.findViewById(R.id.btnSubmit));
        // etFeedback is still empty, so the check for empty fields fails before the 1 to 10 range
        // check sees the "11".
        assertEquals("All fields are required", latestMessage());
        type(rate, R.id.etFeedback, "Quick");
        tap(rate.findViewById(R.id.btnSubmit));
        // Once every earlier field is filled, the range check rejects 11.
        assertEquals("Value should be from 1 to 10", latestMessage());
        type(rate, R.id.etFeedback0, "9");
        tap(rate.findViewById(R.id.btnSubmit));
        // After the 9 is accepted, the empty fields further down fail the check again.
        assertEquals("All fields are required", latestMessage());

        type(rate, R.id.etFeedback2, "Nothing");
        type(rate, R.id.etFeedback3, "Thanks");
        // The second chip is $10.0, so the request carries tip_amount "10.0" with tip_type "0".
        tap(rate.findViewById(R.id.tvTip2));
        tap(rate.findViewById(R.id.btnSubmit));
        assertTrue(driver.waitFor(rate::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        assertEquals("Thank you for rating", shadowOf(rate).getResultIntent().getStringExtra("success_message"));
        Request rating = driver.server.lastRequest("rate_task");
        // Comparing maps reports every field that differs in a single failure.
        assertEquals(Map.of("rating", "4.0", "customer_comment", "Thanks", "tip_amount", "10.0", "tip_type", "0"),
                Map.of("rating", rating.field("rating"), "customer_comment", rating.field("customer_comment"),
                        "tip_amount", rating.field("tip_amount"), "tip_type", rating.field("tip_type")));

        // The details are opened again to read the answers the server stored. ANSWER1 to ANSWER4
        // come from etFeedback0, etFeedback, etFeedback2 and etFeedback3, and ANSWER5 is the
        // rating.
        TaskDetailsActivity again = driver.start(TaskDetailsActivity.class, details.getIntent());
        assertTrue(driver.waitFor(() -> again.getPickupTask() != null));
        Map<String, String> fields = again.getPickupTask().getFields().getCustomField().stream()
                .collect(Collectors.toMap(Item::getLabel, Item::getDataString));
        assertEquals(Map.of("Notes", "Leave at the door", "ANSWER1", "9", "ANSWER2", "Quick",
                "ANSWER3", "Nothing", "ANSWER4", "Thanks", "ANSWER5", "4"), fields);
    }

    @Test
    public void skipAndBackLeaveWithoutAResult() throws Exception {
        details("3001");
        // Skip (rlHeaderTextOption) and back (ivBack) are each tried on a new activity, and both
        // must finish with RESULT_CANCELED.
        for (int id : new int[]{R.id.rlHeaderTextOption, R.id.ivBack}) {
            RateCommentActivity rate = rate();
            tap(rate.findViewById(id));
            assertTrue(rate.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(rate).getResultCode());
        }
    }
}
