/*
 * Picks one account from a server list and hands it back to the screen that opened this one.
 * onCreate builds the views and then starts the only fetch. The fetch's callback fills the
 * adapter, and the adapter reports taps through onAccountSelected. Both onAccountSelected and
 * onBackPressed set the result before Transition.exit closes the screen, so the caller always gets
 * a result code.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.adapters.AccountSearchAdapter;
import com.mivalio.models.BaseModel;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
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

/**
 * Account picker for the signup template: lists every account ("-1" for the name) and returns the
 * tapped one as RESULT_OK under the Datum class name. Back gives RESULT_CANCELED.
 */
public class AccountSearchActivity extends BaseActivity implements AccountSearchAdapter.OnItemListener, View.OnClickListener {

    private RecyclerView rvSearchList;
    private LinearLayout llSearch;
    private RelativeLayout rlNoSearchResult;
    private TextView tvNoSearchResults;
    private AccountSearchAdapter accountSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_search);
        mActivity = this;
        initViews();
        fetchAccounts();
    }

    private void initViews() {
        rvSearchList = findViewById(R.id.rvSearchList);
        llSearch = findViewById(R.id.llSearch);
        rlNoSearchResult = findViewById(R.id.rlNoSearchResult);
        tvNoSearchResults = findViewById(R.id.tvNoSearchResults);
        // Every account is listed at once, so there is no search text to type or clear, and a tap
        // is the choice.
        Utils.setVisibility(View.GONE, findViewById(R.id.etSearch), findViewById(R.id.ivDelete),
                findViewById(R.id.buttonSubmit), findViewById(R.id.vLogoSeperator), rlNoSearchResult);
        findViewById(R.id.ivJungleworksIcon).setVisibility(UIManager.isWhiteLabel() ? View.GONE : View.VISIBLE);
        // The progress row starts INVISIBLE rather than GONE, which keeps its space in the layout;
        // fetchAccounts shows it only once a request is really sent.
        llSearch.setVisibility(View.INVISIBLE);
        // The adapter is created with no data; the success callback later hands it the whole list
        // in one refreshAdapterDataSet call.
        accountSearchAdapter = new AccountSearchAdapter(this, null);
        rvSearchList.setLayoutManager(new LinearLayoutManager(this));
        rvSearchList.setAdapter(accountSearchAdapter);
        Utils.setOnClickListener(this, findViewById(R.id.llBack));
    }

    /**
     * The progress row shows until the answer arrives; an empty list shows the no-result text.
     */
    private void fetchAccounts() {
        // Without a connection no request goes out, the progress row stays hidden and the
        // no-result row stays GONE from initViews, so the screen stays empty and Back is the only
        // way out.
        if (!Utils.internetCheck(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text));
            return;
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("account_name", "-1")
                .build();
        llSearch.setVisibility(View.VISIBLE);
        RestClient.getApiInterfaceNgrok().fetchAccountName(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(this, false, true) {
            @Override
            public void success(BaseModel data) {
                llSearch.setVisibility(View.INVISIBLE);
                ArrayList<Datum> accounts = new ArrayList<>();
                try {
                    // An answer that can't be read as a Datum array is logged and then treated
                    // like an empty list, so the no-result text shows instead of a list.
                    accounts.addAll(Arrays.asList(data.toResponseModel(Datum[].class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                accountSearchAdapter.refreshAdapterDataSet(accounts);
                rvSearchList.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
                rlNoSearchResult.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
                // The message is set on every success, but the user sees it only when the list is
                // empty and its row is visible.
                tvNoSearchResults.setText(R.string.no_account_found_message);
            }

            @Override
            public void failure(APIError error) {
                // On failure only the progress row hides; the list stays empty and the no-result
                // row stays GONE.
                llSearch.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onAccountSelected(Datum prediction) {
        Bundle bundle = new Bundle();
        // Whoever reads the result must look it up with the same key, the full class name of
        // Datum.
        bundle.putParcelable(Datum.class.getName(), prediction);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back row is given this listener in initViews, so other ids fall through and do
        // nothing.
        if (v.getId() == R.id.llBack) onBackPressed();
    }
}
