/*
 * Sets up the Facebook SDK, app-event tracking with verbose logging, and OneSignal push
 * notifications once per process start.
 */
package com.zalretec.swxeep

import android.app.Application
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.onesignal.OneSignal

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Initialize the Facebook SDK
        FacebookSdk.fullyInitialize()
        // Initialize the AppEventsLogger
        AppEventsLogger.activateApp(this)

        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)

        // Notifications show as system notifications even while the app is open, and the
        // subscription is dropped when the user disables notifications.
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
    }
}
