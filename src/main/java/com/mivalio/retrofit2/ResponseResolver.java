package com.mivalio.retrofit2;

import android.app.Activity;
import android.content.Context;

import com.mivalio.R;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.structure.MyApplication;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Retrofit answer into success or failure. A body whose status is 200 goes to success; any
 * other status, an HTTP error (its code) or a network failure (status 900) goes
 * to failure as an APIError. The first flag shows the ProgressDialog while the call runs, the
 * second shows the error message in an AlertDialog before failure runs. The activity may be null
 * when neither is shown.
 */
public abstract class ResponseResolver<T> implements Callback<T> {
    private static final int NETWORK_FAILURE = 900;

    private final Activity hostActivity;
    private final boolean showLoader;
    private final boolean showError;

    public ResponseResolver(Activity activity, Boolean showLoader, Boolean showError) {
        this.hostActivity = activity;
        this.showLoader = Boolean.TRUE.equals(showLoader);
        this.showError = Boolean.TRUE.equals(showError);
        if (this.showLoader && activity != null) {
            ProgressDialog.show(activity);
        }
    }

    protected abstract void success(T t);

    protected abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (showLoader) {
            ProgressDialog.dismiss();
        }
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            if (body instanceof BaseModel && ((BaseModel) body).getStatus() != 200) {
                BaseModel model = (BaseModel) body;
                reportFailure(new APIError(model.getStatus(), model.getMessage()));
            } else {
                success(body);
            }
            return;
        }
        reportFailure(new APIError(response.code(), response.message()));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (showLoader) {
            ProgressDialog.dismiss();
        }
        String message;
        if (t instanceof SocketTimeoutException) {
            Context context = hostActivity != null ? hostActivity : MyApplication.getAppContext();
            message = context.getString(R.string.socket_timeout_connection);
        } else {
            message = t.getMessage() != null ? t.getMessage() : t.toString();
        }
        reportFailure(new APIError(NETWORK_FAILURE, message));
    }

    private void reportFailure(APIError error) {
        if (showError && hostActivity != null && !hostActivity.isFinishing()) {
            new AlertDialog.Builder(hostActivity).message(error.getMessage()).build().show();
        }
        failure(error);
    }
}
