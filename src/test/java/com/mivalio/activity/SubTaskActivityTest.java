/*
 * Opens SubTaskActivity in edit mode on an Item whose data is a two-column table with no rows,
 * then works the table's RecyclerView cells directly. Saving is refused with a message while the
 * mandatory cell is empty; once it is filled, the item comes back with the value. Recreating the
 * screen keeps edit mode and the text typed so far. A location cell opens the favourites screen
 * for its row and takes the picked address. Removing the first row moves the next one up with its
 * address. In each row, child 1 is the Item column's EditText, child 3 the Drop point cell and
 * child 4 removes the row.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.userdata.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Table field editing: the rules SubTaskActivity and SubTaskAdapter keep.
 */
@RunWith(RobolectricTestRunner.class)
public class SubTaskActivityTest {
    /**
     * Only the Item column is mandatory. The body is empty, yet the tests find a row 0, so the
     * screen shows one blank row for an empty body.
     */
    private static final String TABLE = "{\"head\":[{\"id\":0,\"label\":\"Item\",\"type\":\"text\",\"isMandatory\":true,"
            + "\"isEditable\":true},{\"id\":1,\"label\":\"Drop point\",\"type\":\"location\",\"isEditable\":true}],\"body\":[]}";
    private AppDriver driver;
    private ActivityController<SubTaskActivity> screen;
    private Activity table;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        Item item = new Item();
        item.setDisplayName("Stops");
        // Gson parses into its own map and list tree, with numbers as doubles, so the Item holds
        // parsed data rather than a JSON string.
        item.setData(new Gson().fromJson(TABLE, Object.class));
        // The controller is kept so that the recreate test can push the screen through a save and
        // restore of its state.
        screen = Robolectric.buildActivity(SubTaskActivity.class, new Intent(driver.app, SubTaskActivity.class)
                .putExtra(Item.class.getName(), item).putExtra("is_edit_task", true)).setup();
        table = screen.get();
        rows = table.findViewById(R.id.rvCheckList);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private View cell(int row, int index) {
        // Rows are attached by the RecyclerView's layout pass, so this waits until the row exists.
        // With this few rows, child order matches adapter position.
        driver.waitFor(() -> rows.getChildCount() > row);
        return ((ViewGroup) rows.getChildAt(row)).getChildAt(index);
    }

    @Test
    public void anEmptyMandatoryCellBlocksSaving() {
        // header_option is the save action. The first click comes while the mandatory Item cell is
        // still empty.
        table.findViewById(R.id.header_option).performClick();
        // Runs pending main-thread work so that the warning is on screen before visibleTexts reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.visibleTexts(table).contains("Please fill in all required fields"));
        assertFalse(table.isFinishing());
        ((EditText) cell(0, 1)).setText("Chairs");
        table.findViewById(R.id.header_option).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(table).getResultCode());
        Item saved = (Item) shadowOf(table).getResultIntent().getSerializableExtra(Item.class.getName());
        // The saved item's data is serialised as JSON, with each cell value under "val".
        assertTrue(saved.getFleetDataString().contains("\"val\":\"Chairs\""));
    }

    @Test
    public void aRecreatedScreenKeepsEditModeAndTheUnsavedEdits() {
        ((EditText) cell(0, 1)).setText("Chairs");
        // recreate() destroys the old activity, so the table and its RecyclerView must be looked
        // up again on the new one.
        table = screen.recreate().get();
        rows = table.findViewById(R.id.rvCheckList);
        assertEquals(View.VISIBLE, table.findViewById(R.id.header_option).getVisibility());
        assertEquals("Chairs", ((EditText) cell(0, 1)).getText().toString());
    }

    @Test
    public void aLocationCellTakesThePickedAddressAndRowsAddAndGo() throws Exception {
        // A stored access token is in place before the favourites screen opens and loads the list
        // the test picks from.
        Dependencies.saveAccessToken(driver.app, "token-user-5001");
        table.findViewById(R.id.btnAddItem).performClick();
        cell(1, 3).performClick();
        Intent request = driver.nextStarted();
        // The request carries the row that was tapped, here the new second row, so the address can
        // go back to that row.
        assertEquals(1, request.getIntExtra("position", -1));
        Activity favourites = driver.open(request);
        ListView list = favourites.findViewById(R.id.lvFavLocations);
        assertTrue(driver.waitFor(() -> list.getAdapter() != null));
        list.performItemClick(null, 0, 0);
        // Robolectric does not route the result back by itself, so the favourites screen's result
        // is handed to the table by hand.
        shadowOf(table).receiveResult(request, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        assertTrue(driver.waitFor(() -> "12 Harbour Street, Kochi".equals(((TextView) cell(1, 3)).getText().toString())));
        // Removing row 0 leaves one row. Row 0 now shows the address that was set on row 1, so the
        // removal drops the row at that position and keeps the later row's data.
        cell(0, 4).performClick();
        assertTrue(driver.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("12 Harbour Street, Kochi", ((TextView) cell(0, 3)).getText().toString());
    }
}
