/*
 * Shows a fixed list of gift offers in a RecyclerView, with buttons for the info screen, sharing
 * and retrying after a connectivity error. onCreate binds every view first, then creates the
 * analytics logger and a Volley request queue, fills the list and attaches listeners; both of
 * those later steps use the bound views. A retry goes from the try-again button through
 * setNoInternetView into checkErrorOccurs. That call either restarts this activity or shows the
 * no-internet layout again. isErrorOccurs is shared between setErrorLayout, which sets it, and
 * checkErrorOccurs, which reads and clears it.
 */
package com.zalretec.swxeep.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.zalretec.swxeep.R;
import com.zalretec.swxeep.Utils;
import com.zalretec.swxeep.model.Gift;
import com.zalretec.swxeep.ui.adapter.ListAdapter;

import java.util.ArrayList;

public class OffersActivity extends AppCompatActivity {
    private RecyclerView recycler;
    private ArrayList<Gift> giftsList;
    private String apiLink = "http://ip-api.com/json";
    private View infoBtn;
    private View shareBtn;
    private TextView titleTextView;

    private View noInternetView;
    private TextView tryAgainBtn;
    /**
     * While true, a retry restarts the activity even when the device reports no network; it starts
     * false on each new instance.
     */
    private boolean isErrorOccurs;
    private RequestQueue requestQueue;

    private AppEventsLogger appEventsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        recycler = findViewById(R.id.recyclerView);
        infoBtn = findViewById(R.id.info);
        shareBtn = findViewById(R.id.share);
        titleTextView = findViewById(R.id.title);
        tryAgainBtn = findViewById(R.id.tryAgain);
        noInternetView = findViewById(R.id.noInternetLayout);

        appEventsLogger = AppEventsLogger.newLogger(this);
        requestQueue = Volley.newRequestQueue(this);

