/*
 * Lets the user search products for one account and hands the chosen products back to the screen
 * that opened it. onCreate reads the checkout flag, the account id and a starting product list
 * from the intent, and initViews wires the field, list and adapter. Unless in checkout mode, a
 * first request with product_name "-1" loads the account's products. Typed text is debounced
 * through searchHandler and searchRunnable, and onSearchUpdate sends it to fetchProductName.
 * Results reach the adapter through onListRefreshed, and the adapter's onAccountSelected callback
 * returns the selection with RESULT_OK.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.adapters.ProductSearchAdapter2;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.VendorTemplate.ProductName.Datum;
import com.mivalio.models.VendorTemplate.ProductName.ProductName;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ProductSearchActivity2 extends BaseActivity implements ProductSearchAdapter2.OnItemListener, TextWatcher, View.OnClickListener {


    private RecyclerView rvSearchList;
    private AppCompatEditText etSearch;
    private AppCompatImageButton ivDelete;
    private LinearLayout llSearch, llAddressListParent;
    private RelativeLayout rlNoSearchResult;
    private TextView tvNoSearchResults;
    private View vLogoSeperator;
    /**
     * Debounce pair: each edit cancels the pending runnable, so a search runs only after 800 ms
     * without further edits.
     */
    private Handler searchHandler;
    private Runnable searchRunnable;
    /**
     * Text last sent to the server. It starts empty and is compared ignoring case so an unchanged
     * query is not sent again.
     */
    private String lastSearch = "";
    /**
     * Starts as the list passed in by the caller and is replaced by each refresh; it may be null.
     */
    private ArrayList<Datum> predictionList;
    private ProductSearchAdapter2 productSearchAdapter;
    private Button buttonSubmit;
    /**
     * In checkout mode the search field is hidden and no initial request is made.
     */
    private Boolean isCheckout = false;
    private LinearLayout llBack;
    private int accountId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_search);
        // Missing extras fall back to false and 0.
        isCheckout = getIntent().getBooleanExtra("isCheckout", false);
        accountId = getIntent().getIntExtra("accountId",0);


        predictionList = new ArrayList<>();

        // Replaces the empty list with the caller's list, stored under the Datum class name; this
        // is null when the extra is absent.
        predictionList = getIntent().getParcelableArrayListExtra(Datum.class.getName());

        initViews();
        // "-1" is the value sent for an unfiltered query, the same value onSearchUpdate
        // substitutes for empty text.
        if (!isCheckout)
            onSearchUpdate("-1");
    }

    private void initViews() {

        rvSearchList = findViewById(R.id.rvSearchList);
        etSearch = findViewById(R.id.etSearch);
        ivDelete = findViewById(R.id.ivDelete);
        llSearch = findViewById(R.id.llSearch);
        rlNoSearchResult = findViewById(R.id.rlNoSearchResult);
        tvNoSearchResults = findViewById(R.id.tvNoSearchResults);
        vLogoSeperator = findViewById(R.id.vLogoSeperator);
        llAddressListParent = findViewById(R.id.llAddressListParent);
        findViewById(R.id.ivJungleworksIcon).setVisibility(UIManager.isWhiteLabel() ? View.GONE : View.VISIBLE);
        vLogoSeperator.setVisibility(View.GONE);
        rvSearchList.setVisibility(View.VISIBLE);
        rlNoSearchResult.setVisibility(View.GONE);
        // llSearch is shown only while a request is in flight, and is set visible and invisible by
        // onSearchUpdate.
        llSearch.setVisibility(View.INVISIBLE);
        llBack = findViewById(R.id.llBack);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setVisibility(View.VISIBLE);
        etSearch.addTextChangedListener(this);
        if (isCheckout) {
            etSearch.setVisibility(View.GONE);
        } else llBack.setVisibility(View.INVISIBLE);
        Utils.setOnClickListener(this, ivDelete, buttonSubmit, findViewById(R.id.llBack));
        productSearchAdapter = new ProductSearchAdapter2(this, predictionList);
        rvSearchList.setLayoutManager(new LinearLayoutManager(this));
        rvSearchList.setAdapter(productSearchAdapter);

        // Reads the field when it runs, not when it is posted, so the latest text is searched and
        // then recorded in lastSearch.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                lastSearch = Utils.get(etSearch);
                onSearchUpdate(lastSearch);
            }
        };
        searchHandler = new Handler();

        // This Handler is created on the main thread, so the keyboard is requested there 250 ms
        // after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showSoftKeyboard(ProductSearchActivity2.this, etSearch);
                    }
                });
            }
        }, 250);
    }

    @Override
    public void onBackPressed() {
        // Returns no data, so the caller's RESULT_OK branch for this screen is skipped and its
        // selection stays as it was.
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }

    private void onSearchUpdate(final String input) {
        // Returns before any view changes when offline or when the map key check fails; a snackbar
        // explains which.
        if (isInternetAndMapKeyNotAvailable())
            return;


        // Empty text becomes "-1"; for example, "" sends "-1" and "abc" sends "abc".
        String productName = Objects.equals(input, "") || input.isEmpty() ? "-1" : input;

        CommonParams commonParams = new CommonParams.Builder()
                .add("product_name", productName)
                .add("account_id", accountId)
                .build();
        llSearch.setVisibility(View.VISIBLE);
        rvSearchList.setVisibility(View.VISIBLE);
        llAddressListParent.setVisibility(View.VISIBLE);
        rlNoSearchResult.setVisibility(View.GONE);
        vLogoSeperator.setVisibility(View.GONE);

        RestClient.getApiInterfaceNgrok().fetchProductName(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(final BaseModel data) {
                // The loading row is hidden on success whether or not data arrived.
                llSearch.setVisibility(View.INVISIBLE);
                if (data != null) {
                    try {
                        ProductName productNameData = new ProductName();
                        ArrayList<Datum> dataArrayList = new ArrayList<>();
                        // If parsing throws, setData is skipped and the exception is only printed.
                        try {
                            dataArrayList.addAll(Arrays.asList(data.toResponseModel(Datum[].class)));
                            productNameData.setData(dataArrayList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (productNameData.getData().size() > 0) {
                            onListRefreshed(new ArrayList<>(productNameData.getData()));
                        } else {
                            rvSearchList.setVisibility(View.GONE);
                            llAddressListParent.setVisibility(View.GONE);
                            rlNoSearchResult.setVisibility(View.VISIBLE);
                            // Chooses the message: "-1" means an unfiltered list came back empty,
                            // while other input gets the no_results_for string, a space and the
                            // typed text.
                            if (productName.equalsIgnoreCase("-1"))
                                tvNoSearchResults.setText(getString(R.string.no_product_found_message));
                            else
                                tvNoSearchResults.setText(getString(R.string.no_results_for) + " " + input);
                            // Clears the adapter and hides the delete button along with the list.
                            onListRefreshed(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                // On failure the list is hidden but the no-result panel is not shown.
                llSearch.setVisibility(View.INVISIBLE);
                rvSearchList.setVisibility(View.GONE);
                onListRefreshed(null);
            }
        });

    }

    /**
     * Stores the list and shows the separator and delete button only for a non-empty list; null
     * counts as empty. The adapter is created if missing and refreshed otherwise.
     */
    private void onListRefreshed(@Nullable ArrayList<Datum> searchResults) {
        predictionList = searchResults;
        vLogoSeperator.setVisibility(searchResults != null && !searchResults.isEmpty() ? View.VISIBLE : View.GONE);
        ivDelete.setVisibility(searchResults == null || searchResults.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        if (null == productSearchAdapter) {
            productSearchAdapter = new ProductSearchAdapter2(ProductSearchActivity2.this, searchResults);
            rvSearchList.setAdapter(productSearchAdapter);
        } else
            productSearchAdapter.refreshAdapterDataSet(searchResults);
    }

                                      
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        searchHandler.removeCallbacks(searchRunnable);
        // search only when length > 2, or again once the field is cleared
        if (s.toString().length() > 2) {
            // Skips the request when the text matches lastSearch ignoring case, e.g. "ABC" after
            // "abc".
            if(!lastSearch.equalsIgnoreCase(Utils.get(etSearch)))
                if (searchHandler != null && searchRunnable != null)
                    searchHandler.postDelayed(searchRunnable, 800);
        } else if (s.toString().isEmpty()) {
            productSearchAdapter.getSelectedList();
            if(!lastSearch.equalsIgnoreCase(Utils.get(etSearch)))
                if (searchHandler != null && searchRunnable != null)
                    searchHandler.postDelayed(searchRunnable, 800);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDelete:
                onDeleteSearch();
                break;

            case R.id.buttonSubmit:
                // Submit only asks the adapter for its selected list; returning the result is done
                // in onAccountSelected.
                productSearchAdapter.getSelectedList();
                break;

            case R.id.llBack:
                onBackPressed();
                break;

        }
    }

    private void onDeleteSearch() {
        vLogoSeperator.setVisibility(View.GONE);
        // Clearing the text triggers afterTextChanged, which schedules an unfiltered search when
        // lastSearch is not empty, while the list is emptied at once.
        etSearch.setText("");
        onListRefreshed(null);
    }

    private boolean isInternetAndMapKeyNotAvailable() {
        if (!Utils.internetCheck(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text));
            return true;
        }

        // True when the map configuration is null or its API key is empty; the configuration is
        // fetched twice.
        if (Dependencies.getMapConfig(this) == null || Utils.isEmpty(Dependencies.getMapConfig(this).getGoogleMap().getApiKey())) {
            Utils.snackBar(this, getString(R.string.google_map_key_is_empty));
            return true;
        } else return false;
    }

    @Override
    public void onAccountSelected(ArrayList<Datum> datumArrayList) {
        Bundle bundle = new Bundle();
        // The key is the product Datum class name, which SignupTemplateCustom reads for request
        // 459.
        bundle.putParcelableArrayList(Datum.class.getName(), datumArrayList);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }
}
