package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.superCategories.Datum;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * API calls made from several screens.
 */
public final class CommonAPIUtils {

    private CommonAPIUtils() {
    }

    /**
     * Fetches the super categories with the user's own token (so it works before the session is
     * saved), keeps them in MyApplication and Dependencies, then opens home with the UserData and
     * the template's products and account when Dependencies holds them, as the only screen.
     * showLoader and showError are the ResponseResolver flags: a progress dialog while the call
     * runs, and an error dialog when it fails; after a failure the user stays on the screen.
     */
    public static void getSuperCategories(final UserData userData, final Activity activity, boolean showLoader, boolean showError) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .build();
        RestClient.getApiInterface(activity).getSuperCategories(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, showLoader, showError) {
                    @Override
                    public void success(BaseModel baseModel) {
                        Datum[] superCategories = baseModel.toResponseModel(Datum[].class);
                        SuperCategoriesData superCategoriesData = new SuperCategoriesData();
                        superCategoriesData.setData(new ArrayList<>(Arrays.asList(superCategories)));
                        MyApplication.setSuperCategoriesData(superCategoriesData);
                        Dependencies.setSuperCategoryData(activity, superCategoriesData);
                        openHome(userData, activity);
                    }

                    @Override
                    public void failure(APIError error) {
                        // The resolver shows the error when showError is set; nothing opens.
                    }
                });
    }

    private static void openHome(UserData userData, Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        if (Dependencies.getProductList() != null) {
            bundle.putParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName(), Dependencies.getProductList());
        }
        if (Dependencies.getAccountName() != null) {
            bundle.putParcelable(com.mivalio.models.VendorTemplate.AccountName.Datum.class.getName(), Dependencies.getAccountName());
        }
        // CLEAR_TOP plus finishAffinity leaves home as the only screen.
        Intent intent = new Intent(activity, Transition.launchHomeActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        ActivityCompat.finishAffinity(activity);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
