package com.mivalio.adapter

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivalio.R
import com.mivalio.activity.FavLocationActivity
import com.mivalio.activity.SubTaskActivity
import com.mivalio.models.subtask.Body
import com.mivalio.models.subtask.BodyList
import com.mivalio.models.subtask.Head
import com.mivalio.utility.Utils

/**
 * Rows of a table field: each row lists its cells under their column labels. Edits stay in the
 * cell's updatedValue until SubTaskActivity saves. A location cell opens the saved-location picker
 * (request 547) with the row position; in edit mode each row has a remove button.
 */
class SubTaskAdapter(
    private val activity: Activity,
    private var rows: MutableList<BodyList>,
    private val heads: List<Head>,
    private val isEditable: Boolean
) : RecyclerView.Adapter<SubTaskAdapter.RowHolder>() {

    class RowHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    fun notifyAdapter(rows: MutableList<BodyList>) {
        this.rows = rows
        notifyDataSetChanged()
    }

    fun updateAdapterItem(rows: MutableList<BodyList>, position: Int) {
        this.rows = rows
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = Math.round(8 * parent.resources.displayMetrics.density)
        row.setPadding(padding, padding, padding, padding)
        return RowHolder(row)
    }

    /**
     * The row's views are rebuilt on every bind, so no watcher outlives the cell it was made for.
     */
    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.row.removeAllViews()
        val cells = rows[position]
        for (i in 0 until minOf(cells.size, heads.size)) {
            val head = heads[i]
            val cell = cells[i]
            val label = TextView(activity)
            label.text = head.label
            holder.row.addView(label)
            // A new row is editable in every column, a saved one only in the editable columns.
            val editable = isEditable && (cell.isEditable || head.isEditable)
            holder.row.addView(
                if ("location".equals(head.type, ignoreCase = true)) locationCell(holder, cell, head, editable)
                else textCell(cell, head, editable)
            )
        }
        if (isEditable) {
            val remove = Button(activity)
            remove.setText(R.string.remove)
            remove.setOnClickListener {
                val row = holder.adapterPosition
                if (row != RecyclerView.NO_POSITION) {
                    (activity as SubTaskActivity).deleteTableItem(row)
                    notifyItemRemoved(row)
                }
            }
            holder.row.addView(remove)
        }
    }

    private fun textCell(cell: Body, head: Head, editable: Boolean): EditText {
        val editText = EditText(activity)
        editText.setText(cell.updatedValue ?: cell.getVal(head.type))
        editText.isEnabled = editable
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                cell.updatedValue = s.toString()
            }
        })
        return editText
    }

    /**
     * The picker returns the address, its LatLng and this position to SubTaskActivity.
     */
    private fun locationCell(holder: RowHolder, cell: Body, head: Head, editable: Boolean): TextView {
        val textView = TextView(activity)
        textView.text = if (Utils.hasData(cell.loc)) cell.loc else cell.getVal(head.type)
        if (editable) {
            textView.setOnClickListener {
                val intent = Intent(activity, FavLocationActivity::class.java)
                intent.putExtra("position", holder.adapterPosition)
                activity.startActivityForResult(intent, 547)
            }
        }
        return textView
    }
}
