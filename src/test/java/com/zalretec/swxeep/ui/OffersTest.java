/*
 * Each test opens OffersActivity directly on Robolectric's default connected network, then clicks
 * views and reads what they show or which intents they start. The list checks go first through the
 * RecyclerView's first laid-out row, then through the adapter itself.
 */
package com.zalretec.swxeep.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalretec.swxeep.AndroidHost;
import com.zalretec.swxeep.R;
import com.zalretec.swxeep.ui.adapter.ListAdapter;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The offers list, its buttons and its no-internet view. */
@RunWith(AndroidHost.class)
public class OffersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity openOffers() throws Exception {
        return AndroidHost.start(new Intent(context, OffersActivity.class));
    }

    @Test
    public void listShowsGiftsAndDescriptionOnGetMore() throws Exception {
        Activity offers = openOffers();
        assertEquals("Top 5 gifts", ((TextView) offers.findViewById(R.id.title)).getText().toString());
        RecyclerView list = offers.findViewById(R.id.recyclerView);
        // Exactly five gifts are expected, the first being the row checked below.
        assertEquals(5, list.getAdapter().getItemCount());

        // Row 0 exists only because setup() has already measured and laid out the list.
        View row = list.getChildAt(0);
        assertEquals("Iphone 11 Pro", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Price: 800-1000 USD", ((TextView) row.findViewById(R.id.sum)).getText().toString());
        // Glide keeps its target in this tag once a load into the view starts, so a non-null tag
        // shows a logo load was requested, not that an image arrived.
        assertNotNull(row.findViewById(R.id.logo).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertTrue(((TextView) row.findViewById(R.id.descriptrion)).getText().toString().startsWith("Screen (5.8"));
        View description = row.findViewById(R.id.descriptrionLayout);
        View getMore = row.findViewById(R.id.getMore);
        assertEquals(View.GONE, description.getVisibility());

        // getMore unfolds the description and hides itself.
        getMore.performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(View.GONE, getMore.getVisibility());

        // the row rebound to each gift in turn, as when scrolled: folded again, and its own description
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // A Set counts distinct texts, so a size of 5 proves each position binds its own
        // description rather than keeping the first.
        Set<String> descriptions = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding the one on-screen holder to every position mimics reuse while scrolling. The
            // checks after the loop need each bind to fold the row again after getMore opened it.
            adapter.onBindViewHolder((ListAdapter.RecyclerViewHolder) list.getChildViewHolder(row), i);
            descriptions.add(((TextView) row.findViewById(R.id.descriptrion)).getText().toString());
        }
        assertEquals(View.GONE, description.getVisibility());
        assertEquals(View.VISIBLE, getMore.getVisibility());
        assertEquals(5, descriptions.size());
    }

    @Test
    public void infoOpensAppInfoAndShareOpensChooser() throws Exception {
        Activity offers = openOffers();
        offers.findViewById(R.id.info).performClick();
        // Info must start AppInfoActivity by explicit component.
        assertEquals(AppInfoActivity.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());

        offers.findViewById(R.id.share).performClick();
        // The info intent was already returned and removed, so this one is the share intent.
        Intent chooser = shadowOf(offers).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.sharingMethod), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(context.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void tryAgainRestartsOffersWhenOnlineElseShowsNoInternet() throws Exception {
        Activity offers = openOffers();
        View noInternet = offers.findViewById(R.id.noInternetLayout);
        // Robolectric starts with a connected active network, so the no-internet view stays
        // hidden.
        assertEquals(View.GONE, noInternet.getVisibility());
        offers.findViewById(R.id.tryAgain).performClick();
        // When online, tryAgain reopens the offers screen as a new activity and finishes this one
        // rather than reloading in place.
        assertEquals(OffersActivity.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offers.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection. It lasts for the rest of
        // this test, so the second openOffers starts offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        offers = openOffers();
        offers.findViewById(R.id.tryAgain).performClick();
        // When offline, tryAgain starts nothing and only reveals the no-internet view.
        assertNull(shadowOf(offers).getNextStartedActivity());
        assertEquals(View.VISIBLE, offers.findViewById(R.id.noInternetLayout).getVisibility());
    }
}
