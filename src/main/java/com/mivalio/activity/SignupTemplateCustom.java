/*
 * Collects an account and a set of products for a vendor's signup template and saves them.
 * onCreate reads UserData from the intent, and getTemplateName pre-fills the account name and id
 * from the signup template data. Tapping the account field opens AccountSearchActivity (request
 * 458), and tapping the product field opens ProductSearchActivity2 (request 459) with the account
 * id and current products. onActivityResult stores each pick and sets the two flags that gate
 * submit. submitDetails saves the template, then fetchVendorTemplate decides whether to go to
 * payment, go home or reopen this screen.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
import com.mivalio.models.VendorTemplate.Data;
import com.mivalio.models.appConfiguration.AppConfigurationModel;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared across click, result and network callbacks. accountId, accountName and
 * productData feed the save request, and isNameSeleted and isProductSelected must both be true
 * before submit.
 */
public class SignupTemplateCustom extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    RelativeLayout llBack;
    Button ButtonSubmitDetails;
    /**
     * Products returned from request 459; null until the first such result.
     */
    ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productData;
    RecyclerView recyclerView;
    MaterialEditText etAccountName, tvProductName;
    boolean isProductSelected = false;
    Datum accountData;
    Activity mActivity;
    boolean isNameSeleted = false;
    /**
     * The id is kept as text, from the template data or the picked account, and parsed to int only
     * when product search is opened.
     */
    String accountName, accountId;
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_template_custom);
        etAccountName = findViewById(R.id.etAccountName);
        // Typing is disabled, while a tap still opens the account picker. The value comes from
        // getTemplateName or from the account picker result.
        etAccountName.setFocusable(false);
        ButtonSubmitDetails = findViewById(R.id.ButtonSubmitDetails);
        tvProductName = findViewById(R.id.tvProductName);
        recyclerView = findViewById(R.id.rvProductList);
        llBack = findViewById(R.id.llBack);

        // getTemplateName and both network calls dereference userData, so the intent must carry it
        // under the UserData class name.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());

        Utils.setOnClickListener(this, llBack, etAccountName, tvProductName, ButtonSubmitDetails);

        mActivity = this;

        getTemplateName();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;

        // When Utils.preventMultipleClicks returns false, the click is ignored.
        if (!Utils.preventMultipleClicks())
            return;

        switch (v.getId()) {
            case R.id.ButtonSubmitDetails:
                if (isProductSelected && isNameSeleted)
                    submitDetails();
                else Utils.snackBar(this, getString(R.string.name_product_message));
                break;
            case R.id.tvProductName:

                // matches("") is true only for an empty string; products can be chosen only after
                // an account is set.
                if (etAccountName.getText().toString().matches("") || !isNameSeleted) {
                    Utils.snackBar(this, getString(R.string.account_name_message));
                } else {

                    try {
                        bundle = new Bundle();
                        // parseInt throws NumberFormatException for a null or non-numeric id, so
                        // nothing opens; for example, "12" gives 12.
                        bundle.putInt("accountId", Integer.parseInt(accountId));
                        // The current products are passed so the picker starts from the existing
                        // selection.
                        bundle.putParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName(), productData);
                        bundle.putSerializable(UserData.class.getName(), userData);
                        intent = new Intent(mActivity, ProductSearchActivity2.class);
                        intent.putExtras(bundle);
                        // 459 is matched in onActivityResult to read the product list.
                        mActivity.startActivityForResult(intent, 459);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.etAccountName:
                bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                intent = new Intent(mActivity, AccountSearchActivity.class);
                intent.putExtras(bundle);
                // 458 is matched in onActivityResult to read the picked account.
                mActivity.startActivityForResult(intent, 458);
                break;
            case R.id.llBack:
                // The back row asks to log out rather than closing the screen.
                logout();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bundle;
        // Accumulates the picked products' names as a comma-separated label.
        String productName = "";
        switch (requestCode) {
            case 458:
                if (data != null && resultCode == RESULT_OK) {
                    bundle = data.getExtras();
                    if (data.hasExtra(Datum.class.getName()) && null != bundle) {
                        // A new account drops the earlier product selection and sets
                        // isProductSelected to false, so products must be picked again before
                        // submit.
                        if (null != (accountData = (Datum) bundle.get(Datum.class.getName()))) {
                            accountId = String.valueOf(accountData.getAccountId());
                            accountName = accountData.getAccountName();
                            isProductSelected = false;
                            tvProductName.setText("");
                            if (productData != null)
                                productData.clear();
                            etAccountName.setText(accountData.getAccountName());
                            isNameSeleted = true;
                        }
                    }
                }
                break;
            case 459:
                if (data != null && resultCode == RESULT_OK) {
                    bundle = data.getExtras();
                    if (null != bundle) {
                        if (productData != null)
                            productData.clear();
                        // Replaced by the list ProductSearchActivity2 returns; if the key is
                        // absent it becomes null and the flags and label stay as they were.
                        productData = bundle.getParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName());
                        if (null != productData) {
                            // Joins names with ", "; for example, A, B and C give "A, B, C".
                            for (int i = 0; i < productData.size(); i++) {
                                if (i != 0) {
                                    productName = productName + ", " + productData.get(i).getProductName();
                                } else
                                    productName = productName + productData.get(i).getProductName();
                            }
                            tvProductName.setText(productName);
                            // An empty returned list clears isProductSelected, which blocks
                            // submit.
                            if (productData.size() > 0)
                                isProductSelected = true;
                            else isProductSelected = false;
                        }
                    }
                }
                break;
        }

    }

    private void submitDetails() {
        JSONArray selectedProduct = new JSONArray();
        JSONObject selected_account = new JSONObject();

        try {
            // Both values come from getTemplateName or the account picker. JSONObject.put with a
            // null value removes the key, so a missing id or name is left out of selected_account.
            selected_account.put("Account_id", accountId);
            selected_account.put("Account_name", accountName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // productData is not null here because submit requires isProductSelected, which is set
        // only when productData is non-empty. Each product becomes one object with Product_id,
        // Product_Name and Article_Description.
        for (int i = 0; i < productData.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("Product_id", productData.get(i).getProductId());
                obj.put("Product_Name", productData.get(i).getProductName());
                obj.put("Article_Description", productData.get(i).getArticleDescription());

                selectedProduct.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The user and vendor ids come from the vendor details in userData.
        CommonParams commonParams = new CommonParams.Builder()
                .add("selected_account", selected_account)
                .add("selected_product", selectedProduct)
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .build();
        RestClient.getApiInterfaceNgrok().saveVendorTemplate(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(final BaseModel data) {
                try {
                    Bundle bundle = new Bundle();
                    // After a successful save, the template is fetched again with a fresh bundle
                    // to decide the next screen.
                    fetchVendorTemplate(userData, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * If the server reports a template, its account and products go into Dependencies and the
     * bundle before moving on. Otherwise this screen is opened again with the user data.
     */
    private void fetchVendorTemplate(UserData userData, Bundle bundle) {
        // Identifies the vendor with the same user and vendor ids that were used when saving.
        CommonParams commonParams = new CommonParams.Builder()
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .build();
        retrofit2.Call<BaseModel> dataCall = RestClient.getApiInterfaceNgrok().fetchVendorTemplate(commonParams.getMap());

        dataCall.enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {

            @Override
            public void success(final BaseModel data) {
                AppConfigurationModel configurationModel = new AppConfigurationModel();
                try {
                    Data template = data.toResponseModel(Data.class);
                    // With a saved template, the account and products are rebuilt as fresh Datum
                    // objects and stored both in Dependencies and in the bundle.
                    if (template.getIsTemplate()) {
                        ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productList = new ArrayList<>();
                        Datum account = new Datum();
                        account.setAccountId(template.getSelectedAccount().getAccountId());
                        account.setAccountName(template.getSelectedAccount().getAccountName());

                        for (int i = 0; i < template.getSelectedProduct().size(); i++) {
                            com.mivalio.models.VendorTemplate.ProductName.Datum datum = new com.mivalio.models.VendorTemplate.ProductName.Datum();
                            // Every product starts unselected.
                            datum.setIsSelected(false);
                            datum.setArticleDescription(template.getSelectedProduct().get(i).getArticleDescription());
                            datum.setProductId(template.getSelectedProduct().get(i).getProductId());
                            datum.setProductName(template.getSelectedProduct().get(i).getProductName());
                            productList.add(datum);
                        }

                        Dependencies.setProductList(productList);

                        Dependencies.setAccountName(account);

                        bundle.putParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName(), productList);
                        bundle.putParcelable(Datum.class.getName(), account);
                        goToPaymentOrHome(userData, bundle);
                    } else {
                        bundle.putSerializable(UserData.class.getName(), userData);
                        // With no template, this screen is opened again with the same user data.
                        Transition.transit(mActivity, SignupTemplateCustom.class, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.snackBar(mActivity, getString(R.string.please_try_again));
                }
                // Runs after both branches and after a caught exception.
                Log.d("dadda", data.getMessage());
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    /**
     * Payment needs both the payment-screen config flag and a pending amount above 0.0; for
     * example, a pending amount of 0.0 goes home.
     */
    private void goToPaymentOrHome(UserData userData, Bundle bundle) {
        if (AppConfig.getConfig(this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0.0) {
            bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData));
            bundle.putBoolean("is_pending_payment", true);
            Transition.transit(mActivity, MakePaymentActivity.class, bundle);
        } else {
            bundle.putSerializable(UserData.class.getName(), userData);

            Intent intent = new Intent(mActivity, Transition.launchHomeActivity());
            // CLEAR_TOP plus finishAffinity removes the signup screens, so back from home does not
            // return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
            ActivityCompat.finishAffinity(mActivity);
            mActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    private void logout() {
        // Only the positive action logs out through AppManager; the negative action does nothing.
        new OptionsDialog.Builder(this).message(R.string.sure_to_logout).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int requestCode, Bundle bundle) {
                AppManager.getInstance().logoutCallback(SignupTemplateCustom.this);
            }

            @Override
            public void performNegativeAction(int requestCode, Bundle bundle) {

            }
        }).build().show();
    }

    public void getTemplateName() {
        // Scans the signup template entries, matching labels ignoring case. When a label repeats,
        // the last match wins, and data is taken through toString.
        for (int i = 0; i < userData.getData().getSignupTemplateData().size(); i++) {
            if (userData.getData().getSignupTemplateData().get(i).getLabel().equalsIgnoreCase("Account_name")) {
                etAccountName.setText(userData.getData().getSignupTemplateData().get(i).getData().toString());
                accountName = etAccountName.getText().toString();
                isNameSeleted = true;
            }
            // When present, this id later lets the product field open the picker without a parse
            // error.
            if (userData.getData().getSignupTemplateData().get(i).getLabel().equalsIgnoreCase("Account_id"))
                accountId = userData.getData().getSignupTemplateData().get(i).getData().toString();
        }
    }

    private void performBackAction() {
        Transition.exit(this);
    }
}
