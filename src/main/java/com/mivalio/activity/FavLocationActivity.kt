/*
 * Fetches the user's saved locations once, in onCreate, and shows their addresses in a plain list.
 * select turns the tapped entry into the result intent and closes the screen. A tap's index maps
 * straight into the parsed array, since the adapter's rows are built from that same array in the
 * same order.
 */
package com.mivalio.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.mivalio.R
import com.mivalio.appdata.Dependencies
import com.mivalio.models.BaseModel
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.retrofit2.RestClient
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.Transition

/**
 * Saved-location picker, opened for request 513 (task address) and 547 (table location cell):
 * lists the user's saved addresses (get_fav_location); a tap returns RESULT_OK with
 * selected_address, selected_latlng and the "position" extra it was given (0 when none).
 */
class FavLocationActivity : BaseActivity() {

    class FavLocation(val address: String?, val latitude: Double, val longitude: Double)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav_location)
        mActivity = this
        findViewById<TextView>(R.id.tvHeading).setText(R.string.title_fav_location)
        findViewById<View>(R.id.ibBack).setOnClickListener { onBackPressed() }
        val list = findViewById<ListView>(R.id.lvFavLocations)
        val params = CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).build()
        RestClient.getApiInterface(this).getFavLocations(params.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(model: BaseModel) {
                val locations = model.toResponseModel(Array<FavLocation>::class.java)
                // The empty view is attached only on success; after a failure, which does nothing,
                // the no-location text keeps whatever visibility the layout gives it.
                list.emptyView = findViewById(R.id.tvNoFavLocations)
                list.adapter = ArrayAdapter(mActivity, android.R.layout.simple_list_item_1, locations.map { it.address })
                list.setOnItemClickListener { _, _, index, _ -> select(locations[index]) }
            }

            // The list gets no adapter here, and no result is set, so leaving by Back returns
            // RESULT_CANCELED.
            override fun failure(error: APIError) {}
        })
    }

    private fun select(location: FavLocation) {
        setResult(RESULT_OK, Intent().putExtra("selected_address", location.address)
            .putExtra("selected_latlng", LatLng(location.latitude, location.longitude))
            .putExtra("position", intent.getIntExtra("position", 0)))
        Transition.exit(this)
    }
}
