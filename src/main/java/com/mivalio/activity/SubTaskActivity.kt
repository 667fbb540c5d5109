/*
 * Shows and edits a table of sub-task rows kept inside an Item, and hands the edited Item back to
 * the screen that opened it. init loads the table from a restored bundle or from the Item's JSON,
 * and setAdapter binds its rows to a RecyclerView through one SubTaskAdapter that later calls
 * refresh in place. In edit mode rows can be added or removed by position, and a location picked
 * on another screen is written into a row by onActivityResult. sendData checks mandatory columns,
 * commits each cell's pending value and stores the table in the Item as JSON; in edit mode it
 * returns the Item with RESULT_OK, while back returns RESULT_CANCELED. subTasks is the shared
 * state every step reads and changes, and head entry i describes cell i of each row.
 */
package com.mivalio.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.optiserve.customer.R
import com.mivalio.adapter.SubTaskAdapter
import com.mivalio.models.subtask.Body
import com.mivalio.models.subtask.BodyList
import com.mivalio.models.subtask.Head
import com.mivalio.models.subtask.Location
import com.mivalio.models.subtask.SubHead
import com.mivalio.models.subtask.TableData
import com.mivalio.models.userdata.Item
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.Transition
import com.mivalio.utility.Utils

import java.util.Locale

