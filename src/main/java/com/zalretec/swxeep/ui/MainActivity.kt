/*
 * Runs a splash screen that chooses, after five seconds, which screen opens next. onCreate starts
 * three lookups in parallel: a deferred app link from the Facebook SDK, a Graph API request keyed
 * by the advertising ID (read off the main thread), and a remote config flag. Both link lookups
 * set isArrive and pass the text after "referrer=" to Utils.setDeeplink, and the config lookup
 * sets isActive. When the delayed check runs, isArrive wins, then isActive, else the offers list
 * opens. Results that arrive after the check don't change which screen was opened.
 */
package com.zalretec.swxeep.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.zalretec.swxeep.R
import com.zalretec.swxeep.Utils
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    internal lateinit var logger: AppEventsLogger
    private var requestQueue: RequestQueue? = null
    /**
     * Stays false until the config fetch completes, so a fetch slower than five seconds sends the
     * user to the offers list.
     */
    private var isActive: Boolean = false
    private val IS_ACTIVE_KEY = "is_active"
    /**
     * Set on the UI thread by either link lookup once it finds a "referrer=" part, and read once
     * by the delayed check.
     */
    internal var isArrive = false
    /**
     * Built during construction on the main thread, so the posted check also runs on the main
     * thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        logger = AppEventsLogger.newLogger(this)
        requestQueue = Volley.newRequestQueue(this)
        getFacebookDeeplinkFromSdk()
        getAdvertId()
        startDeeplinkProcessing()
        getIsActive()
    }

    private fun startDeeplinkProcessing() {
        handler.postDelayed({
            if (isArrive) {
                loadNextScreen()
            } else if (isActive) {
                // With no link found but the flag on, the base string resource is stored as the
                // link in place of a referrer value.
                Utils.setDeeplink(this@MainActivity, getString(R.string.base))
                loadNextScreen()
            } else {
                loadList()
            }
        }, 5000)
    }

    override fun onDestroy() {
        // The splash left before its five seconds: open no next screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun loadNextScreen() {
        val intent = Intent(this, ViewActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back does not return to it and the
        // check cannot open a second screen.
        finish()
    }

    private fun loadList() {
        val intent = Intent(this, OffersActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun getIsActive() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(1)
            .build()
        // If the fetch fails, getBoolean returns the last activated value, or this default of
        // false if none exists.
        val defaults = mapOf(IS_ACTIVE_KEY to false)
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.setDefaults(defaults)

        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener {
                isActive = firebaseRemoteConfig.getBoolean(IS_ACTIVE_KEY)
            }
    }

    private fun getFacebookDeeplinkFromSdk() {
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()
        // The callback may arrive off the main thread, so state changes and toasts are posted with
        // runOnUiThread.
        AppLinkData.fetchDeferredAppLinkData(
            this
        ) { appLinkData ->
            if (appLinkData != null) {
                println("AppLinkData: -----------------------------")
                println("AppLinkData: " + appLinkData.targetUri)
                println("AppLinkData: -----------------------------")
                try {
                    // For a target URI ending in "?referrer=abc", the split gives two parts and
                    // "abc" is stored. With no "referrer=", there is one part and nothing is
                    // stored.
                    val deeplinkArray =
                        appLinkData.targetUri.toString().split("referrer=").toTypedArray()
                    if (deeplinkArray.size > 1) {
                        runOnUiThread {
                            logger.logEvent("DeepFromSdk")
                            isArrive = true
                            Utils.setDeeplink(this@MainActivity, deeplinkArray[1])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val text = e.localizedMessage
                    runOnUiThread {
                        Toast.makeText(this@MainActivity, text, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun getAdvertId() {
        val task = @SuppressLint("StaticFieldLeak")
        object : AsyncTask<Void, Void, String>() {
            // Reading the advertising ID blocks on Play services and is not allowed on the main
            // thread, so it runs here.
            override fun doInBackground(vararg params: Void): String? {
                var adInfo: AdvertisingIdClient.Info? = null
                try {
                    adInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(this@MainActivity.applicationContext)
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var advetId: String? = null
                try {
                    // If the lookup failed, adInfo is null and !! throws; the catch leaves advetId
                    // null, so the AdvertId event is logged only on success.
                    advetId = adInfo!!.id
                    logger.logEvent("AdvertId")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                Log.d("ProccessActivity", "AdvetId: $advetId")
                return advetId
            }

            override fun onPostExecute(advertId: String?) {
                // onPostExecute runs on the main thread, so the Graph request is queued from
                // there.
                makeDeeplinkCheckRequest(advertId)
            }
        }
        task.execute()
    }

    private fun makeDeeplinkCheckRequest(advertId: String?) {
        // A null ID sends no Graph request, leaving the decision to the SDK link and the config
        // flag.
        if (advertId != null) {
            val postData = JSONObject()
            val url =
                "https://graph.facebook.com/" + getString(R.string.facebook_app_id) + "/activities"

            try {
                postData.put("advertiser_id", advertId)
                postData.put("event", "DEFERRED_APP_LINK")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val graphRequest = JsonObjectRequest(
                Request.Method.POST,
                url,
                postData,
                Response.Listener<JSONObject> { response ->
                    Log.d("MainActivity", response.toString())
                    try {
                        // A missing applink_url throws JSONException, which is caught below and
                        // changes no state.
                        val deeplink = response.getString("applink_url")
                        if (deeplink.isNotEmpty()) {
                            val deeplinkArray = deeplink.split("referrer=").toTypedArray()
                            if (deeplinkArray.size > 1) {
                                runOnUiThread {
                                    logger.logEvent("DeepFromGraph")
                                    isArrive = true
                                    Utils.setDeeplink(this@MainActivity, deeplinkArray[1])
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    // A failed request only shows a toast; isArrive stays as it was, so the
                    // decision falls to the SDK link or the flag.
                    Toast.makeText(
                        this,
                        "Error while handling deeplink.",
                        Toast.LENGTH_LONG
                    ).show()
                })
            // The queue was created in onCreate before getAdvertId started, so it is set by the
            // time this runs.
            requestQueue!!.add(graphRequest)
        }
    }
}
