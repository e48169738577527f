/*
 * Robolectric tests that reach the subscription screen by clicking its row in the settings list,
 * then check the plan cards, the billing result, a current purchase and the Up and Back actions.
 * open() builds the settings screen, clicks its last row and takes the intent that click started.
 * It builds the subscription screen from that intent and idles the main looper, so callbacks
 * posted there have run before any check. Each test reads views by id. The purchase test also
 * reads the flag that SessionManager stores, then builds the game and menu screens to see their
 * banners.
 */
package com.games.fiveinarow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.Purchase;
import com.games.fiveinarow.activities.GameActivity;
import com.games.fiveinarow.activities.MenuActivity;
import com.games.fiveinarow.activities.SettingsActivity;
import com.games.fiveinarow.activities.SubscriptionActivity;
import com.games.fiveinarow.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * What the subscription screen does, opened from its entry in the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * JUnit makes a new instance for each test method, so this initializer opens a separate screen
     * for every test.
     */
    private final SubscriptionActivity mScreen = open();

    private static SubscriptionActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // This assumes the subscription row is the last one in the list, so with n rows the index
        // is n - 1. If the rows are reordered, the click opens some other screen.
        int entry = list.getCount() - 1;
        // performItemClick needs the row's view, so the adapter builds it first, and the index
        // serves as both position and id.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        // Robolectric records the started intent instead of launching it, and this call takes that
        // recorded intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        // Runs the tasks queued on the main looper, so the screen already holds its billing
        // answers when open() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return mScreen.findViewById(id).getVisibility();
    }

    @Test
    public void showsBothPlansFromTheStore() {
        // The yearly line shows the price followed by a monthly share: 9.99 / 12 = 0.8325, shown
        // as 0.83. The string compare is exact, so the trailing space is part of the text the
        // screen must produce.
        assertEquals(View.INVISIBLE, visibility(R.id.internet_check));
        assertEquals(View.VISIBLE, visibility(R.id.monthly_cardview));
        assertEquals("Remove ads, monthly", text(R.id.monthly_title_tv));
        assertEquals("Billing Period : Monthly", text(R.id.monthly_period_tv));
        assertEquals("$0.99", text(R.id.monthly_price_tv));
        assertEquals("Billing Period : Yearly", text(R.id.yearly_period_tv));
        assertEquals("$9.99 ( USD 0.83 / Month ) ", text(R.id.yearly_price_tv));
        assertEquals(View.VISIBLE, visibility(R.id.adView));
    }

    @Test
    public void theBillingFlowEndsUnpaid() {
        // After the click the looper is idled so the purchase update can arrive. It reports no
        // payment, so nothing is stored and the buy button stays visible.
        mScreen.findViewById(R.id.yearly_subscription_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SessionManager(mScreen).getSubscription());
        assertEquals(View.VISIBLE, visibility(R.id.yearly_subscription_btn));
        assertEquals(View.GONE, visibility(R.id.yearly_purchase_status));
    }

    @Test
    public void aCurrentSubscriptionIsShownStoredAndHidesTheBanner() throws Exception {
        // Hands a current purchase straight to the screen, whose JSON has only productId and
        // purchaseToken, along with an empty signature. Only the monthly card switches to its
        // purchased state.
        mScreen.onQueryCurrentPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"remove.advertisement.monthly\",\"purchaseToken\":\"token\"}", "")));
        assertEquals(View.GONE, visibility(R.id.monthly_subscription_btn));
        assertEquals(View.VISIBLE, visibility(R.id.monthly_purchase_status));
        assertEquals(View.VISIBLE, visibility(R.id.yearly_subscription_btn));
        mScreen.findViewById(R.id.monthly_subscription_deeplink_btn).performClick();
        Intent store = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must name both the product and the app's package.
        assertTrue(store.getDataString().contains("sku=remove.advertisement.monthly&package=com.games.fiveinarow"));

        // The flag stays in SessionManager, so screens built later read it: the game screen sets
        // its ad container's height to 0, and the menu hides its banner.
        assertTrue(new SessionManager(mScreen).getSubscription());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(0, game.findViewById(R.id.act_main_adv_bottom).getLayoutParams().height);
        // The menu is only created, not started or resumed, so the check sees its state right
        // after onCreate.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).create().get();
        assertEquals(View.GONE, menu.findViewById(R.id.act_mnu_adv_bottom).getVisibility());
    }

    @Test
    public void upAndBackLeaveTheScreen() {
        // The mask isolates the home-as-up bit among the action bar's display flags.
        assertTrue((mScreen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(mScreen).clickMenuItem(android.R.id.home));
        assertTrue(mScreen.isFinishing());
        // The first screen is already finishing, so Back is checked on a second screen opened the
        // same way.
        SubscriptionActivity again = open();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
