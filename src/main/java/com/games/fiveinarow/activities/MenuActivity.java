/*
 * Main menu that starts games or settings, shows an interstitial ad first to non-subscribers, and
 * refreshes the subscription flag from billing. A click stores gameMode before the ad may be
 * shown, because the ad's close listener reads it to choose between the game and settings. The
 * billing setup callback queries purchases, and the result is stored in SessionManager, which sets
 * the banner's visibility. Exit goes through a confirmation dialog to CloseAppActivity.closeApp.
 */
package com.games.fiveinarow.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.games.fiveinarow.R;
import com.games.fiveinarow.dialogs.AboutDialog;
import com.games.fiveinarow.utils.BillingManager;
import com.games.fiveinarow.utils.SessionManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends Activity implements View.OnClickListener, BillingManager.BillingUpdatesListener {

    private InterstitialAd interstitial;
    /**
     * 1 means one player, 0 two players, and -1 the settings screen. It is read by the
     * interstitial close listener and passed to GameActivity as "game_mode".
     */
    private int gameMode = 1;
    private BillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial starts loading before the layout is set, so it has the most time to be
        // ready by the first click.
        SetupInterstitialAd();
        setContentView(R.layout.activity_menu);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        preUi();
        setBillingInfo();
    }

    private void setBillingInfo() {
        // This activity receives the billing callbacks below.
        mBillingManager = new BillingManager(this, this);
    }

    @Override
    public void onBillingClientSetupFinished() {
        // The purchase query can only run once the client is ready; its answer arrives in
        // onQueryCurrentPurchases.
        mBillingManager.queryPurchases();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
    }

    @Override
    public void onQueryCurrentPurchases(List<Purchase> purchases) {
        // It stays false unless some purchase matches one of the two ad-removal products, so an
        // empty list clears any stored subscription.
        boolean hasSubscription = false;
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("remove.advertisement.monthly");
        skuList.add("remove.advertisement.yearly");

        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(skuList.get(0)) || purchase.getSku().equals(skuList.get(1))) {
                hasSubscription = true;
            }
        }

        // The stored flag is updated and then read back to show or hide the banner. The ad is
        // requested either way.
        SessionManager session = new SessionManager(getApplicationContext());
        session.setSubscription(hasSubscription);
        AdView adView = this.findViewById(R.id.act_mnu_adv_bottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (!session.getSubscription()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
    }

    /**
     * The banner's first visibility comes from the stored flag, before billing has answered;
     * onQueryCurrentPurchases may change it later.
     */
    private void preUi() {
        this.findViewById(R.id.act_mnu_btn_new_game_one_player).setOnClickListener(this);
        this.findViewById(R.id.act_mnu_btn_new_game_two_player).setOnClickListener(this);
        this.findViewById(R.id.act_mnu_btn_settings).setOnClickListener(this);
        this.findViewById(R.id.act_mnu_btn_about).setOnClickListener(this);
        this.findViewById(R.id.act_mnu_btn_exit).setOnClickListener(this);
        AdView adView = this.findViewById(R.id.act_mnu_adv_bottom);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("128de332")
                .build();
        adView.loadAd(adRequest);
        SessionManager session = new SessionManager(getApplicationContext());
        if (!session.getSubscription()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void SetupInterstitialAd() {
        interstitial = new InterstitialAd(MenuActivity.this);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested on every close, so a later click can show one again.
                requestNewInterstitial();
                if (gameMode != -1)
                    beginPlayingGame();
                else
                    OpenSettings();
            }
        });
        requestNewInterstitial();
    }

    private void OpenSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void beginPlayingGame() {
        Intent i = new Intent(this, GameActivity.class);
        // GameActivity.initGame reads this extra and uses mode 1 when it is missing.
        i.putExtra("game_mode", gameMode);
        startActivity(i);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        interstitial.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        SessionManager session = new SessionManager(getApplicationContext());
        switch (v.getId()) {
            case R.id.act_mnu_btn_new_game_one_player:
                gameMode = 1;
                // The ad is shown only when it has loaded and the user has no subscription;
                // otherwise the game starts at once, with no ad.
                if (interstitial.isLoaded() && !session.getSubscription()) {
                    interstitial.show();
                } else {
                    beginPlayingGame();
                }
                break;
            case R.id.act_mnu_btn_new_game_two_player:
                gameMode = 0;
                if (interstitial.isLoaded() && !session.getSubscription()) {
                    interstitial.show();
                } else {
                    beginPlayingGame();
                }
                break;
            case R.id.act_mnu_btn_settings:
                gameMode = -1;
                if (interstitial.isLoaded() && !session.getSubscription()) {
                    interstitial.show();
                } else {
                    OpenSettings();
                }
                break;
            case R.id.act_mnu_btn_about:
                new AboutDialog(this).show();
                break;
            case R.id.act_mnu_btn_exit:
                // Exit uses the same confirmation as the back button.
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Are you sure to exit ?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // closeApp also finishes this menu, because it is passed an Activity.
                        CloseAppActivity.closeApp(MenuActivity.this);
                    }
                })
                .show();
    }
}