        initList();
        setClickListeners();
        // Writes the ISO3 country code of the current configuration locale to the log at error
        // level under the tag TAGGER.
        Log.e("TAGGER", getResources().getConfiguration().locale.getISO3Country());
    }

    /**
     * Builds the gift list in memory, derives the title from its size, then attaches the adapter.
     * The id strings are typed by hand and are not in list order ("3" follows "4"), so code must
     * not assume an id equals a position.
     */
    private void initList() {
        giftsList = new ArrayList<>();

        // Each entry passes Gift five strings in this order: an id, a title, a specification text,
        // an image URL and a range string such as "800-1000".
        giftsList.add(new Gift("0", "Iphone 11 Pro", "Screen (5.8 \", OLED (Super Retina XDR), 2436x1125) / Apple A13 Bionic / main triple camera: 12 megapixels + 12 megapixels + 12 megapixels, front camera: 12 megapixels / RAM 4 GB / 64 GB of internal memory / 3G / LTE / GPS / GLONASS / Nano-SIM / iOS 13","https://i.allo.ua/media/catalog/product/cache/1/image/425x295/799896e5c6c37e11608b9f8e1d047d15/i/p/iphone_11_pro_sg_2_3.jpg",  "800-1000" ));
        giftsList.add(new Gift("1", "Iphone 11", "Screen (6.1 \", IPS (Liquid Retina HD), 1792x828) / Apple A13 Bionic / main dual camera: 12 megapixels + 12 megapixels, front camera: 12 megapixels / RAM 4 GB / 64 GB of internal memory / 3G / LTE / GPS / GLONASS / Nano-SIM / iOS 13/3046 mAh","https://i.allo.ua/media/catalog/product/cache/1/image/425x295/799896e5c6c37e11608b9f8e1d047d15/i/p/iphone_11_w_2_2.jpg", "600-800"));
        giftsList.add(new Gift("2", "Samsung Galaxy s20 Ultra", "Screen (6.7 \", Dynamic AMOLED 2X, 3200x1440) / Samsung Exynos 990 (2 x 2.73 GHz + 2 x 2.5 GHz + 4 x 2.0 GHz) / main quad-camera: 12 MP + 64 MP + 12 MP + ToF, front: 10 MP / RAM 8 GB / 128 GB of internal memory + microSD (up to 1 TB) / 3G / LTE / GPS / support for 2 SIM cards (Nano-SIM) / Android 10.0 (Q) / 4500 mAh","https://i.allo.ua/media/catalog/product/cache/1/image/425x295/799896e5c6c37e11608b9f8e1d047d15/f/i/file_1551_20.jpg", "900-1100"));
        giftsList.add(new Gift("4", "Xiaomi MI Note 10", "Screen (6.47 \", AMOLED, 2340x1080) / Qualcomm Snapdragon 730G (2 x 2.2 GHz + 6 x 1.8 GHz) / five main camera: 108 MP + 20 MP + 12 MP + 5 MP + 2 MP, front camera: 32 MP / RAM 8 GB / 256 GB of internal memory / 3G / LTE / GPS / GLONASS / support for 2 SIM cards (Nano-SIM) / Android 9.0 (Pie) / 5260 mAh\n","https://i.allo.ua/media/catalog/product/cache/1/image/425x295/799896e5c6c37e11608b9f8e1d047d15/d/s/dsfgthyj_2.jpg", "600-700" ));
        giftsList.add(new Gift("3", "OnePlus 7T Pro", "Screen (6.67 \", Fluid AMOLED, 3120x1440) / Qualcomm Snapdragon 855 Plus (1 x 2.96 GHz + 3 x 2.42 GHz + 4 x 1.78 GHz) / main triple camera: 48 MP + 16 MP + 8 MP, front camera: 16 MP / RAM 8 GB / 256 GB of internal memory / 3G / LTE / GPS / GLONASS / support for 2 SIM cards (Nano-SIM) / Android 10.0 (Q) / 4085 mAh","https://i.allo.ua/media/catalog/product/cache/1/image/425x295/799896e5c6c37e11608b9f8e1d047d15/import/12883761278046_1.jpg", "700-800"));

        // With the five entries above, the title reads the top string, a space, 5, a space, then
        // the top_2 string.
        titleTextView.setText(getString(R.string.top) + " " + giftsList.size() + " " + getString(R.string.top_2));

        ListAdapter adapter = new ListAdapter(giftsList, this);
        ((SimpleItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        // Declares that adapter changes never alter the RecyclerView's own size, which lets it
        // skip a full relayout when items update.
        recycler.setHasFixedSize(true);
    }

    /**
     * Posts the event with an empty parameter bundle and does nothing when no logger exists.
     */
    private void logEvent(String event) {
        if (appEventsLogger != null) {
            Bundle params = new Bundle();
            appEventsLogger.logEvent(event, params);
        }
    }


    /**
     * Counts the device as online when an active network exists and is connected or connecting; a
     * null active network means offline.
     */
    protected boolean isDeviceOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * Decides what a retry does. After a recorded error, or whenever the device is online, it
     * clears the flag and replaces this screen with a fresh OffersActivity, so onCreate rebuilds
     * all state. Otherwise it shows the no-internet layout again.
     */
    public void checkErrorOccurs() {
        if (isErrorOccurs || isDeviceOnline()) {
            isErrorOccurs = false;
            startActivity(new Intent(OffersActivity.this, OffersActivity.class));
            finish();
        } else {
            setNoInternetView(false);
        }
    }

    /**
     * Passing true hides the no-internet layout and sets the keyboard mode to resize; passing
     * false shows the layout and sets pan mode.
     */
    public void setNoInternetView(boolean isVisible) {
        if (isVisible) {
            noInternetView.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Runs on both branches to re-enable the try-again button that its click handler disabled.
        tryAgainBtn.setClickable(true);
    }

    /**
     * Records an error and shows the no-internet layout with a clickable retry button, so the next
     * checkErrorOccurs restarts without testing connectivity.
     */
    private void setErrorLayout() {
        isErrorOccurs = true;
        tryAgainBtn.setClickable(true);
        noInternetView.setVisibility(View.VISIBLE);
    }

    private void setClickListeners() {
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OffersActivity.this, AppInfoActivity.class));
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sharing(OffersActivity.this);
            }
        });
        // Example while offline with no recorded error: the tap disables the button, and
        // setNoInternetView(true) hides the layout and re-enables the button. checkErrorOccurs
        // then finds no network and calls setNoInternetView(false), which shows the layout again.
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgainBtn.setClickable(false);
                setNoInternetView(true);
                checkErrorOccurs();
            }
        });
    }
}
