/*
 * Opens task details the way the app does: it stores a token, starts LauncherActivity with a job
 * id, flag and status, and takes the next started activity as TaskDetailsActivity. The tests wait
 * either for the loaded pickup task or for an AlertDialog. A known job shows its header and custom
 * fields. An unknown job shows its error, and OK closes the screen. A successful reply with an
 * empty task array shows the app's task_not_found text. openTask and latestMessage are
 * package-visible so that other tests can use them.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.stubserver.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Task details, opened as the app opens it: a deep link into LauncherActivity with a stored token.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsActivityTest {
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
     * The task details screen the deep link for the job opens.
     */
    static TaskDetailsActivity openTask(AppDriver driver, String jobId) throws Exception {
        Dependencies.saveAccessToken(driver.app, "token-user-5001");
        Intent link = new Intent(driver.app, LauncherActivity.class)
                .putExtra("job_id", jobId).putExtra("flag", 6).putExtra("jobStatus", 2);
        driver.start(LauncherActivity.class, link);
        return (TaskDetailsActivity) driver.open(driver.nextStarted());
    }

    /**
     * The message of the dialog shown last.
     */
    static String latestMessage() {
        // An AlertDialog's message sits in the platform TextView android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void existingJobShowsItsHeaderFieldsAndCustomFields() throws Exception {
        TaskDetailsActivity details = openTask(driver, "3001");
        // The pickup task is set once the details have loaded. Reading texts before that would
        // find an unfilled screen.
        assertTrue(driver.waitFor(() -> details.getPickupTask() != null));
        List<String> texts = AppDriver.visibleTexts(details);
        // Checks positions 1 to 3 of the visible texts in order; the first text is not checked.
        assertEquals(List.of("Task #3001", "Status: 2", "12 Harbour Street"), texts.subList(1, 4));
        // The full list is the failure message, so a miss shows every visible text.
        assertTrue(texts.toString(), texts.containsAll(List.of("Driver: sam lee", "Notes: Leave at the door")));
    }

    @Test
    public void unknownJobShowsTheErrorAndOkClosesTheScreen() throws Exception {
        TaskDetailsActivity details = openTask(driver, "3999");
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // For an unknown job the dialog shows the text "No task 3999", unlike the empty-list case,
        // which uses the app's own string.
        assertEquals("No task 3999", latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.waitFor(details::isFinishing));
    }

    @Test
    public void anEmptyTaskListIsShownAsATaskNotFound() throws Exception {
        // Replaces the get_order_history handler with a success reply whose task array is empty,
        // so the screen must treat an empty list as a missing task.
        driver.server.handle("get_order_history", request -> Reply.ok("Task details", new JsonArray()));
        TaskDetailsActivity details = openTask(driver, "3001");
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals(details.getString(R.string.task_not_found), latestMessage());
    }
}
