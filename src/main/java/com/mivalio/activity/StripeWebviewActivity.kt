/*
 * Shows a Stripe payment page from HTML passed in the "stripe_data" extra and reports the outcome
 * to the caller through setResult. Links the page follows are loaded in the same WebView, and each
 * URL is checked for a "status" query parameter. "succeeded" returns RESULT_OK with the URL and a
 * true flag, and "error" returns RESULT_OK with a false flag. Leaving by the back arrow or the
 * Back key returns RESULT_CANCELED with an empty extras bundle. A progress dialog covers each page
 * load from start to finish.
 */
package com.mivalio.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mivalio.R
import com.mivalio.appdata.Keys
import com.mivalio.dialog.ProgressDialog
import com.mivalio.utility.Utils

class StripeWebviewActivity : AppCompatActivity(), Keys.Extras, View.OnClickListener {

    /**
     * Holds raw HTML, not a URL: it is loaded with loadDataWithBaseURL.
     */
    private var urlData: String? = null
    private var headerString: String? = null
    private lateinit var mActivity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        mActivity = this
        //Intent data initialisation.
        if (intent != null) {
            urlData = intent.getStringExtra("stripe_data")
            // The header is fixed to the stripe string, and only the page content comes from the
            // intent.
            headerString = getString(R.string.stripe)
        }
        //View initialisation.
        Utils.setOnClickListener(this, findViewById(R.id.llBack))
        val tvHeading = findViewById<TextView>(com.optiserve.customer.R.id.tvHeading)
        tvHeading.text = headerString
        val webView = findViewById<WebView>(R.id.wvWebsite)
        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.settings.loadsImagesAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // With a null base URL the HTML is loaded as given, and pages it navigates to then pass
        // through MyWebViewClient.
        webView.loadDataWithBaseURL(null, urlData, "text/html", "utf-8", null)
    }

    //Click Listeners.
    override fun onClick(v: View) {
        // Returns early when preventMultipleClicks rejects a click that follows the last one too
        // closely.
        if (!Utils.preventMultipleClicks()) return
        when (v.id) {
            R.id.llBack -> {
                val bundle = Bundle()
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
            }
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        val bundle = Bundle()
        val intent = Intent()
        intent.putExtras(bundle)
        // setResult is called before super.onBackPressed, so the result is in place when the
        // activity finishes.
        setResult(Activity.RESULT_CANCELED, intent)
        super.onBackPressed()
        finish()
    }


    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Loads the requested URL in the same view and then checks it for a status.
                view.loadUrl(request.url.toString())
                val url = Uri.parse(request.url.toString())
                responseHandle(request.url.toString(), url)
            }
            // Returning true stops the WebView from loading the URL again on its own.
            return true
        }

        //Loads the url in the web view and checks it for a payment status.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            val uri = Uri.parse(url)
            responseHandle(url, uri)
            return true
        }


        /**
         * The isFinishing guard skips the dismiss once the activity is closing, for example after
         * responseHandle has called finish.
         */
        override fun onPageFinished(view: WebView, url: String) {
            if (!isFinishing)
                ProgressDialog.dismiss()
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Shown at every page start, redirects included, and dismissed in onPageFinished.
            ProgressDialog.show(mActivity)
            super.onPageStarted(view, url, favicon)
        }


    }

    private fun responseHandle(url: String, uri: Uri) {
        // Only the status query parameter is read, so a URL without it, or with any other value,
        // leaves the page open.
        val answer = uri.getQueryParameter("status")
        if (answer != null) {
            // Matched case-insensitively, so "Succeeded" also counts; the full URL is returned in
            // url_data.
            if (answer.equals("succeeded", ignoreCase = true)) {
                val bundle = Bundle()
                bundle.putString("url_data", url)
                val intent = Intent()
                bundle.putBoolean("is_stripe_auth_success", true)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else if (answer.equals("error", ignoreCase = true)) {
                val bundle = Bundle()
                val intent = Intent()
                bundle.putBoolean("is_stripe_auth_success", false)
                intent.putExtras(bundle)
                // An error status also returns RESULT_OK, so the caller tells success from failure
                // by is_stripe_auth_success, not by the result code.
                setResult(Activity.RESULT_OK, intent)
                finish()
    }
}}}
