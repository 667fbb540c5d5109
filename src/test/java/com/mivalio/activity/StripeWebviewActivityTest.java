/*
 * Checks which navigations close the payment screen and what result it returns. A URL with
 * status=succeeded returns OK with the URL and a true success flag. A URL with status=error
 * returns OK with no URL and a false flag. A URL with no status keeps the screen open and is
 * loaded in place. Back and the header back both cancel. Each test starts the screen with a form
 * as its HTML and then drives the WebViewClient that the screen installed.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.mivalio.AppDriver;
import com.mivalio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * The payment web view. Robolectric's WebView loads nothing, so each test plays the page's
 * later navigations into the screen's WebViewClient as the WebView of API 24+ does.
 */
@RunWith(RobolectricTestRunner.class)
public class StripeWebviewActivityTest {
    /**
     * Passed as the "stripe_data" extra; the first test checks that it reaches loadDataWithBaseURL
     * unchanged.
     */
    private static final String HTML = "<form action=\"https://pay.example/confirm\"></form>";

    /**
     * setup() runs create, start and resume, so the WebViewClient is already set when navigate
     * reads it from the shadow.
     */
    private static StripeWebviewActivity start() {
        return Robolectric.buildActivity(StripeWebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StripeWebviewActivity.class).putExtra("stripe_data", HTML)).setup().get();
    }

    private static void navigate(Activity payment, String url) {
        WebView webView = payment.findViewById(R.id.wvWebsite);
        // The proxy answers every WebResourceRequest method with the parsed Uri, so only getUrl
        // gets a value of the right type. If the client calls a method with another return type,
        // such as isForMainFrame, the proxy throws ClassCastException.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // Requires the client to return true for every URL it is shown, so the screen handles each
        // navigation itself and the WebView does not go on alone.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
    }

    @Test
    public void showsTheHtmlAndSucceededReturnsTheUrl() {
        StripeWebviewActivity payment = start();
        assertEquals(HTML, shadowOf((WebView) payment.findViewById(R.id.wvWebsite)).getLastLoadDataWithBaseURL().data);
        String url = "https://pay.example/return?payment_intent=pi_1&status=succeeded";
        navigate(payment, url);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // On success the full return URL, query included, goes back under "url_data".
        assertEquals(url, shadowOf(payment).getResultIntent().getStringExtra("url_data"));
        // The default is false, so this passes only when the extra is present and true.
        assertTrue(shadowOf(payment).getResultIntent().getBooleanExtra("is_stripe_auth_success", false));
    }

    @Test
    public void aPageWithoutStatusStaysAndErrorReturnsFalse() {
        StripeWebviewActivity payment = start();
        navigate(payment, "https://pay.example/3ds-check");
        assertFalse(payment.isFinishing());
        // With no status in the URL the screen loads the page itself, which is why the shadow's
        // last loaded URL is the 3ds-check address.
        assertEquals("https://pay.example/3ds-check", shadowOf((WebView) payment.findViewById(R.id.wvWebsite)).getLastLoadedUrl());
        navigate(payment, "https://pay.example/return?status=error");
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // An error result carries no URL.
        assertNull(shadowOf(payment).getResultIntent().getStringExtra("url_data"));
        // The default is true, so this passes only when the extra is present and set to false, not
        // when it is missing.
        assertFalse(shadowOf(payment).getResultIntent().getBooleanExtra("is_stripe_auth_success", true));
    }

    @Test
    public void backAndTheHeaderBackCancel() {
        StripeWebviewActivity payment = start();
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // A fresh screen is needed because the first one is already finishing.
        payment = start();
        AppDriver.tap(payment.findViewById(R.id.llBack));
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }
}
