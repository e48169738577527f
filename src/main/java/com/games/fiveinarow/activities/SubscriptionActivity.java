/*
 * Shows the ad-removal subscription screen: it lists the monthly and yearly plans, marks the ones
 * already owned, and starts a purchase or plan switch on a button tap. Each resume rebuilds the
 * product ID list and a new BillingManager. Once the billing connection is ready, it queries
 * product details and current purchases, and the results come back through the listener callbacks.
 * Those callbacks fill the two plan cards and record in SessionManager whether a known plan is
 * owned. That stored flag decides whether the ad banner is loaded and whether a purchase replaces
 * the other plan.
 */
package com.games.fiveinarow.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.games.fiveinarow.R;
import com.games.fiveinarow.utils.BillingManager;
import com.games.fiveinarow.utils.SessionManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {

    public static final String TAG = "SubscriptionActivity";
    private TextView mMonthlyTitleTv, mMonthlyDescriptionTv, mMonthlyPeriodTv, mMonthlyPriceTv;
    private TextView mYearlyTitleTv, mYearlyDescriptionTv, mYearlyPeriodTv, mYearlyPriceTv;

    private TextView mInternetCheckTv, mSubsDescriptionTv;
    private TextView mMonthlyPurchaseStatusTv, mYearlyPurchaseStatusTv;

    private CardView mMonthlyCardView, mYearlyCardView;
    private Button mMonthlyBtn, mYearlyBtn, mMonthlySubscriptionDeeplinkBtn, mYearlySubscriptionDeeplinkBtn;


    /**
     * Replaced on every onResume; all purchase and query calls go through the latest instance.
     */
    private BillingManager mBillingManager;
    /**
     * Index 0 is the monthly product ID and index 1 the yearly one, and every callback relies on
     * that order.
     */
    private List<String> skuList;
    private SessionManager mSessionManager;

    /**
     * Filled in onQueryCurrentPurchases with one purchase token per owned product ID; a later
     * purchase of the same ID overwrites the earlier token.
     */
    private Map<String, String> myPurchaseToken = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        mSessionManager = new SessionManager(getApplicationContext());

        mMonthlyCardView = findViewById(R.id.monthly_cardview);
        mYearlyCardView = findViewById(R.id.yearly_cardview);
        mMonthlyTitleTv = findViewById(R.id.monthly_title_tv);
        mMonthlyDescriptionTv = findViewById(R.id.monthly_description_tv);
        mMonthlyPeriodTv = findViewById(R.id.monthly_period_tv);
        mMonthlyPriceTv = findViewById(R.id.monthly_price_tv);

        mYearlyTitleTv = findViewById(R.id.yearly_title_tv);
        mYearlyDescriptionTv = findViewById(R.id.yearly_description_tv);
        mYearlyPeriodTv = findViewById(R.id.yearly_period_tv);
        mYearlyPriceTv = findViewById(R.id.yearly_price_tv);

        mInternetCheckTv = findViewById(R.id.internet_check);
        mSubsDescriptionTv = findViewById(R.id.subs_description);
        mMonthlyPurchaseStatusTv = findViewById(R.id.monthly_purchase_status);
        mYearlyPurchaseStatusTv = findViewById(R.id.yearly_purchase_status);

        mMonthlyBtn = findViewById(R.id.monthly_subscription_btn);
        mYearlyBtn = findViewById(R.id.yearly_subscription_btn);
        mMonthlySubscriptionDeeplinkBtn = findViewById(R.id.monthly_subscription_deeplink_btn);
        mYearlySubscriptionDeeplinkBtn = findViewById(R.id.yearly_subscription_deeplink_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list must be built before billing starts, because the billing callbacks read skuList
        // by index and would fail on a null list.
        setSkuList();
        setUpBilling();
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setUpBilling() {
        mBillingManager = new BillingManager(this, this);
    }

    /**
     * Loads a banner request, then shows or hides the banner view from the stored subscription
     * flag.
     */
    private void setUpAd() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (!mSessionManager.getSubscription()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void setSkuList() {
        skuList = new ArrayList<>();
        skuList.add("remove.advertisement.monthly");
        skuList.add("remove.advertisement.yearly");
    }

    /**
     * A null oldSkuID buys the plan outright; a non-null ID asks billing to replace that existing
     * subscription.
     */
    private void initiatePurchaseFlow(final SkuDetails skuDetails, String oldSkuID) {
        Log.d(TAG, " SKU Details: " + skuDetails.getTitle());
        if (mBillingManager.areSubscriptionsSupported()) {
            mBillingManager.initiatePurchaseFlow(skuDetails, oldSkuID);
        } else {
            Toast.makeText(this, "Subscription feature is not supported in this device.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs only after the billing connection reports OK; both queries answer later through
     * onSkuDetailsResponse and onQueryCurrentPurchases.
     */
    @Override
    public void onBillingClientSetupFinished() {
        mBillingManager.querySkuDetails();
        mBillingManager.queryPurchases();
    }

    @Override
    public void onQueryCurrentPurchases(List<Purchase> purchases) {
        // Set only when a purchase matches one of the two known IDs; other products reach the
        // continue and never set it.
        boolean hasSubscription = false;
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(skuList.get(0))) {
                myPurchaseToken.put(skuList.get(0), purchase.getPurchaseToken());
                mMonthlyBtn.setVisibility(View.GONE);
                mMonthlyPurchaseStatusTv.setVisibility(View.VISIBLE);
                mMonthlySubscriptionDeeplinkBtn.setVisibility(View.VISIBLE);
                mMonthlySubscriptionDeeplinkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://play.google.com/store/account/subscriptions?sku=" + skuList.get(0) + "&package=" + getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                    }
                });
                // Restores the yearly controls when the yearly plan was marked owned earlier in
                // this list, so only one card shows as owned. With purchases [monthly, yearly],
                // monthly is marked first, and then the yearly pass restores the monthly button,
                // leaving yearly shown as owned.
                if (mYearlyBtn.getVisibility() == View.GONE) {
                    mYearlyBtn.setVisibility(View.VISIBLE);
                    mYearlySubscriptionDeeplinkBtn.setVisibility(View.GONE);
                    mYearlyPurchaseStatusTv.setVisibility(View.GONE);
                }
            } else if (purchase.getSku().equals(skuList.get(1))) {
                myPurchaseToken.put(skuList.get(1), purchase.getPurchaseToken());
                mYearlyBtn.setVisibility(View.GONE);
                mYearlyPurchaseStatusTv.setVisibility(View.VISIBLE);
                mYearlySubscriptionDeeplinkBtn.setVisibility(View.VISIBLE);
                mYearlySubscriptionDeeplinkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://play.google.com/store/account/subscriptions?sku=" + skuList.get(1) + "&package=" + getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                    }
                });
                if (mMonthlyBtn.getVisibility() == View.GONE) {
                    mMonthlyBtn.setVisibility(View.VISIBLE);
                    mMonthlySubscriptionDeeplinkBtn.setVisibility(View.GONE);
                    mMonthlyPurchaseStatusTv.setVisibility(View.GONE);
                }
            } else {
                // Purchases of other products don't count as a subscription
                continue;
            }
            hasSubscription = true;
        }

        // The stored flag is overwritten on each query, so with no matching purchase it becomes
        // false and the banner is set up.
        mSessionManager.setSubscription(hasSubscription);
        if (!mSessionManager.getSubscription()) {
            setUpAd();
        }
    }

    /*
     * Invoked whenever the purchases list was updated;
     * the current purchases are queried again.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // The passed list is not used; the screen is refreshed from a fresh purchase query
        // instead.
        mBillingManager.queryPurchases();
    }

    @Override
    public void onSkuDetailsResponse(final List<SkuDetails> skuDetailsList) {
        // Billing periods come as ISO 8601 durations, and the two arrays pair by index, so P1M
        // maps to Monthly. A period not in the table leaves the period text as the layout has it.
        String[] period = new String[]{"P1W", "P1M", "P3M", "P6M", "P1Y"};
        String[] period_formatted = new String[]{"Weekly", "Monthly", "3 Months", "6 Months", "Yearly"};

        // The connectivity notice is hidden only when at least one product came back; an empty
        // list leaves it shown.
        if (skuDetailsList.size() > 0) {
            mInternetCheckTv.setVisibility(View.INVISIBLE);
        }

        for (final SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(skuList.get(0))) {
                mMonthlyCardView.setVisibility(View.VISIBLE);
                // Keeps the text before the first "(Weight"; a title without it is shown whole.
                mMonthlyTitleTv.setText(skuDetails.getTitle().split("\\(Weight")[0]);
                mMonthlyDescriptionTv.setText(skuDetails.getDescription());
                mMonthlyDescriptionTv.setVisibility(View.GONE);
                String sku_period = skuDetails.getSubscriptionPeriod();
                for (int i = 0; i < period.length; i++) {
                    if (sku_period.equals(period[i])) {
                        mMonthlyPeriodTv.setText("Billing Period : " + period_formatted[i]);
                        break;
                    }
                }
                mMonthlyPriceTv.setText(skuDetails.getPrice());

                mMonthlyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag read here is the one the last purchase query stored, so a
                        // subscriber tapping monthly switches from the yearly plan.
                        if (mSessionManager.getSubscription()) {
                            initiatePurchaseFlow(skuDetails, skuList.get(1));
                        } else {
                            initiatePurchaseFlow(skuDetails, null);
                        }
                    }
                });
            } else if (skuDetails.getSku().equals(skuList.get(1))) {
                mYearlyCardView.setVisibility(View.VISIBLE);
                mYearlyTitleTv.setText(skuDetails.getTitle().split("\\(Weight")[0]);
                mYearlyDescriptionTv.setText(skuDetails.getDescription());
                mYearlyDescriptionTv.setVisibility(View.GONE);
                String sku_period = skuDetails.getSubscriptionPeriod();
                for (int i = 0; i < period.length; i++) {
                    if (sku_period.equals(period[i])) {
                        mYearlyPeriodTv.setText("Billing Period : " + period_formatted[i]);
                        break;
                    }
                }


                String financial = skuDetails.getPrice();
                try {
                    // Removes every run of characters other than digits and dots, plus any dot not
                    // followed by a digit. For example, "Rs. 1,200.00" becomes "1200.00", which
                    // divided by 12 gives 100.0.
                    Double doubleValue= Double.parseDouble(financial.replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
                    doubleValue/=12;

                    // Going through the string form and HALF_UP at scale 2 gives a two-decimal
                    // figure. For example, 23.99 / 12 = 1.99916… becomes "2.00".
                    String monthly=new BigDecimal(String.valueOf(doubleValue)).setScale(2, RoundingMode.HALF_UP).toString();
                    String generated = financial + " ( " + skuDetails.getPriceCurrencyCode()+" " +monthly +" / Month ) ";
                    mYearlyPriceTv.setText(generated);
                }
                catch (Exception e)
                {
                    // Reached when the stripped price cannot be parsed, for example when it is
                    // empty; the plain store price is shown without the monthly figure.
                    mYearlyPriceTv.setText(financial);
                }


                mYearlyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSessionManager.getSubscription()) {
                            // A subscriber tapping yearly passes the monthly ID as the old
                            // product, so billing replaces the monthly plan.
                            initiatePurchaseFlow(skuDetails, skuList.get(0));
                        } else {
                            initiatePurchaseFlow(skuDetails, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow goes back the same way the system back button does.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
