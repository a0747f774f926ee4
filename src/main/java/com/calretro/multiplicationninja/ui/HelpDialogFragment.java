/*
 * Builds the help dialog from its layout. Its buttons save the number pad layout and sound choices
 * to AppSettings, then recolor every button from the stored values, so the highlight always
 * follows the saved state. onCreateDialog drives setup: it inflates rootView, sizes the ad space
 * and inserts the banner, wires the buttons, and last starts the ad load. When the app is ad-free,
 * the ad space is instead collapsed to zero height. Ad outcomes are logged to analytics, and the
 * info button opens a separate info dialog. The sound and music players come from setters and are
 * checked for null before use.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.fragment.app.FragmentManager;

import app.ads.AppSettings;
import app.ads.MusicPlayer;
import app.ads.SoundPlayer;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretro.multiplicationninja.R;

/**
 * Help dialog where the player picks the number pad layout and turns sound on or off. It also
 * shows a banner ad unless the app is ad-free. The host activity must implement
 * HelpDialogListener, which onAttach enforces.
 */
public class HelpDialogFragment extends androidx.fragment.app.DialogFragment {
    FirebaseAnalytics analytics;
    SoundPlayer soundPlayer;
    MusicPlayer musicPlayer;
    Activity activity;
    View rootView;
    com.google.android.gms.ads.AdView adView;
    com.google.android.gms.ads.AdRequest adRequest;
    HelpDialogListener listener;
    /**
     * Set only on the path where ads are shown; onDestroy passes it to removeCallbacks.
     */
    Runnable adRunnable;
    /**
     * Declares no methods; onAttach only checks that the host activity implements it.
     */
    public interface HelpDialogListener {
    }

    /**
     * Does nothing once the fragment is detached. With ads enabled, it hands loadAdWithListener to
     * runOnUiThread, which runs it at once when already on the UI thread. When ad-free, it sets
     * the ad space to 0, replacing the banner height that createAdView applied earlier.
     */
    private void loadAdUnlessAdFree() {
        if(getActivity() == null) {
            return;
        }
        if(!AppSettings.isAdFree(getActivity().getApplicationContext())) {
            adRunnable = new Runnable() {
                @Override
                public void run() {
                    loadAdWithListener();
                }
            };
            getActivity().runOnUiThread(adRunnable);
        }
        else {
            setAdSpaceHeight(0);
        }
    }

    /**
     * Both the spacer and its background image get the same LayoutParams object, so they always
     * share one height. A height of 0 hides the strip. The cast requires the spacer's parent to be
     * a RelativeLayout.
     */
    private void setAdSpaceHeight(int adHeight) {
        Space adSpace = rootView.findViewById(R.id.adSpaceHelp);
        ImageView adSpaceBackground = rootView.findViewById(R.id.adSpaceHelpBackground);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adSpace.getLayoutParams();
        lp.height = adHeight;
        adSpace.setLayoutParams(lp);
        adSpaceBackground.setLayoutParams(lp);
    }

