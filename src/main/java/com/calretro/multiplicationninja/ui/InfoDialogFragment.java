/*
 * Builds an info dialog that explains the saved level in text, images and diagrams, with a banner
 * ad above it. onAttach stores the host activity, and onCreateDialog uses it to inflate
 * dialogView, which every helper then searches for its views. The fields level, dialogView,
 * adView, adRequest and analytics are shared by those helpers. The Next button moves level between
 * a first page and a second page, then redraws the same views in place. The ad loads only when the
 * app is not ad-free, its load events go to analytics, and onDestroy frees the banner.
 */
package com.calretro.multiplicationninja.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import app.ads.AppSettings;
import app.ads.MusicPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretro.multiplicationninja.R;
import com.calretro.multiplicationninja.views.DiagramMView;

/**
 * The level field selects what populateLevelInfo shows. Values 1–4 and 10–14 have their own cases,
 * and every other value, including 0, uses the default page.
 */
public class InfoDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Read from AppSettings in onCreateDialog, then changed only by the Next button, which swaps n
     * and n+10 for n from 0 to 4.
     */
    int level;
    /**
     * Set in onCreateDialog before showAdUnlessAdFree runs, so the ad listener callbacks always
     * find it assigned.
     */
    FirebaseAnalytics analytics;

    /**
     * Created in setupAdView and added as a child of the dialog's root layout. onDestroy destroys
     * it.
     */
    AdView adView;
    /**
     * Built as the last step of setupAdView and passed to loadAd by loadAdWithTracking.
     */
    com.google.android.gms.ads.AdRequest adRequest;
    /**
     * Stays null when the app is ad-free or there is no activity, which is why onDestroy checks it
     * first.
     */
    Runnable adRunnable;

    /**
     * Holds the host activity cast to the interface. Since the interface declares nothing, nothing
     * is ever called through it here.
     */
    InfoDialogListener listener;
    /**
     * Root of the inflated layout. Every findViewById in this class goes through it, so no helper
     * may run before onCreateDialog inflates it.
     */
    View dialogView;
    /**
     * Assigned in onAttach. Serves as the context for the builder, inflation, analytics and the
     * level lookup.
     */
    Activity activity;
    public InfoDialogFragment() {
        // level stays 0 until onCreateDialog reads the saved level.
        level = 0;
    }

    /**
     * Declares no methods; the host implements it only so the cast in onAttach succeeds.
     */
    public interface InfoDialogListener {
    }

    public void setInfoCallback(MusicPlayer callback)
    {
    }

    /**
     * Depends on onAttach having set activity, because every step below uses it as a context.
     * Returns an AlertDialog whose content is dialogView, and the fragment shows that dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // With a null root, the XML root's own layout_ attributes get no parent to apply to. The
        // builder then supplies the container.
        dialogView = View.inflate(activity, R.layout.fragment_infodialog, null);
        builder.setView(dialogView);

        // Order matters here. dialogView must be inflated before any helper looks views up in it,
        // and the ad view and request must exist before showAdUnlessAdFree may post
        // loadAdWithTracking. showAdUnlessAdFree runs after setupAdView, so its height of 0 replaces
        // the banner height set there.
        setupAdView();

        analytics = FirebaseAnalytics.getInstance(activity);
        // Must be read before populateLevelInfo, because that method's switch takes this value as
        // the page to draw.
        level = AppSettings.getLevel(activity.getApplicationContext());
        setupButtons();
        showAdUnlessAdFree();
        populateLevelInfo();

        // create only builds the dialog. DialogFragment shows it and ties its lifetime to the
        // fragment.
        return builder.create();

    }

    /**
     * Uses the context as the activity when it is one, otherwise falls back to getActivity(). The host must
     * implement InfoDialogListener or a ClassCastException naming it is thrown. With no
     * activity, listener stays null.
     */
    @Override
    public void onAttach(Context context) {
        // The superclass runs first so the fragment is attached before the host is inspected.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface

        if (context instanceof Activity){
            this.activity = (Activity) context;
        } else {
            this.activity = getActivity();
        }

        try {
            if(activity != null)
            {
                // Keep the host activity as the dialog listener
                listener = (InfoDialogListener) activity;
            }
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement InfoDialogListener");
        }
    }

    /**
     * The dismiss is passed on only when getActivity() returns something implementing OnDismissListener;
     * otherwise nothing else hears it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // DialogFragment handles its own dismissal before the activity is told about it.
        super.onDismiss(dialog);

        // This local hides the field of the same name. It uses the current getActivity() result,
        // not the context stored in onAttach.
        androidx.fragment.app.FragmentActivity activity = getActivity();

        // instanceof is false for null, so a detached fragment forwards nothing.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }


    /**
     * Removes the runnable only when showAdUnlessAdFree created one, and destroys the banner.
     */
    @Override
    public void onDestroy() {
        // Only a runnable created by showAdUnlessAdFree is passed to removeCallbacks.
        if (adRunnable != null)
            new Handler().removeCallbacks(adRunnable);
        if (adView != null)
            adView.destroy();
        // The superclass runs last, after the banner has been released.
        super.onDestroy();
    }

    /**
     * Chooses between collapsing the space reserved for the ad and loading the banner into it.
     * Needs adView and adRequest from setupAdView.
     */
    private void showAdUnlessAdFree() {
        // Leaves the ad space untouched when getActivity() returns null.
        if (getActivity() == null)
            return;
        // The application context is used only to read the ad-free setting.
        Context context = getActivity().getApplicationContext();

        // When the app is ad-free, height 0 shrinks both the Space and its background image, so
        // the dialog has no empty gap.
        if (AppSettings.isAdFree(context))
            setAdSpaceHeight(0);
        else {
            // Kept in a field so onDestroy can refer to it later.
            adRunnable = new Runnable() {
                @Override
                public void run() {
                    loadAdWithTracking();
                }
            };
            // On the UI thread, runOnUiThread runs the runnable at once. Called from
            // onCreateDialog, the load therefore starts before the dialog is returned.
            getActivity().runOnUiThread(adRunnable);
        }
    }

    /**
     * Resizes the reserved ad area, meaning the Space and the image behind it, to the given pixel
     * height. setupAdView calls it with the banner height, and showAdUnlessAdFree calls it with 0.
     */
    private void setAdSpaceHeight(int height)
    {
        Space spaceView = (Space) dialogView.findViewById(R.id.adSpaceInfo);
        ImageView spaceBg = (ImageView) dialogView.findViewById(R.id.adSpaceInfoBackground);

        // The cast requires the Space to sit inside a RelativeLayout. Under any other parent this
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
        params.height = height;
        spaceView.setLayoutParams(params);
        // Both views now hold the same params object, so a later change made through either one
        // resizes both.
        spaceBg.setLayoutParams(params);
    }

    /**
     * Sets titles, texts, colours and layout weights for the current level. It runs once at
     * creation and again on every Next click, reusing the same views. Whatever a case leaves unset
     * keeps its previous value. Example: going from level 1 to 11 keeps level 1's title, image and
     * parts texts, since case 11 never touches them. Going back to 1 gives tviLine10 weight 1
     * again after case 11 collapsed it.
     */
    private void populateLevelInfo() {

        // The first three set a zero height and a weight (3, 1, 0), so in a vertical parent the
        // weight decides the height. The last two do the same for width (1 or 0). A zero size with
        // zero weight collapses the view, which is how pages hide rows and columns. Each object is
        // handed to several views, so changing its fields later changes all of them.
        LinearLayout.LayoutParams linear30 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 3);
        LinearLayout.LayoutParams linear10 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        LinearLayout.LayoutParams linear00 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);

        LinearLayout.LayoutParams linear31 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams linear30vis = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0);

        TextView tv_infoTitle = (TextView) dialogView.findViewById(R.id.tvInfoTitle);
        ImageView iv_infoExample = (ImageView) dialogView.findViewById(R.id.ivInfoExample);
        TextView tviParts0 = (TextView) dialogView.findViewById(R.id.infoParts0);
        TextView tviParts1 = (TextView) dialogView.findViewById(R.id.infoParts1);
        TextView tviParts2 = (TextView) dialogView.findViewById(R.id.infoParts2);
        TextView tviParts3 = (TextView) dialogView.findViewById(R.id.infoParts3);
        TextView tviLine00 = (TextView) dialogView.findViewById(R.id.infoLine00);
        TextView tviLine01 = (TextView) dialogView.findViewById(R.id.infoLine01);
        TextView tviLine02 = (TextView) dialogView.findViewById(R.id.infoLine02);
        TextView tviLine03 = (TextView) dialogView.findViewById(R.id.infoLine03);
        LinearLayout llMiniList0 = (LinearLayout) dialogView.findViewById(R.id.infoMiniList0);
        LinearLayout llTableList = (LinearLayout) dialogView.findViewById(R.id.infoTableList);
        ImageView ivTable6 = (ImageView) dialogView.findViewById(R.id.infoTable6);
        TextView tviLine04 = (TextView) dialogView.findViewById(R.id.infoLine04);
        TextView tviLine04x = (TextView) dialogView.findViewById(R.id.infoLine04x);
        TextView tviLine05 = (TextView) dialogView.findViewById(R.id.infoLine05);
        TextView tviLine06 = (TextView) dialogView.findViewById(R.id.infoLine06);
        TextView tviLine07 = (TextView) dialogView.findViewById(R.id.infoLine07);
        LinearLayout llListSect3 = (LinearLayout) dialogView.findViewById(R.id.infoListSect3);
        LinearLayout llMiniList1 = (LinearLayout) dialogView.findViewById(R.id.infoMiniList1);
        DiagramMView diagram0 = (DiagramMView) dialogView.findViewById(R.id.infoDiag0);
        DiagramMView diagram1 = (DiagramMView) dialogView.findViewById(R.id.infoDiag1);
        TextView tviLine08 = (TextView) dialogView.findViewById(R.id.infoLine08);
        TextView tviLine09 = (TextView) dialogView.findViewById(R.id.infoLine09);
        TextView tviLine10 = (TextView) dialogView.findViewById(R.id.infoLine10);
        TextView tviLine11 = (TextView) dialogView.findViewById(R.id.infoLine11);


        // First pages are cases 1–4, second pages are cases 10–14, and default handles 0 and any
        // unmatched value.
        switch (level) {
            case 1:
                tv_infoTitle.setText(R.string.string_tvInfoTitle1);
                iv_infoExample.setImageResource(R.drawable.lvl_infow1);
                tviParts1.setText(R.string.tvInfoLvl1Parts1);
                tviLine00.setText(R.string.tvInfoLvl1Line0);
                llMiniList0.setLayoutParams(linear31);
                tviLine01.setText(R.string.tvInfoLvl1Line1);
                tviLine02.setText(R.string.tvInfoLvl1Line2);
                tviLine03.setText(R.string.tvInfoLvl1Line3);
                llTableList.setLayoutParams(linear30vis);
                tviLine04.setText(R.string.tvInfoLvl1Line4);
                tviLine04x.setLayoutParams(linear30vis);
                llMiniList1.setLayoutParams(linear31);
                tviLine05.setText(R.string.tvInfoLvl1Line5);
                tviLine06.setText(R.string.tvInfoLvl1Line6);
                tviLine07.setText(R.string.tvInfoLvl1Line7);
                diagram0.setLayoutParams(linear30vis);
                diagram1.setLayoutParams(linear30vis);
                tviLine08.setText(R.string.tvInfoLvl1Line8);
                tviLine08.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                tviLine09.setText(R.string.tvInfoLvl1Line9);
                tviLine10.setLayoutParams(linear10);
                tviLine10.setText(R.string.tvInfoLvl1Line10);
                tviLine11.setText(R.string.tvInfoLvl1Submark);
                break;
            case 2:
                tv_infoTitle.setText(R.string.string_tvInfoTitle2);
                iv_infoExample.setImageResource(R.drawable.lvl_infow2);
                tviParts0.setText(R.string.tvInfoLvl2Parts0);
                tviParts1.setText(R.string.tvInfoLvl2Parts1);
                tviParts2.setText(R.string.tvInfoLvl2Parts2);
                tviParts3.setText(R.string.tvInfoLvl2Parts3);
                tviLine00.setText(R.string.tvInfoLvl2Line0);
                llMiniList0.setLayoutParams(linear31);
                tviLine01.setText(R.string.tvInfoLvl2Line1);
                tviLine02.setText(R.string.tvInfoLvl2Line2);
                tviLine03.setText(R.string.tvInfoLvl2Line3);
                llTableList.setLayoutParams(linear30vis);
                tviLine04.setText(R.string.tvInfoLvl2Line4);
                tviLine04x.setLayoutParams(linear30vis);
                llListSect3.setLayoutParams(linear30);
                llMiniList1.setLayoutParams(linear31);
                tviLine05.setText(R.string.tvInfoLvl2Line5);
                tviLine06.setText(R.string.tvInfoLvl2Line6);
                tviLine07.setLayoutParams(linear00);
                diagram1.setLayoutParams(linear30vis);
                diagram0.setLayoutParams(linear30vis);
                tviLine08.setLayoutParams(linear30);
                tviLine08.setText(R.string.tvInfoLvl2Line8);
                tviLine08.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                tviLine09.setLayoutParams(linear10);
                tviLine10.setLayoutParams(linear10);
                tviLine11.setLayoutParams(linear10);
                tviLine09.setText(R.string.tvInfoLvl2Line9);
                tviLine10.setText(R.string.tvInfoLvl2Line10);
                tviLine11.setText(R.string.tvInfoLvl2Submark);
                break;
            case 3:
                tv_infoTitle.setText(R.string.string_tvInfoTitle3);
                iv_infoExample.setImageResource(R.drawable.lvl_infow3);
                tviParts0.setText(R.string.tvInfoLvl2Parts0);
                tviParts1.setText(R.string.tvInfoLvl2Parts1);
                tviParts2.setText(R.string.tvInfoLvl2Parts2);
                tviParts3.setText(R.string.tvInfoLvl2Parts3);
                tviLine00.setText(R.string.tvInfoLvl3Line0);
                llMiniList0.setLayoutParams(linear31);
                tviLine01.setText(R.string.tvInfoLvl3Line1);
                tviLine02.setText(R.string.tvInfoLvl3Line2);
                tviLine03.setText(R.string.tvInfoLvl3Line3);
                llTableList.setLayoutParams(linear30vis);
                tviLine04.setText(R.string.tvInfoLvl3Line4);
                tviLine04x.setLayoutParams(linear30vis);
                llListSect3.setLayoutParams(linear30);
                llMiniList1.setLayoutParams(linear31);
                tviLine05.setText(R.string.tvInfoLvl3Line5);
                tviLine06.setText(R.string.tvInfoLvl3Line6);
                tviLine07.setText("");
                diagram0.setLayoutParams(linear30vis);
                diagram1.setLayoutParams(linear30vis);
                tviLine08.setLayoutParams(linear10);
                tviLine08.setText(R.string.tvInfoLvl3Line8);
                tviLine08.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                tviLine09.setLayoutParams(linear10);
                tviLine10.setLayoutParams(linear10);
                tviLine11.setLayoutParams(linear10);
                tviLine09.setText(R.string.tvInfoLvl3Line9);
                tviLine10.setText(R.string.tvInfoLvl3Line10);
                tviLine11.setText(R.string.tvInfoLvl3Submark);
                break;
            case 4:
                tv_infoTitle.setText(R.string.string_tvInfoTitle4);
                iv_infoExample.setImageResource(R.drawable.lvl_infow4);
                tviParts0.setText(R.string.tvInfoLvl2Parts0);
                tviParts1.setText(R.string.tvInfoLvl2Parts1);
                tviParts2.setText(R.string.tvInfoLvl2Parts2);
                tviParts3.setText(R.string.tvInfoLvl2Parts3);
                tviLine00.setText(R.string.tvInfoLvl4Line0);
                llMiniList0.setLayoutParams(linear31);
                tviLine01.setText(R.string.tvInfoLvl4Line1);
                tviLine02.setText(R.string.tvInfoLvl4Line2);
                tviLine03.setText(R.string.tvInfoLvl4Line3);
                llTableList.setLayoutParams(linear30vis);
                tviLine04.setText(R.string.tvInfoLvl4Line4);
                tviLine04x.setLayoutParams(linear30vis);
                llListSect3.setLayoutParams(linear30);
                llMiniList1.setLayoutParams(linear31);
                tviLine05.setText(R.string.tvInfoLvl4Line5);
                tviLine06.setText(R.string.tvInfoLvl4Line6);
                tviLine07.setText("");
                diagram0.setLayoutParams(linear30vis);
                diagram1.setLayoutParams(linear30vis);
                tviLine08.setLayoutParams(linear10);
                tviLine08.setText(R.string.tvInfoLvl4Line8);
                tviLine08.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                tviLine09.setLayoutParams(linear10);
                tviLine09.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                tviLine10.setLayoutParams(linear10);
                tviLine10.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                tviLine11.setLayoutParams(linear10);
                tviLine09.setText(R.string.tvInfoLvl4Line9);
                tviLine10.setText(R.string.tvInfoLvl4Line10);
                // This second assignment replaces the linear10 set just above, so tviLine11 ends
                // with weight 3.
                tviLine11.setLayoutParams(linear30);
                tviLine11.setText(R.string.tvInfoLvl4Submark);
                break;
            //Parte 1
            case 10:
                tviLine00.setText(R.string.tvInfoLvl0LineX0);
                llMiniList0.setLayoutParams(linear30vis);
                llTableList.setLayoutParams(linear31);
                tviLine04.setText(R.string.tvInfoLvl0LineX4);
                tviLine04x.setLayoutParams(linear31);
                llMiniList1.setLayoutParams(linear30vis);
                diagram0.setLayoutParams(linear31);
                diagram1.setLayoutParams(linear31);
                tviLine08.setText(R.string.tvInfoLvl0LineX8);
                tviLine09.setText(R.string.tvInfoLvl0LineX9);
                tviLine10.setText(R.string.tvInfoLvl0LineX10);
                tviLine11.setText("");
                break;
            case 11:
                tviLine00.setText(R.string.tvInfoLvl1LineX0);
                llMiniList0.setLayoutParams(linear30vis);
                llTableList.setLayoutParams(linear31);
                // linear00 has zero height and zero weight, so the image takes no vertical room.
                ivTable6.setLayoutParams(linear00);
                tviLine04.setText(R.string.tvInfoLvl1LineX4);
                tviLine04x.setLayoutParams(linear30vis);
                llMiniList1.setLayoutParams(linear30vis);
                diagram0.setLayoutParams(linear31);
                diagram1.setLayoutParams(linear31);
                tviLine08.setText(R.string.tvInfoLvl1LineX8);
                tviLine08.setTextColor(getResources().getColor(R.color.colorYellowWinBackground));
                tviLine09.setText(R.string.tvInfoLvl1LineX9);
                tviLine10.setLayoutParams(linear00);
                tviLine11.setText("");
                break;
            case 12:
                tviLine00.setText(R.string.tvInfoLvl2LineX0);
                llMiniList0.setLayoutParams(linear30vis);
                llTableList.setLayoutParams(linear31);
                ivTable6.setLayoutParams(linear00);
                tviLine04.setText(R.string.tvInfoLvl2LineX4);
                tviLine04x.setText(R.string.tvInfoLvl2LineX4x);
                tviLine04x.setLayoutParams(linear31);
                llListSect3.setLayoutParams(linear30);
                llMiniList1.setLayoutParams(linear30vis);
                diagram0.setLayoutParams(linear31);
                diagram1.setLayoutParams(linear31);
                tviLine08.setText(R.string.tvInfoLvl2LineX8);
                tviLine08.setTextColor(getResources().getColor(R.color.colorYellowWinBackground));
                tviLine09.setLayoutParams(linear00);
                tviLine10.setLayoutParams(linear00);
                tviLine11.setLayoutParams(linear00);
                break;
            // Gives the two diagrams the same four values with the middle pair swapped: 4,6 for
            // the first and 6,4 for the second.
            case 13:
                tviLine00.setText(R.string.tvInfoLvl3LineX0);
                llMiniList0.setLayoutParams(linear30vis);
                llTableList.setLayoutParams(linear31);
                ivTable6.setLayoutParams(linear00);
                tviLine04.setText(R.string.tvInfoLvl3LineX4);
                llListSect3.setLayoutParams(linear30);
                llMiniList1.setLayoutParams(linear30vis);
                diagram0.setLayoutParams(linear31);
                diagram1.setLayoutParams(linear31);
                diagram0.setValues(0,4,6,2);
                diagram1.setValues(0,6,4,2);
                tviLine08.setLayoutParams(linear30);
                tviLine08.setText(R.string.tvInfoLvl3LineX8);
                tviLine08.setTextColor(getResources().getColor(R.color.colorYellowWinBackground));
                tviLine09.setLayoutParams(linear00);
                tviLine10.setLayoutParams(linear00);
                tviLine11.setLayoutParams(linear00);
                break;
            // Identical to case 13 in layout and diagram values. Only the string resources differ.
            case 14:
                tviLine00.setText(R.string.tvInfoLvl4LineX0);
                llMiniList0.setLayoutParams(linear30vis);
                llTableList.setLayoutParams(linear31);
                ivTable6.setLayoutParams(linear00);
                tviLine04.setText(R.string.tvInfoLvl4LineX4);
                llListSect3.setLayoutParams(linear30);
                llMiniList1.setLayoutParams(linear30vis);
                diagram0.setLayoutParams(linear31);
                diagram1.setLayoutParams(linear31);
                diagram0.setValues(0,4,6,2);
                diagram1.setValues(0,6,4,2);
                tviLine08.setLayoutParams(linear30);
                tviLine08.setText(R.string.tvInfoLvl4LineX8);
                tviLine08.setTextColor(getResources().getColor(R.color.colorYellowWinBackground));
                tviLine09.setLayoutParams(linear00);
                tviLine10.setLayoutParams(linear00);
                tviLine11.setLayoutParams(linear00);
                break;
            default:
                tviLine00.setText(R.string.tvInfoLvl0Line0);
                llMiniList0.setLayoutParams(linear31);
                llTableList.setLayoutParams(linear30vis);
                tviLine04.setText(R.string.tvInfoLvl0Line4);
                tviLine04x.setLayoutParams(linear30vis);
                llMiniList1.setLayoutParams(linear31);
                diagram0.setLayoutParams(linear30vis);
                diagram1.setLayoutParams(linear30vis);
                tviLine08.setText(R.string.tvInfoLvl0Line8);
                tviLine09.setText(R.string.tvInfoLvl0Line9);
                tviLine10.setText(R.string.tvInfoLvl0Line10);
                tviLine11.setText(R.string.tvInfoLvl0Submark);
                break;
        }
    }

    /**
     * Creates the banner, sizes it from the screen width and reserves its height in the ad space.
     * It then pins the banner to the dialog's root layout and builds the request that
     * loadAdWithTracking uses.
     */
    private void setupAdView() {
        adView = new AdView(getActivity().getApplicationContext());
        if (getActivity() == null)
            return;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);

        // Width of the default display in physical pixels, converted to dp below.
        int widthPixels = outPoint.x;

        if (getActivity() == null)
            return;
        float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        // Example: 1080 px at density 2.625 gives (1080 + 0.5) / 2.625 = 411.6, truncated to 411
        // dp, which selects BANNER. 1000 px at density 2 gives 500 dp, which selects FULL_BANNER.
        // 1536 px at density 2 gives 768 dp, which selects LEADERBOARD.
        int widthDp = (int)((widthPixels + 0.5f) / density);

        // Pick the widest banner size that fits the screen width in dp
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.BANNER;
        if (widthDp >= 728)
            adSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
        else if (widthDp >= 468)
            adSize = com.google.android.gms.ads.AdSize.FULL_BANNER;

        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        if (getActivity() == null)
            return;
        // Converts the chosen size's dp height to pixels for this device. BANNER is 50 dp tall,
        // which is 100 px at density 2.
        int adHeight = adView.getAdSize().getHeightInPixels(getActivity().getApplicationContext());
        // Reserves room for the banner before it loads, so the dialog content is laid out below
        // it.
        setAdSpaceHeight(adHeight);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner is pinned to the top edge and centred horizontally.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        RelativeLayout mainLayout = (RelativeLayout) dialogView.findViewById(R.id.infoAct_relativeLayout);
        // The banner goes straight into the root RelativeLayout, on top of the reserved Space.
        mainLayout.addView(adView, params);
        // Built once and kept in a field, so the later load does not need to rebuild it.
        adRequest =
                new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    /**
     * Wires the two buttons. Next redraws the dialog with the other page of the same level, and
     * Back closes the dialog.
     */
    private void setupButtons() {
        Button btnInfoNext = (Button) dialogView.findViewById(R.id.btnInfoNext);
        Button btnInfoBack = (Button) dialogView.findViewById(R.id.btnInfoBack);

        btnInfoNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switch between a level's first page and its second page (level + 10)
                level = level==0 ? 10 : level==10 ? 0 : level;
                // Each assignment in this chain maps only its own pair, so at most one of them
                // changes the value. For example, 2 passes the first two unchanged, becomes 12
                // here, and stays 12 through the rest. Values outside 0–4 and 10–14 never change,
                // so Next then redraws the same page.
                level = level==1 ? 11 : level==11 ? 1 : level;
                level = level==2 ? 12 : level==12 ? 2 : level;
                level = level==3 ? 13 : level==13 ? 3 : level;
                level = level==4 ? 14 : level==14 ? 4 : level;
                // Redraws on the same views, so anything the new case leaves unset keeps the
                // previous page's setting.
                populateLevelInfo();
            }
        });

        btnInfoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss, which forwards the event to the activity when it is a
                // dismiss listener.
                dismiss();
            }
        });
    }

    /**
     * Starts loading the banner with the stored request, then attaches a listener. The listener
     * logs a select_content event, with category ADS and the same item id, whenever an ad loads,
     * fails to load or opens.
     */
    private void loadAdWithTracking() {
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "ADS");
                bundle.putString("content_type", "AdLoaded");
                bundle.putString("item_id", "TableAdMob");
                // The only difference between the three events is the content_type string.
                analytics.logEvent("select_content", bundle);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "ADS");
                bundle.putString("content_type", "AdFailedToLoad");
                bundle.putString("item_id", "TableAdMob");
                analytics.logEvent("select_content", bundle);
            }

            @Override
            public void onAdOpened() {
                // Opening is logged separately from loading, so the two counts can be compared.
                super.onAdOpened();
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "ADS");
                bundle.putString("content_type", "AdOpened");
                bundle.putString("item_id", "TableAdMob");
                analytics.logEvent("select_content", bundle);
            }
        });
    }
}
