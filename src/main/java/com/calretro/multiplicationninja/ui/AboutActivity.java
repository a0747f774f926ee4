/*
 * Shows an about screen whose button handlers open the privacy page, the store listing and a
 * language screen, and which sells and restores a one-off in-app item that turns ads off. Creation
 * calls updateAdFreeButton, which opens a billing connection only while the saved ad-free flag is
 * unset; once setup succeeds, owned and acknowledged purchases are restored. Purchases started by
 * btnPurchaseAdFree come back through onPurchasesUpdated, because the activity registers itself as
 * the billing client's listener. Every path to ad-free runs through grantAdFree, which saves the
 * flag and then turns the button into a disabled thank-you label.
 */
package com.calretro.multiplicationninja.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AppSettings;
import app.ads.SoundPlayer;
import app.ads.TextScaler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretro.multiplicationninja.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PurchasesUpdatedListener so that startBillingConnection can pass this activity to
 * setListener and receive every purchase result.
 */
public class AboutActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
    private FirebaseAnalytics analytics;
    /**
     * Built only in startBillingConnection, so it stays null when the ad-free flag was already set
     * at creation; onDestroy checks for that case.
     */
    BillingClient billingClient;

    SoundPlayer soundPlayer;

    //---------------------------------------------------------------------------------------------
    //OnCreate
    //---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextScaler.applyTextSizes(this, 3);

        //Analytics
        // Obtain the FirebaseAnalytics instance.
        this.analytics = FirebaseAnalytics.getInstance(this);

        //audio
        soundPlayer = new SoundPlayer(this, 3);

        // Runs after setContentView so that the button lookup in updateAdFreeButton can find its
        // view.
        updateAdFreeButton();
    }
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        //billing
        if(billingClient != null)
        {
            // Releases the billing service connection opened in startBillingConnection.
            billingClient.endConnection();
        }

        super.onDestroy();
    }

    //---------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the request or result code, returning from any activity started for a result,
        // such as LanguageActivity with request code 4, closes this screen too.
        finish();
    }
    //---------------------------------------------------------------------------------------------

    //* all the button clicks


    //---------------------------------------------------------------------------------------------
    //privacy
    //---------------------------------------------------------------------------------------------
    public void btnAboutPrivacyPolicy(View view)
    {
        String url = "https://apps.example/privacy-policy-ninja/";

        try
        {
            // Opening a link needs an installed app that handles ACTION_VIEW for web URLs; any
            // exception from this attempt drops to the fallback below.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);

        }
        catch (Exception e)
        {
            // Falls back to the site root instead of the policy page.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/"));
            startActivity(i);
        }

        //analytics
        Bundle analyticsData = new Bundle();
        analyticsData.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PrivacyPolicy");
        // The event is logged whether the first link or the fallback was opened.
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, analyticsData);
    }
    //---------------------------------------------------------------------------------------------
    //rate
    //---------------------------------------------------------------------------------------------
    public void btnAboutRate(View view)
    {
        // The market scheme asks an installed store app to open this app's own listing, built from
        // the running package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try
        {
            startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            // Reached only when no app handles the market scheme; the same listing then opens as a
            // web page.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        }

        soundPlayer.playSound(this.getApplicationContext(), 2);

        //analytics
        Bundle analyticsData = new Bundle();
        analyticsData.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Rate");
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, analyticsData);
    }

    //---------------------------------------------------------------------------------------------
    //back
    //---------------------------------------------------------------------------------------------
    public void btnAboutBack(View view)
    {
        soundPlayer.playSound(this.getApplicationContext(), 2);
        finish();
    }

    //---------------------------------------------------------------------------------------------
    //language button
    //---------------------------------------------------------------------------------------------
    public void btnAboutLanguage(View view)
    {
        Intent i = new Intent(AboutActivity.this, LanguageActivity.class);
        // The request code 4 is not checked in onActivityResult, which finishes on any result.
        this.startActivityForResult(i, 4);

        //audio
        soundPlayer.playSound(this.getApplicationContext(), 2);

        //analytics
        Bundle analyticsData = new Bundle();
        analyticsData.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EnteredLangAct");
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, analyticsData);
    }

    //-------------------------------------------------------------------------------------
    //Billing methods

    //---------------------------------------------------------------------------------------------
    public void btnPurchaseAdFree(View view)
    {
        List<String> skuList = new ArrayList<>();
        // This product id must match the one restorePurchases compares against.
        skuList.add("no_ads");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);

        // The query is asynchronous, so the billing flow is launched only inside the listener, and
        // its outcome arrives later in onPurchasesUpdated rather than here.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList)
            {
                // the query can fail and return no details
                if (skuDetailsList == null || skuDetailsList.isEmpty())
                {
                    return;
                }

                // Only one product id was requested, so the first entry is the ad-free item.
                SkuDetails adFreeSkuDetails = skuDetailsList.get(0);

                BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                flowBuilder.setSkuDetails(adFreeSkuDetails);
                BillingFlowParams billingFlowParams = flowBuilder.build();

                // Shows the billing purchase screen over this activity.
                billingClient.launchBillingFlow(AboutActivity.this, billingFlowParams);
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    // this callback method is called when purchases are updated
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        Bundle analyticsData = new Bundle();
        analyticsData.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "IAP");
        analyticsData.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "BillingPurchase");
        // The raw response code is logged as text, for example 7 becomes "7", before the switch
        // acts on it.
        analyticsData.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(billingResult.getResponseCode()));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsData);

        // The cases use BillingClient.BillingResponseCode values: -1 SERVICE_DISCONNECTED, 0 OK, 1
        // USER_CANCELED, 2 SERVICE_UNAVAILABLE, 6 ERROR and 7 ITEM_ALREADY_OWNED; any other code
        // only produces the analytics event above.
        switch(billingResult.getResponseCode())
        {
            case  -1:
            {
                Toast.makeText(this, R.string.string_iapError, Toast.LENGTH_LONG).show();
                break;
            }
            case    0:
            {
                // An OK result can still carry a null list, which is skipped.
                if (purchases != null)
                {
                    for (Purchase purchase : purchases)
                    {
                        // Pending purchases fail this check and grant nothing until a later update
                        // reports them as PURCHASED.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        {
                            // Ad-free is granted as soon as a PURCHASED entry is seen, without
                            // waiting for the acknowledgement result.
                            grantAdFree();

                            if (!purchase.isAcknowledged())
                            {
                                AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
                                params.setPurchaseToken(purchase.getPurchaseToken());
                                // The acknowledgement callback is empty, so its result is neither
                                // checked nor retried.
                                billingClient.acknowledgePurchase(params.build(), new AcknowledgePurchaseResponseListener()
                                {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                                    {
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            }

            case    1:
            {
                //user closed purchase window
                break;
            }
            case    2:  //fall through
            case    6:
            {
                Toast.makeText(this, R.string.string_iapError, Toast.LENGTH_LONG).show();
                break;
            }
            case    7:
            {
                // The store reports the item as already owned, so the flag is set without a new
                // purchase.
                grantAdFree();
                break;
            }
        }
    }

    //-------------------------------------------------------------------------------------
    private void startBillingConnection()
    {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The billing library requires pending purchases to be enabled before build() is called.
        builder.enablePendingPurchases();
        builder.setListener(this);
        // Replaces any earlier client; this method runs again only while the ad-free flag is still
        // unset.
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Restoring runs only after a successful setup, since querying purchases needs
                    // a connected client.
                    restorePurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    //-------------------------------------------------------------------------------------
    private void restorePurchases()
    {
        // Reads the client's record of owned in-app items; the call returns synchronously.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchaseList = purchasesResult.getPurchasesList();
        for(Purchase purchase : purchaseList)
        {
            // Only acknowledged purchases of the ad-free item count here, so an owned but
            // unacknowledged purchase is granted only through onPurchasesUpdated.
            if(purchase.getSku().equals("no_ads") && purchase.isAcknowledged())
            {
                grantAdFree();
            }
        }

    }

    //-------------------------------------------------------------------------------------
    private void grantAdFree()
    {
        // The flag must be saved before updateAdFreeButton runs; otherwise that call would see
        // ad-free still unset and open another billing connection instead of updating the button.
        AppSettings.setAdFree(this, true);
        updateAdFreeButton();
    }

    //-------------------------------------------------------------------------------------
    private void updateAdFreeButton()
    {
        // While ad-free is unset, the billing connection is what can later restore the purchase
        // and call back into this method through grantAdFree.
        if(!AppSettings.isAdFree(this))
        {
            startBillingConnection();
        }
        else
        {
            Button btnAdFree = findViewById(R.id.btnAboutRemoveAds);
            // The lookup may find nothing, so the button changes are skipped when the view is
            // missing.
            if(btnAdFree != null)
            {
                btnAdFree.setBackgroundResource(R.drawable.color_thankyou_button_background);
                btnAdFree.setText(R.string.string_iapThankYou);
                // Disabling the button stops btnPurchaseAdFree from being tapped again once
                // ad-free is granted.
                btnAdFree.setEnabled(false);
            }
        }
    }
}