    /**
     * Picks the widest standard banner that fits the screen, reserves its pixel height in the ad
     * space, adds the view top-centered in the dialog's layout, and builds the request that
     * loadAdWithListener sends. The first line calls getActivity() before any null check, so the
     * fragment must be attached when this runs.
     */
    private void createAdView() {
        adView = new com.google.android.gms.ads.AdView(getActivity().getApplicationContext());
        if(getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            int screenWidth = outPoint.x;
            if (getActivity() != null) {
                // Screen width in dp picks the banner size
                int screenWidthDp = (int) ((screenWidth + 0.5f) / getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
                // The 0.5 is added to the pixel width before dividing by density. Example: 1080 px
                // at density 2.625 gives 1080.5 / 2.625 = 411 dp, below 468, so BANNER is kept.
                // 1536 px at density 2.0 gives 768 dp, so LEADERBOARD is chosen.
                com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.BANNER;
                if (screenWidthDp >= 728) {
                    adSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
                } else if (screenWidthDp >= 468) {
                    adSize = com.google.android.gms.ads.AdSize.FULL_BANNER;
                }
                adView.setAdSize(adSize);
                adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                if(getActivity() != null) {
                    // Converts the chosen size to pixels for this device, so the space is reserved
                    // before any ad arrives.
                    setAdSpaceHeight(adView.getAdSize().getHeightInPixels(getActivity().getApplicationContext()));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    RelativeLayout lay = rootView.findViewById(R.id.helpAct_relativeLayout);
                    lay.addView(adView, params);
                    // Built once here and reused by loadAdWithListener.
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                }
            }

        }
    }

    /**
     * Each setting button stores its choice first and then calls updateButtonStates, so the
     * highlight is read back from AppSettings rather than set from the click. Clicks that arrive
     * after the fragment detaches change nothing.
     */
    private void setupButtons() {
        Button btnCalcLayout = rootView.findViewById(R.id.btnHelpNumPadCalc);
        Button btnPhoneLayout = rootView.findViewById(R.id.btnHelpNumPadPhone);
        Button btnSoundOn = rootView.findViewById(R.id.btnHelpSoundOn);
        Button btnSoundOff = rootView.findViewById(R.id.btnHelpSoundOff);
        Button btnHelpBack = rootView.findViewById(R.id.btnHelpBack);
        Button btnHelpInfo = rootView.findViewById(R.id.btnHelpInfo);

        btnCalcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AppSettings.setCalculatorLayout(getActivity().getApplicationContext(), true);
                    updateButtonStates();
                }
            }
        });

        btnPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AppSettings.setCalculatorLayout(getActivity().getApplicationContext(), false);
                    updateButtonStates();
                }
            }
        });

        btnSoundOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AppSettings.setSoundEnabled(getActivity().getApplicationContext(), true);
                    updateButtonStates();
                    // musicPlayer stays null unless setMusicPlayer was called.
                    if (musicPlayer != null) {
                        musicPlayer.play(getActivity(), 100, true);
                    }
                }
            }
        });

        btnSoundOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AppSettings.setSoundEnabled(getActivity().getApplicationContext(), false);
                    updateButtonStates();
                    if(musicPlayer != null) {
                        musicPlayer.stop();
                    }
                }
            }
        });

        btnHelpBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnHelpInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // soundPlayer stays null when the system recreated the dialog, since only the host's
                // setSoundPlayer sets it; the info page then opens without the click sound.
                if(activity != null && soundPlayer != null) {
                    soundPlayer.playSound(activity.getApplicationContext(), 2);
                }
                // Turning off cancelable means the back key and outside touches do not dismiss the
                // info dialog.
                androidx.fragment.app.DialogFragment infoDialog = showInfoDialog();
                infoDialog.setCancelable(false);
            }
        });
    }

    /**
     * Sends the request built in createAdView, then attaches the listener. The three callbacks log
     * the same SELECT_CONTENT event with category ADS and item TableAdMob. Only CONTENT_TYPE
     * differs (AdFailedToLoad, AdLoaded, AdOpened), so reports can split the outcomes on that
     * field.
     */
    private void loadAdWithListener() {
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdFailedToLoad");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TableAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdLoaded");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TableAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdOpened");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TableAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

        });
    }

    /**
     * Each pair of buttons gets exactly one highlighted background, chosen from the stored
     * setting. Example: calculator layout on with sound off highlights btnCalcLayout and
     * btnSoundOff, and gives the other two the plain background.
     */
    private void updateButtonStates() {
        if(getActivity() != null) {
            Button btnCalcLayout = rootView.findViewById(R.id.btnHelpNumPadCalc);
            Button btnPhoneLayout = rootView.findViewById(R.id.btnHelpNumPadPhone);
            Button btnSoundOn = rootView.findViewById(R.id.btnHelpSoundOn);
            Button btnSoundOff = rootView.findViewById(R.id.btnHelpSoundOff);

            boolean calcLayout = AppSettings.isCalculatorLayout(getActivity().getApplicationContext());
            boolean soundOn = AppSettings.isSoundEnabled(getActivity().getApplicationContext());

            if (calcLayout) {
                btnCalcLayout.setBackgroundResource(R.drawable.color_all_button1_background);
                btnPhoneLayout.setBackgroundResource(R.drawable.color_everybutton_background);
            } else {
                btnCalcLayout.setBackgroundResource(R.drawable.color_everybutton_background);
                btnPhoneLayout.setBackgroundResource(R.drawable.color_all_button1_background);
            }

            if (soundOn) {
                btnSoundOn.setBackgroundResource(R.drawable.color_all_button1_background);
                btnSoundOff.setBackgroundResource(R.drawable.color_everybutton_background);
            } else {
                btnSoundOn.setBackgroundResource(R.drawable.color_everybutton_background);
                btnSoundOff.setBackgroundResource(R.drawable.color_all_button1_background);
            }
        }
    }

    /**
     * Order matters. rootView must be inflated before any view lookup, and createAdView must run
     * before loadAdUnlessAdFree, which uses adView and adRequest. analytics must be set before the
     * load so the ad callbacks can log. activity comes from onAttach.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        rootView = View.inflate(activity, R.layout.fragment_helpdialog, null);
        builder.setView(rootView);

        createAdView();

        analytics = FirebaseAnalytics.getInstance(activity);

        setupButtons();

        updateButtonStates();

        loadAdUnlessAdFree();

        return builder.create();
    }

    public void setSoundPlayer(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    /**
     * The same music player is also handed to every info dialog through showInfoDialog. While it
     * is null, the sound buttons only change the stored setting.
     */
    public void setMusicPlayer(MusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
    }

    /**
     * Creates and shows a new InfoDialogFragment on every call, passing it musicPlayer. Returns
     * the fragment so the caller can configure it further.
     */
    public androidx.fragment.app.DialogFragment showInfoDialog() {
        // This is the manager that holds this dialog, so the info dialog is added alongside it
        // rather than as a child fragment.
        FragmentManager mgr = getFragmentManager();
        InfoDialogFragment infoDialog = new InfoDialogFragment();
        infoDialog.setInfoCallback(musicPlayer);
        infoDialog.show(mgr, "InfoDialogFragment");
        return infoDialog;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        if(context instanceof Activity) {
            this.activity = (Activity) context;
        }
        else {
            this.activity = getActivity();
        }
        if(activity != null) {
            try {
                this.listener = (HelpDialogListener) activity;
            } catch (final ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement HelpDialogListener");
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if(activity instanceof DialogInterface.OnDismissListener){
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        if(adRunnable != null) {
            new Handler().removeCallbacks(adRunnable);
        }
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
