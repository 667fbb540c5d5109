/*
 * Lets a signed-in vendor pick one account and one or more products, then saves that pair as a
 * template on the server. Tapping the account field opens AccountSearchActivity with request code
 * 458. Tapping the product field opens ProductSearchActivity2 with code 459, and only once an
 * account is chosen. onActivityResult stores each result in accountData or productData and sets
 * the two selection flags, which gate submitting. After a save, fetchVendorTemplate reads the
 * template back and moves on to payment or home. Choosing a new account discards any products
 * already chosen.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.AppConfigurationModel;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SignupTemplateCustomLaunch extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    Button ButtonSubmitDetails;
    RelativeLayout llBack;
    MaterialEditText etAccountName, tvProductName;
    RecyclerView recyclerView;
    Activity mActivity;
    /**
     * Set only from the 458 result; it is read when opening product search and when submitting.
     */
    com.mivalio.models.VendorTemplate.AccountName.Datum accountData;
    /**
     * Products from the latest 459 result; null until the first such result arrives.
     */
    ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productData;
    UserData userData;
    /**
     * Both flags gate submit; isNameSeleted also gates opening product search, since that step
     * reads accountData.
     */
    boolean isProductSelected = false;
    boolean isNameSeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_template_custom);
        etAccountName = findViewById(R.id.etAccountName);
        tvProductName = findViewById(R.id.tvProductName);
        // The product field and the list start hidden (GONE).
        tvProductName.setVisibility(View.GONE);
        ButtonSubmitDetails = findViewById(R.id.ButtonSubmitDetails);
        recyclerView = findViewById(R.id.rvProductList);
        recyclerView.setVisibility(View.GONE);
        llBack = findViewById(R.id.llBack);
        etAccountName = findViewById(R.id.etAccountName);

        // userData comes from the launching intent as a Serializable extra and is forwarded to
        // every screen opened from here.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // Registers this activity as click listener for the back control, both fields and the
        // submit button.
        Utils.setOnClickListener(this, llBack, etAccountName, tvProductName, ButtonSubmitDetails);
        // mActivity is this same activity; the later callbacks use it as their context.
        mActivity = this;

    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // The check runs before the switch, so any tap it rejects is dropped for every control.
        if (!Utils.preventMultipleClicks()) {
            return;
        }

        switch (v.getId()) {
            case R.id.llBack:
                // Back does not close the screen; it asks the user to confirm a logout.
                logout();
                break;

            case R.id.ButtonSubmitDetails:
                // Submit needs a chosen account and a product result holding at least one item;
                // otherwise a message is shown and nothing is sent.
                if(isProductSelected && isNameSeleted) {
                    submitDetails();
                }
                else{
                    Utils.snackBar(this, getString(R.string.name_product_message));
                }
                break;

            case R.id.etAccountName:
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable(UserData.class.getName(), userData);
                intent = new Intent(mActivity, AccountSearchActivity.class);
                intent.putExtras(bundle1);
                // Code 458 is matched in onActivityResult, which reads the chosen account from the
                // reply.
                mActivity.startActivityForResult(intent, 458);
                break;

            case R.id.tvProductName:
                // Blocks product search until an account is chosen, because accountData is
                // dereferenced just below.
                if (etAccountName.getText().toString().matches("") || !isNameSeleted){
                    Utils.snackBar(this, getString(R.string.account_name_message));
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("accountId",accountData.getAccountId());
                // Passes the current product picks (null before any result) along with the account
                // id and user data.
                bundle.putParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName(),productData);
                bundle.putSerializable(UserData.class.getName(), userData);
                intent = new Intent(mActivity, ProductSearchActivity2.class);
                intent.putExtras(bundle);
                // Code 459 is matched in onActivityResult, which reads the returned product list.
                mActivity.startActivityForResult(intent, 459);


        }
    }

    /**
     * Builds selected_account as one JSON object and selected_product as a JSON array with one
     * object per entry in productData, then adds the vendor's user and vendor ids and posts them
     * with saveVendorTemplate. Example: two picked products give an array of two objects, each
     * with Product_id, Product_Name and Article_Description.
     */
    private void submitDetails() {

        CommonParams.Builder builder = new CommonParams.Builder();
        JSONObject selectedAccountId = new JSONObject();
        JSONArray selectedProductId = new JSONArray();
        try{
            selectedAccountId.put("Account_id",accountData.getAccountId());
            selectedAccountId.put("Account_name",accountData.getAccountName());
        }
        catch (JSONException e){
            // A failed put is only logged, so the request still goes out with whatever fields were
            // added.
            e.printStackTrace();
        }
        for(int i=0;i<productData.size();i++){
            JSONObject data = new JSONObject();
            try {
                data.put("Product_id", productData.get(i).getProductId());
                data.put("Product_Name",productData.get(i).getProductName());
                data.put("Article_Description",productData.get(i).getArticleDescription());
                selectedProductId.put(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.add("selected_account", selectedAccountId);
        builder.add("selected_product", selectedProductId);
        builder.add("user_id", userData.getData().getVendorDetails().getUserId());
        builder.add("vendor_id", userData.getData().getVendorDetails().getVendorId());
        CommonParams commonParams = builder.build();
        // Only success is handled; failure has an empty body here.
        RestClient.getApiInterfaceNgrok().saveVendorTemplate(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                try {
                    Bundle bundle = new Bundle();
                    // The empty bundle is filled by fetchVendorTemplate before it navigates.
                    fetchVendorTemplate(userData,bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(APIError error) {
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        switch (requestCode) {
            case 459:
                if (data != null && (resultCode == RESULT_OK)) {
                    bundle = data.getExtras();
                    if (bundle != null) {
                        // This empties the previous list object before the field is pointed at the
                        // new one.
                        if (productData != null) {
                            productData.clear();
                        }
                        productData = bundle.getParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName());
                        if (productData != null) {
                            // Joins names with ", ": products A, B and C give "A, B, C"; one
                            // product gives its bare name, none gives "".
                            String name="";
                            for(int i=0;i<productData.size();i++){
                                if(i==0){
                                    name = name + productData.get(i).getProductName();
                                }
                                else{
                                    name = name +", " + productData.get(i).getProductName();
                                }
                            }
                            tvProductName.setText(name);
                            // An empty result resets the flag, which blocks submit again.
                            if(productData.size()>0){
                                isProductSelected = true;
                            }
                            else{
                                isProductSelected = false;
                            }
                        }
                    }
                }
                break;
            case 458:
                if (data != null && (resultCode == RESULT_OK)) {
                    bundle = data.getExtras();
                    // The account is read only when the reply carries the account extra; otherwise
                    // the earlier choice stays.
                    if (data.hasExtra(com.mivalio.models.VendorTemplate.AccountName.Datum.class.getName())) {
                        if (bundle != null) {
                            accountData = (com.mivalio.models.VendorTemplate.AccountName.Datum) bundle.get(com.mivalio.models.VendorTemplate.AccountName.Datum.class.getName());
                            if (accountData != null) {
                                // A new account voids the product picks: the flag is reset, the
                                // text cleared and the list emptied, so products must be picked
                                // again.
                                isProductSelected = false;
                                tvProductName.setText("");
                                if (productData != null) {
                                    productData.clear();
                                }
                                etAccountName.setText(accountData.getAccountName());
                                // The name flag is set only once a non-null account has been
                                // stored.
                                isNameSeleted = true;
                            }
                        }
                    }

                }
                break;
        }
    }

    private void performBackAction() {
        // Leaves through Transition.exit.
        Transition.exit(this);
    }

    /**
     * Asks the server whether a template exists. If it does, the saved account and products are
     * rebuilt into the bundle and the user moves on. If not, this screen is opened again with the
     * given bundle and the user data.
     */
    private void fetchVendorTemplate(UserData data, Bundle bundle){
        CommonParams.Builder builder = new CommonParams.Builder();
        // Only the user and vendor ids are sent; the reply says whether a template is stored.
        builder.add("user_id", data.getData().getVendorDetails().getUserId());
        builder.add("vendor_id", data.getData().getVendorDetails().getVendorId());
        CommonParams commonParams = builder.build();
        Call<BaseModel> fetchVendorTemplate = RestClient.getApiInterfaceNgrok().fetchVendorTemplate(commonParams.getMap());
        fetchVendorTemplate.enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
            @Override
            public void success(final BaseModel response) {
                AppConfigurationModel configurationModel = new AppConfigurationModel();
                try {
                    com.mivalio.models.VendorTemplate.Data template = response.toResponseModel(com.mivalio.models.VendorTemplate.Data.class);
                    // Copies the saved account and each saved product into new model objects, all
                    // products marked unselected, under the same bundle keys this screen uses for
                    // its own picks.
                    if(template.getIsTemplate()){
                        ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productData  = new ArrayList<>();
                        com.mivalio.models.VendorTemplate.AccountName.Datum accountData  = new com.mivalio.models.VendorTemplate.AccountName.Datum();
                        accountData.setAccountId(template.getSelectedAccount().getAccountId());
                        accountData.setAccountName(template.getSelectedAccount().getAccountName());
                        for(int i=0;i<template.getSelectedProduct().size();i++){
                            com.mivalio.models.VendorTemplate.ProductName.Datum product  = new com.mivalio.models.VendorTemplate.ProductName.Datum();
                            product.setIsSelected(false);
                            product.setArticleDescription(template.getSelectedProduct().get(i).getArticleDescription());
                            product.setProductId(template.getSelectedProduct().get(i).getProductId());
                            product.setProductName(template.getSelectedProduct().get(i).getProductName());
                            productData.add(product);
                        }
                        bundle.putParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName(),productData);
                        bundle.putParcelable(com.mivalio.models.VendorTemplate.AccountName.Datum.class.getName(),accountData);
                        // With a stored template the vendor moves on to payment or home.
                        goToPaymentOrHome(data, bundle);
                    }
                    else{
                        // Without a template this same screen is started again, carrying the user
                        // data.
                        bundle.putSerializable(UserData.class.getName(), data);
                        Transition.transit(mActivity, SignupTemplateCustomLaunch.class, bundle);
                    }
                }
                 catch (Exception e) {
                    e.printStackTrace();
                    Utils.snackBar(mActivity, getString(R.string.please_try_again));
                }
                // Logs the reply message after either branch and after a caught error.
                Log.d("dadda", response.getMessage());
            }

            @Override
            protected void failure(final APIError error) {

            }
        });
    }
    /**
     * Payment is shown only when the app config enables the payment screen and the vendor's
     * pending amount is above zero; otherwise home. Example: pending amount 0 goes home even with
     * the payment screen enabled.
     */
    private void goToPaymentOrHome(final UserData userData, Bundle bundle) {
        if (AppConfig.getConfig(this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
            // The payment screen gets the amount from Utils.getValuePayment and a pending flag;
            // unlike home, it is not given the user data.
            bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData));
            bundle.putBoolean("is_pending_payment", true);
            Transition.transit(mActivity, MakePaymentActivity.class, bundle);
        } else {
            bundle.putSerializable(UserData.class.getName(), userData);
            Intent intent = new Intent(mActivity, Transition.launchHomeActivity());
            // FLAG_ACTIVITY_CLEAR_TOP together with finishAffinity closes this screen and the ones
            // below it in the task, so back cannot return to signup.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
            ActivityCompat.finishAffinity(mActivity);
            mActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
    private void logout(){
        // Only the positive choice acts, handing logout to AppManager; the negative choice does
        // nothing.
        new OptionsDialog.Builder(this)
                .message(R.string.sure_to_logout)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int requestCode, Bundle args) {
                        AppManager.getInstance().logoutCallback(SignupTemplateCustomLaunch.this);
                    }

                    @Override
                    public void performNegativeAction(int requestCode, Bundle args) {

                    }
                }).build().show();
    }


    @Override
    public void onFocusChange(View view, boolean b) {

    }
}
