package com.mivalio.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivalio.R;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Keys;
import com.mivalio.structure.MyApplication;
import com.mivalio.utility.Prefs;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The three API clients: the main API, the vendor-template API and the geo-IP API. Their base
 * URLs are the chosen server's entries in the string-arrays server_urls, server_urls_template and
 * server_urls_geo; a non-empty Prefs value under Keys.Prefs.BASE_URL replaces all three. A client
 * is rebuilt when its base URL changes. Answers are delivered on the main thread.
 */
public class RestClient {
    private static Retrofit mainRetrofit;
    private static Retrofit ngrokRetrofit;
    private static Retrofit zohoRetrofit;

    public static ApiInterface getApiInterface(Context context) {
        mainRetrofit = retrofitFor(mainRetrofit, baseUrl(context, R.array.server_urls));
        return mainRetrofit.create(ApiInterface.class);
    }

    /**
     * The vendor-template API.
     */
    public static ApiInterface getApiInterfaceNgrok() {
        ngrokRetrofit = retrofitFor(ngrokRetrofit, baseUrl(MyApplication.getAppContext(), R.array.server_urls_template));
        return ngrokRetrofit.create(ApiInterface.class);
    }

    /**
     * The geo-IP API.
     */
    public static ApiInterface getZohoApiInterface() {
        zohoRetrofit = retrofitFor(zohoRetrofit, baseUrl(MyApplication.getAppContext(), R.array.server_urls_geo));
        return zohoRetrofit.create(ApiInterface.class);
    }

    private static String baseUrl(Context context, int urlsArray) {
        String override = Prefs.with(context).getString(Keys.Prefs.BASE_URL, "");
        if (!TextUtils.isEmpty(override)) {
            return override;
        }
        return context.getResources().getStringArray(urlsArray)[Config.getServerIndex(context)];
    }

    private static Retrofit retrofitFor(Retrofit current, String baseUrl) {
        if (current != null && current.baseUrl().equals(HttpUrl.get(baseUrl))) {
            return current;
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
