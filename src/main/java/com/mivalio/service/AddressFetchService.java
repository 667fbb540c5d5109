package com.mivalio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;

import java.util.HashMap;

/**
 * Looks up the address of the last saved location through the maps reverse-geocode call
 * (query lat and lng; the answer's data holds "address"), stores it as the filter address, then
 * stops. With no saved location (0,0) there is nothing to look up and it stops at once.
 */
public class AddressFetchService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        LatLng latLng = LocationUtils.getLastLocation(this);
        if (latLng.latitude == 0 && latLng.longitude == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        HashMap<String, Object> query = new HashMap<>();
        query.put("lat", latLng.latitude);
        query.put("lng", latLng.longitude);
        RestClient.getApiInterface(this).getAddressFromLatLng(query)
                .enqueue(new ResponseResolver<BaseModel>(null, false, false) {
                    @Override
                    protected void success(BaseModel baseModel) {
                        JsonObject data = baseModel.toResponseModel(JsonObject.class);
                        LocationUtils.setFilterAddress(AddressFetchService.this, data.get("address").getAsString());
                        stopSelf(startId);
                    }

                    @Override
                    protected void failure(APIError error) {
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
