/*
 * Shows a web page in a WebView and resumes at the last finished page on later launches. onCreate
 * binds views and installs the WebView client and retry handling before choosing the start URL, so
 * that onPageFinished is in place to save the first load. The first launch builds a click URL from
 * the stored deeplink; later launches reopen the saved last link. A load error sets isErrorOccurs
 * and shows the no-internet layout, and a retry reloads the WebView's current URL.
 */
package com.zalretec.swxeep.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.zalretec.swxeep.R;
import com.zalretec.swxeep.Utils;

public class ViewActivity extends AppCompatActivity {
    /**
     * Used both as the prefix of built URLs and as a test for whether a stored link already
     * carries a scheme.
     */
    private final String https = "https://";
    private final String site = "tracker.example/click.php?key=";
    private WebView webView;
    private View noIntView;
    private TextView tryAgainButton;
    private boolean isErrorOccurs;
    private AppEventsLogger logger;

    private ProgressBar progressBar;
    private boolean alreadyLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        logger = AppEventsLogger.newLogger(this);
        initViews();
        initWebView();
        initNoInternetLayout();

        // With no saved last link, the start URL is the scheme, then the site path, then the
        // stored deeplink appended as the key value.
        if (Utils.getLastLink(this) == null) {
            logger.logEvent("ViewActivityLink");
            String link = https + site + Utils.getDeeplink(this);
            webView.loadUrl(link);
        } else {
            logger.logEvent("ViewActivityDeep");
            // A stored value without the scheme is a bare key for the click link
            String link = Utils.getLastLink(this);
            if (!link.startsWith(https) && !link.startsWith("http://"))
                link = https + site + link;
            webView.loadUrl(link);
        }

    }


    /**
     * Back first walks the WebView's history and only leaves the activity when there is no earlier
     * page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        tryAgainButton = findViewById(R.id.tryAgain);
        noIntView = findViewById(R.id.noInternetLayout);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress);
    }

    /**
     * Enables JavaScript and DOM storage, turns off file access and accepts cookies. From Lollipop
     * on, third-party cookies are allowed per WebView; older versions only get the global accept
     * switch.
     */
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        else
            CookieManager.getInstance().setAcceptCookie(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isErrorOccurs = true;
                tryAgainButton.setClickable(true);
                noIntView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.setLastLink(ViewActivity.this, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A retry tap disables the button and hides the error layout, then lets checkErrorOccurs
     * reload or show the layout again.
     */
    private void initNoInternetLayout() {
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgainButton.setClickable(false);
                ViewActivity.this.setNoInternetView(true);
                checkErrorOccurs();
            }
        });
        // An empty click listener makes the no-internet layout consume taps, so they do not pass
        // to views behind it.
        noIntView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    protected boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * Passing true hides the no-internet layout with resize keyboard mode; false shows it with pan
     * mode. Both branches re-enable the retry button.
     */
    public void setNoInternetView(boolean isVisible) {
        if (isVisible) {
            noIntView.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            noIntView.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        tryAgainButton.setClickable(true);
    }

    /**
     * After a recorded error, or whenever the device is online, it clears the flag and reloads the
     * current URL; otherwise it shows the no-internet layout again.
     */
    public void checkErrorOccurs() {
        if (isErrorOccurs || isOnline()) {
            isErrorOccurs = false;
            webView.loadUrl(webView.getUrl());
        } else {
            setNoInternetView(false);
        }
    }

}