class SubTaskActivity : BaseActivity(), View.OnClickListener {
    /**
     * The back button id comes from the com.optiserve.customer R class, while every other view id
     * here comes from com.mivalio.R.
     */
    private val iBack = R.id.ibBack
    /**
     * The Item being edited: its fleetDataString or dataString seeds the table, and sendData
     * writes the saved table back into it as fleet data.
     */
    private var currentTaskCustomField: Item? = null
    /**
     * The table model: head holds the column definitions, body holds the rows of cells, and
     * subHead is rebuilt from head on each setAdapter call.
     */
    private var subTasks: TableData? =
        null
    private var btnSave: AppCompatImageButton? = null
    /**
     * Read once in init and fixed for the screen's life; it decides whether the edit controls show
     * and whether saving closes the screen.
     */
    private var isEditTask = false
    /**
     * Created on the first setAdapter call that has rows; later calls reuse it and only pass it
     * the new row list.
     */
    private var subTaskAdapter:
            SubTaskAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.mivalio.R.layout.activity_check_list)
        // init looks views up by id, so it has to run after setContentView.
        init(savedInstanceState)
    }


    override fun onClick(view: View) {
        when (view.id) {
            iBack -> performBackAction()
            com.mivalio.R.id.header_option -> sendData()
            R.id.btnAddItem -> addMoreItem()
        }
    }


    /**
     * Appends one blank row with an editable cell per column; head must be set, or the !! throws.
     * With three columns the new row holds cells with ids 0, 1 and 2, each labelled with its
     * column's label.
     */
    private fun addMoreItem() {
        // When the table has no rows yet, a new list is made here and assigned back to subTasks
        // below so later reads find it.
        val body: MutableList<BodyList> =
            subTasks?.body ?: ArrayList()
        val head: List<Head> =
            subTasks?.head!!

        val row: BodyList =
            BodyList()

        for (i in 0 until head.size) {
            val cell = Body()
            cell.id = i
            cell.head = head[i].label
            cell.isEditable = true
            row.add(cell)
        }

        body.add(row)
        subTasks!!.body = body
        // Rebinds the list, creating the adapter if the table had no rows before this one.
        setAdapter(subTasks)
    }

    /**
     * Removes the row at position, which must be within the body, and switches to the no-data
     * image once the last row is gone.
     */
    fun deleteTableItem(position: Int) {
        val rows: MutableList<BodyList> =
            subTasks!!.body!!
        rows.removeAt(position)

        if (Utils.isEmpty(subTasks!!.body)) {
            findViewById<RecyclerView>(com.mivalio.R.id.rvCheckList).visibility = View.GONE
            findViewById<AppCompatImageView>(com.mivalio.R.id.imgNoData).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(com.mivalio.R.id.rvCheckList).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(com.mivalio.R.id.imgNoData).visibility = View.GONE
        }
    }

    //==========================================================================
    //                      Activity Initialisation
    //==========================================================================
    private fun init(savedInstanceState: Bundle?) {
        Log.e(SubTaskActivity::class.java.name, "init")

        // A restored state bundle wins over the launch extras. onSaveInstanceState stores the
        // Item, the edit mode and the table with its unsaved edits, so a recreated screen goes on
        // where it was.
        val extras = savedInstanceState ?: intent.extras ?: throw NullPointerException()

        // Assigned before subTasks is read because getSubTasks reads this Item when no saved table
        // is present.
        currentTaskCustomField =
            extras.getSerializable(Item::class.java.name) as Item?
        subTasks = extras.getString(TableData::class.java.name)?.let { Gson().fromJson(it, TableData::class.java) } ?: getSubTasks()
        // Bundle.getBoolean gives false when the key is missing, so the screen opens read-only by
        // default.
        isEditTask = extras.getBoolean("is_edit_task")

        // Found before toggleEditMode, which uses btnSave with !!.
        btnSave = findViewById(com.mivalio.R.id.header_option)
        btnSave!!.setImageResource(com.mivalio.R.drawable.ic_correct)

        val rvCheckList = findViewById<RecyclerView>(com.mivalio.R.id.rvCheckList)
        rvCheckList.layoutManager = LinearLayoutManager(this)
        toggleEditMode(isEditTask)
        // A fresh edit of an empty table starts with one blank row instead of the no-data image.
        if (isEditTask) {
            if (Utils.isEmpty(subTasks!!.body)) {
                addMoreItem()
            } else {
                setAdapter(subTasks)
            }
        } else {
            setAdapter(subTasks)
        }

        findViewById<TextView>(com.mivalio.R.id.tvHeading).text = currentTaskCustomField!!.displayName
        Utils.setOnClickListener(
            this,
            findViewById<AppCompatImageButton>(com.mivalio.R.id.ibBack),
            btnSave,
            findViewById<Button>(com.mivalio.R.id.btnAddItem)
        )
    }


    /**
     * RESULT_CANCELED carries no Item, so edits not yet saved by sendData do not reach the caller.
     */
    fun performBackAction() {
        setResult(RESULT_CANCELED)
        Transition.exit(this@SubTaskActivity)
    }

    override fun onBackPressed() {
        performBackAction()
    }


    //======================================================
    //                  To set adapter
    //======================================================
    private fun setAdapter(subTasks: TableData?) {
        try {
            val heads = subTasks?.head
            // One SubHead is built per column in head order, with an empty value, replacing any
            // subHead list left from an earlier call.
            if (subTasks != null && heads != null && heads.size > 0) {
                val subHeads =
                    ArrayList<SubHead>()

                for (i in heads.indices) {
                    val subHead =
                        SubHead()
                    subHead.head = heads[i].label
                    subHead.id = heads[i].id
                    subHead.`val` =
                        ""
                    subHeads.add(i, subHead)
                }
                subTasks.subHead = subHeads
            }

            val bodies = subTasks?.body
            if (subTasks != null && bodies != null && bodies.size > 0) {
                // The edit flag and the column list are handed to the adapter only at creation;
                // later refreshes pass just the rows.
                if (subTaskAdapter == null) {
                    subTaskAdapter =
                        SubTaskAdapter(
                            this,
                            bodies,
                            subTasks.head!!,
                            isEditTask
                        )
                    findViewById<RecyclerView>(com.mivalio.R.id.rvCheckList).adapter =
                        subTaskAdapter
                } else {
                    subTaskAdapter!!.notifyAdapter(bodies)
                }

                findViewById<RecyclerView>(com.mivalio.R.id.rvCheckList).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(com.mivalio.R.id.imgNoData).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(com.mivalio.R.id.rvCheckList).visibility = View.GONE
                findViewById<AppCompatImageView>(com.mivalio.R.id.imgNoData).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.snackBar(
                this,
                getString(com.mivalio.R.string.parse_problem),
                findViewById<RelativeLayout>(com.mivalio.R.id.rlParent),
                Snackbar.LENGTH_LONG
            )
        }
    }


    //======================================================
    //            To get Sub Tasks
    //======================================================
    fun getSubTasks(): TableData {
        var tableData: TableData = TableData()
        if (Utils.hasData(currentTaskCustomField!!.fleetDataString)) {
            Log.e(
                SubTaskActivity::class.java.name,
                "CustomField getFleetDataString: " + currentTaskCustomField!!.fleetDataString
            )
            val gson = Gson()
            tableData =
                gson.fromJson(currentTaskCustomField!!.fleetDataString, TableData::class.java)

        } else if (Utils.hasData(currentTaskCustomField!!.dataString)) {
            Log.e(
                SubTaskActivity::class.java.name,
                "CustomField getDataString: " + currentTaskCustomField!!.dataString
            )
            val gson = Gson()
            tableData =
                gson.fromJson(currentTaskCustomField!!.dataString, TableData::class.java)
        }
        return tableData
    }

    /**
     * The Item is kept, with whatever fleet data the last save wrote into it, and beside it the
     * edit mode and the table as shown.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(
            Item::class.java.name,
            currentTaskCustomField
        )
        // These keys must match the ones init reads back: the class names of Item and TableData,
        // and "is_edit_task".
        outState.putBoolean("is_edit_task", isEditTask)
        outState.putString(TableData::class.java.name, Gson().toJson(subTasks))
        super.onSaveInstanceState(outState)
    }


    //======================================================
    //                      To toggle edit mode
    //======================================================
    private fun toggleEditMode(toEdit: Boolean) {
        Utils.hideSoftKeyboard(this)
        btnSave!!.visibility = if (toEdit) View.VISIBLE else View.GONE
        findViewById<Button>(com.mivalio.R.id.btnAddItem).visibility = if (toEdit) View.VISIBLE else View.GONE
    }


    //==========================================================================
    //                      To send data to previous screen
    //==========================================================================
    private fun sendData() {
        Utils.hideSoftKeyboard(this@SubTaskActivity)
        // The bare return below leaves sendData itself, not just the lambda, so one empty
        // mandatory field stops the whole save.
        run {
            subTasks!!.body!!.forEach { row ->
                var column = 0
                row.forEach { cell ->
                    val value = Utils.assign(cell.updatedValue)
                    var isTextEntered = true
                    // For a mandatory editable column the pending updatedValue is checked first,
                    // and the stored value only when nothing is pending.
                    if (subTasks!!.head!![column].isMandatory && subTasks!!.head!![column].isEditable) {
                        isTextEntered =
                            (if (cell.updatedValue != null) cell.updatedValue else cell.getVal("")).isNotEmpty()
                    }
                    // Cells visited before the failing one have already been committed and locked
                    // below, and stay that way after this return.
                    if (!isTextEntered) {
                        Utils.snackBar(
                            this@SubTaskActivity,
                            getString(com.mivalio.R.string.please_fill_all_mandatory_fields),
                            findViewById<RelativeLayout>(com.mivalio.R.id.rlParent),
                            Snackbar.LENGTH_LONG
                        )
                        return
                    }
                    cell.isEditable = false
                    // A pending edit is copied into the stored value and then cleared, so the next
                    // save sees no pending edit for this cell.
                    if (cell.updatedValue != null) {
                        cell.setVal(value)
                        cell.updatedValue = null
                    }
                    // This second check only shows a message and does not stop the save. A label
                    // "site_ADDRESS" becomes "site ADDRESS", then "S" plus "ite address", giving
                    // "Site address" followed by the is_required text.
                    if (subTasks!!.head!![column].isMandatory) {
                        if (Utils.isEmpty(cell.getVal(subTasks!!.head!![column].type))) {
                            Utils.snackBar(
                                this@SubTaskActivity,
                                subTasks!!.head!![column].label.replace("_", " ")
                                    .substring(0, 1).uppercase(Locale.getDefault()) + subTasks!!.head!![column].label.replace("_", " ").substring(
                                    1
                                ).lowercase(Locale.getDefault()) + resources.getString(com.mivalio.R.string.is_required)
                            )
                        }
                    }
                    column++
                }
            }
        }
        // The whole table, head and rows, is stored as JSON, so a later getSubTasks on this Item
        // reads it back from fleetDataString first.
        currentTaskCustomField!!.setFleetData(Gson().toJson(subTasks))
        Log.i(
            "body", "==" + Gson().toJson(
                subTasks!!.body
            )
        )
        toggleEditMode(false)
        // Edit mode returns the updated Item to the caller and closes; otherwise the screen stays
        // open with its edit controls hidden and the list refreshed.
        if (isEditTask) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(
                Item::class.java.name,
                currentTaskCustomField
            )
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            Transition.exit(this@SubTaskActivity)
        } else {
            if (subTaskAdapter != null) subTaskAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without extras, position stays 0 and the address stays empty. A missing "selected_latlng"
        // throws, because the LatLng is required.
        if (resultCode == RESULT_OK && requestCode == 547) {
            var position = 0
            var address: String? = ""
            var lat = ""
            var lng = ""
            if (data != null && data.extras != null) {
                val bundle = data.extras
                position = bundle!!.getInt("position")
                address = bundle.getString("selected_address")
                val location: LatLng =
                    bundle.getParcelable("selected_latlng") ?: throw NullPointerException()
                if (location != null) {
                    lat = location.latitude.toString()
                    lng = location.longitude.toString()
                }
                // Store the picked location in the first location column of the row
                run breaking@{
                    // Walks the cells of the chosen row and uses each cell index to look up its
                    // column in head.
                    for (i in subTasks!!.body!![position]!!.indices) {
                        if (subTasks!!.head!![i].type.equals(
                                "location",
                                ignoreCase = true
                            )
                        ) {
                            try {
                                // Address, latitude and longitude are put into a Location and
                                // serialised to JSON as the cell's value, and the address alone
                                // goes into loc.
                                val hashMap = LinkedTreeMap<String, String>()
                                hashMap["add"] =
                                    Utils.assign(address)
                                hashMap["lat"] = lat
                                hashMap["lng"] = lng
                                val locationString = Gson().toJson(
                                    Location(
                                        hashMap["lat"],
                                        hashMap["lng"],
                                        hashMap["add"]
                                    )
                                )
                                subTasks!!.body!![position]!![i].setVal(
                                    locationString
                                )
                                subTasks!!.body!![position]!![i].loc = hashMap["add"]
                                // Leaves the labelled run block, so only the first location column
                                // of the row is written.
                                return@breaking
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // Runs even when no extras came back, refreshing row 0 in that case.
            subTaskAdapter!!.updateAdapterItem(subTasks!!.body!!, position)
        }
    }
}
