/*
 * Sets pixel text sizes on the views of one screen, so that a chosen reference string fits a given
 * share of the display width. applyTextSizes picks the views for a screen id and asks fitTextSize
 * for one size per group of views. It applies that size with COMPLEX_UNIT_PX to every view in the
 * group, so views in a group match even when their own texts differ. fitTextSize measures in the
 * shanghai font and shrinks from 400 px until the string fits. Views are found with findViewById,
 * so the activity's layout for that screen must already be set.
 */
package app.ads;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.calretro.multiplicationninja.R;

/**
 * Static helpers only; no state is kept between calls, so every call measures again and loads the
 * font again.
 */
public class TextScaler
{

    // Largest text size (px) at which the text fits into the screen width divided by num
    private static float fitTextSize(Activity act, float num, String text)
    {
        // The paint is only used to measure; nothing is drawn with it.
        Paint paint = new TextPaint();
        Rect bounds = new Rect();
        // Widths are measured in the shanghai font, so the size found follows that font's glyph
        // widths.
        Typeface tf = ResourcesCompat.getFont(act,R.font.shanghai);
        paint.setTypeface(tf);
        // 400 px is both the starting size and the ceiling: a string that already fits at 400,
        // including an empty one whose bounds are 0 wide, returns 400.
        float textSize = 400;
        paint.setTextSize(textSize);
        // getTextBounds gives the smallest box enclosing the glyphs' ink, not the advance width of
        // the string.
        paint.getTextBounds(text, 0, text.length(), bounds);
        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        // widthPixels is the display width in the current orientation, so the same string yields a
        // larger size when the display is wider.
        float width = metrics.widthPixels;
        // Example: on a 1080 px wide display with num 2.2, the limit is 1080 / 2.2 * 0.70, about
        // 343.6 px. A num below 1, such as 0.8, allows 945 px, which is 87.5% of the width.
        float maxTextWidth = width / num * 0.70f; //*0.70f es para dejar un 30% de margen
        // Linear search, one pixel per step with a new measurement each time; going from 400 down
        // to 150 takes 250 measurements. The first size whose bounds are no wider than the limit
        // is returned.
        while (bounds.width() > maxTextWidth)
        {
            textSize--;
            // Size and bounds are both refreshed each step, because the loop condition reads the
            // bounds.
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        // The size is in pixels, which is why every caller applies it with COMPLEX_UNIT_PX rather
        // than the default sp unit.
        return textSize;
    }

    /**
     * Only screen ids 0, 1, 2, 3, 4, 20 and 100 have a case; any other id changes nothing. Each
     * case needs every view it looks up to be present, because findViewById returns null for a
     * missing id and calling setTextSize on null throws NullPointerException.
     */
    public static void applyTextSizes(Activity act, int screen)
    {
        switch (screen)
        {
            case 0:
                {

                    Button btnLearn = act.findViewById(R.id.btnMainLearn);
                    Button btnHighScore = act.findViewById(R.id.btnMainHighScore);
                    Button btnTimeTrial = act.findViewById(R.id.btnMainTimeTrial);
                    Button btnDuel = act.findViewById(R.id.btnMainDuel);

                    // The learn label at 2.2 sets the size for all four main buttons, so the other
                    // three labels are never measured.
                    float stringLearn = fitTextSize(act, 2.2f, act.getString(R.string.string_btnMainLearn));

                    btnLearn.setTextSize(COMPLEX_UNIT_PX, stringLearn);
                    btnHighScore.setTextSize(COMPLEX_UNIT_PX, stringLearn);
                    btnTimeTrial.setTextSize(COMPLEX_UNIT_PX, stringLearn);
                    btnDuel.setTextSize(COMPLEX_UNIT_PX, stringLearn);
                    break;
                }
            case 1:
                {

                    // All sixteen learn views are TextViews; the three control buttons further
                    // down are fitted separately.
                    TextView btnx00 = act.findViewById(R.id.tvLearnX00);
                    TextView btnx01 = act.findViewById(R.id.tvLearnX01);
                    TextView btnx02 = act.findViewById(R.id.tvLearnX02);
                    TextView btnx03 = act.findViewById(R.id.tvLearnX03);
                    TextView btnx04 = act.findViewById(R.id.tvLearnX04);
                    TextView btnx05 = act.findViewById(R.id.tvLearnX05);
                    TextView btnx06 = act.findViewById(R.id.tvLearnX06);
                    TextView btnx07 = act.findViewById(R.id.tvLearnX07);
                    TextView btnx08 = act.findViewById(R.id.tvLearnX08);
                    TextView btnx09 = act.findViewById(R.id.tvLearnX09);
                    TextView btnx10 = act.findViewById(R.id.tvLearnX10);
                    TextView btnx11 = act.findViewById(R.id.tvLearnX11);
                    TextView btnx12 = act.findViewById(R.id.tvLearnX12);
                    TextView btnxX = act.findViewById(R.id.tvLearnXsquared);
                    TextView btnxInfo = act.findViewById(R.id.tvLearnXinfo);
                    TextView btnxPractice = act.findViewById(R.id.tvLearnXpractice);

                    // One size, fitted to a sixth of the width from the string_btnLearnnumRND
                    // text, goes to all sixteen learn views: tvLearnX00 to X12 plus the squared,
                    // info and practice views.
                    float stringLearnX = fitTextSize(act, 6, act.getString(R.string.string_btnLearnnumRND));

                    btnx00.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx01.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx02.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx03.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx04.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx05.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx06.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx07.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx08.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx09.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx10.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx11.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnx12.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnxX.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnxInfo.setTextSize(COMPLEX_UNIT_PX, stringLearnX);
                    btnxPractice.setTextSize(COMPLEX_UNIT_PX, stringLearnX);


                    Button btnBack = act.findViewById(R.id.btnLearnBack);
                    Button btnOrder = act.findViewById(R.id.btnLearnOrder);
                    Button btnHelp = act.findViewById(R.id.btnLearnHelp);


                    // Back and help share the size fitted from the back label at a sixth of the
                    // width. The order button gets its own size from its label at a third.
                    float stringBack = fitTextSize(act, 6, act.getString(R.string.string_btnBack));
                    float stringOrder = fitTextSize(act, 3, act.getString(R.string.string_btnOrderNum));

                    btnBack.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnOrder.setTextSize(COMPLEX_UNIT_PX, stringOrder);
                    btnHelp.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    break;
                }
            case 3:
                {
                    Button btnBack = act.findViewById(R.id.btnAboutBack);
                    Button btnRate = act.findViewById(R.id.btnAboutRate);
                    Button btnRemoveAds = act.findViewById(R.id.btnAboutRemoveAds);
                    Button btnChangeLanguage = act.findViewById(R.id.btnAboutLanguage);
                    Button btnPrivacyPolicy = act.findViewById(R.id.btnAboutPrivacyPolicy);
                    TextView tvRateUs = act.findViewById(R.id.tvAboutRateUs);
                    TextView tvSubTitle = act.findViewById(R.id.tvAboutSubtitle);
                    TextView tvNotes = act.findViewById(R.id.tvAboutNotes);

                    // With num 0.8 the email string may fill 87.5% of the width, and that size
                    // goes to the rate-us text and the subtitle.
                    float stringEmail = fitTextSize(act, 0.8f, act.getString(R.string.string_aboutAppEmail));
                    tvRateUs.setTextSize(COMPLEX_UNIT_PX, stringEmail);
                    tvSubTitle.setTextSize(COMPLEX_UNIT_PX, stringEmail);

                    // The remove-ads label at half the width sizes the rate, remove-ads and
                    // language buttons alike; case 4 uses the same string and ratio for its
                    // language buttons.
                    float stringRate = fitTextSize(act, 2, act.getString(R.string.string_aboutAppRemoveAdsBtn));
                    btnRate.setTextSize(COMPLEX_UNIT_PX, stringRate);
                    btnRemoveAds.setTextSize(COMPLEX_UNIT_PX, stringRate);
                    btnChangeLanguage.setTextSize(COMPLEX_UNIT_PX, stringRate);

                    // Back is fitted at 4.3 here and in case 4, rather than the 6 used on the
                    // other screens, so the allowed width and the resulting size are larger.
                    float stringBack = fitTextSize(act, 4.3f, act.getString(R.string.string_btnBack));
                    btnBack.setTextSize(COMPLEX_UNIT_PX, stringBack);

                    // The privacy policy button and the notes text each get their own size, at 1.6
                    // and 1.8.
                    float stringPrivacy = fitTextSize(act, 1.6f, act.getString(R.string.string_aboutAppPrivacyPolicy));
                    btnPrivacyPolicy.setTextSize(COMPLEX_UNIT_PX, stringPrivacy);
                    float stringNotes = fitTextSize(act, 1.8f, act.getString(R.string.string_aboutAppNotes));
                    tvNotes.setTextSize(COMPLEX_UNIT_PX, stringNotes);
                    break;
                }
            case 100:
                {

                    // Four groups follow, each with its own reference string: operands, scores,
                    // tutorials with the timer, and buttons.
                    TextView tvTopNum = act.findViewById(R.id.tvAskTopNumber);
                    TextView tvBottomNum = act.findViewById(R.id.tvAskBottomNumber);
                    TextView tvAnswer = act.findViewById(R.id.tvAskAnswer);

                    TextView tvHighScoreTitle = act.findViewById(R.id.tvHighScore);
                    TextView tvHighScore = act.findViewById(R.id.tvHighScoreNum);
                    TextView tvUserScoreTitle = act.findViewById(R.id.tvUserScore);
                    TextView tvUserScore = act.findViewById(R.id.tvUserScoreNum);

                    TextView tvTutorial1 = act.findViewById(R.id.tvHighScoreWin);
                    TextView tvTutorial2 = act.findViewById(R.id.tvHighScoreLose);
                    TextView tvTutorial3 = act.findViewById(R.id.tvAskLearnTutorialMid);
                    TextView tvTutorial4 = act.findViewById(R.id.tvAskHighScoreTutorialMid);
                    TextView tvTutorial5 = act.findViewById(R.id.tvAskTimeTrialTutorialMid);
                    TextView tvTimer = act.findViewById(R.id.tvTimer);

                    // The bottom-number string at half the width sizes the top number, the bottom
                    // number and the answer, so all three match.
                    String sNumber = act.getString(R.string.string_textviewAskBottomNumber);
                    float stringNumber = fitTextSize(act, 2, sNumber);
                    tvTopNum.setTextSize(COMPLEX_UNIT_PX, stringNumber);
                    tvAnswer.setTextSize(COMPLEX_UNIT_PX, stringNumber);
                    tvBottomNum.setTextSize(COMPLEX_UNIT_PX, stringNumber);

                    String sHighScoreTitleText = act.getString(R.string.string_tvHighScore);
                    // The high score title at a third of the width sizes both score titles and
                    // both score numbers.
                    float stringHighScoreTitleText = fitTextSize(act, 3, sHighScoreTitleText);
                    tvHighScoreTitle.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                    tvHighScore.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                    tvUserScoreTitle.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                    tvUserScore.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);

                    // The help table title at the full width (num 1) sizes the five tutorial texts
                    // and the timer.
                    float stringAskTutorialMid = fitTextSize(act, 1, act.getString(R.string.string_tvHelpTableTitle));
                    tvTutorial1.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial2.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial3.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial4.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial5.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTimer.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);


                    Button btnBack = act.findViewById(R.id.btnAskBack);
                    Button btnPlay = act.findViewById(R.id.btnAskGame);
                    Button btnHelp = act.findViewById(R.id.btnAskHelp);
                    Button btnStart = act.findViewById(R.id.btnAskStart);

                    // All four ask buttons take the size fitted from the back label at a sixth of
                    // the width.
                    float stringBack = fitTextSize(act, 6, act.getString(R.string.string_btnBack));
                    btnBack.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnPlay.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnHelp.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnStart.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    break;
                }
            case 2:
                {

                    // Each duel view has an Up twin, and each view and its twin receive the same
                    // size.
                    TextView tvTopNum = act.findViewById(R.id.tvDuelTopNumber);
                    TextView tvDuelTopNumberUp = act.findViewById(R.id.tvDuelTopNumberUp);
                    TextView tvBottomNum = act.findViewById(R.id.tvDuelBottomNumber);
                    TextView tvDuelBottomNumberUp = act.findViewById(R.id.tvDuelBottomNumberUp);
                    TextView tvAnswer = act.findViewById(R.id.tvDuelAnswer);
                    TextView tvDuelAnswerUp = act.findViewById(R.id.tvDuelAnswerUp);

                    TextView tvREDScoreTitle = act.findViewById(R.id.tvREDScore);
                    TextView tvREDScoreNum = act.findViewById(R.id.tvREDScoreNum);
                    TextView tvBLUEScoreTitle = act.findViewById(R.id.tvBLUEScore);
                    TextView tvBLUEScoreNum = act.findViewById(R.id.tvBLUEScoreNum);

                    TextView tvTutorial1 = act.findViewById(R.id.tvDuelBLUEWin);
                    TextView tvTutorial1Up = act.findViewById(R.id.tvDuelBLUEWinUp);
                    TextView tvTutorial2 = act.findViewById(R.id.tvDuelREDWin);
                    TextView tvTutorial2Up = act.findViewById(R.id.tvDuelREDWinUp);
                    TextView tvTutorial3 = act.findViewById(R.id.tvDuelTIEWin);
                    TextView tvTutorial3Up = act.findViewById(R.id.tvDuelTIEWinUp);
                    TextView tvTutorial6 = act.findViewById(R.id.tvDuelTutorial);
                    TextView tvTutorial6Up = act.findViewById(R.id.tvDuelTutorialUp);
                    TextView tvTimer = act.findViewById(R.id.tvDuelTimer);


                    String sNumber = act.getString(R.string.string_textviewAskBottomNumber);
                    float stringNumber = fitTextSize(act, 2, sNumber);
                    tvTopNum.setTextSize(COMPLEX_UNIT_PX, stringNumber);
                    tvAnswer.setTextSize(COMPLEX_UNIT_PX, stringNumber);
                    tvBottomNum.setTextSize(COMPLEX_UNIT_PX, stringNumber);
                    tvDuelTopNumberUp.setTextSize(COMPLEX_UNIT_PX, stringNumber);
                    tvDuelAnswerUp.setTextSize(COMPLEX_UNIT_PX, stringNumber);
                    tvDuelBottomNumberUp.setTextSize(COMPLEX_UNIT_PX, stringNumber);

                    String sHighScoreTitleText = act.getString(R.string.string_tvHighScore);
                    float stringHighScoreTitleText = fitTextSize(act, 3, sHighScoreTitleText);
                    tvREDScoreTitle.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                    tvREDScoreNum.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                    tvBLUEScoreTitle.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                    tvBLUEScoreNum.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);


                    // Tutorials and the timer are fitted at 1.2 here, a little smaller than at the
                    // num 1 used on the ask screen.
                    float stringAskTutorialMid = fitTextSize(act, 1.2f, act.getString(R.string.string_tvHelpTableTitle));
                    tvTutorial1.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial1Up.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial2.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial2Up.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial3.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial3Up.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial6.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTutorial6Up.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);
                    tvTimer.setTextSize(COMPLEX_UNIT_PX, stringAskTutorialMid);


                    Button btnBack = act.findViewById(R.id.btnDuelBack);
                    Button btnPlay = act.findViewById(R.id.btnDuelPlay);
                    Button btnHelp = act.findViewById(R.id.btnDuelHelp);
                    Button btnBackUp = act.findViewById(R.id.btnDuelBackUp);
                    Button btnPlayUp = act.findViewById(R.id.btnDuelPlayUp);
                    Button btnHelpUp = act.findViewById(R.id.btnDuelHelpUp);

                    // Six buttons, three plain and three Up, share the back label's size at a
                    // sixth of the width.
                    float stringBack = fitTextSize(act, 6, act.getString(R.string.string_btnBack));
                    btnBack.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnPlay.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnHelp.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnBackUp.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnPlayUp.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    btnHelpUp.setTextSize(COMPLEX_UNIT_PX, stringBack);
                    break;

        }
            case 20: {
                // The high score title at 2.5 sizes all four score views on this screen.
                TextView tvUserScore = act.findViewById(R.id.tvGameUserScore);
                TextView tvUserScoreNum = act.findViewById(R.id.tvGameUserScoreNum);

                TextView tvHighScore = act.findViewById(R.id.tvGameHighScore);
                TextView tvHighScoreNum = act.findViewById(R.id.tvGameHighScoreNum);

                TextView tvTutorial1 = act.findViewById(R.id.tvGameTutorial);
                TextView tvGameOver = act.findViewById(R.id.tvGameOver);


                float stringHighScoreTitleText = fitTextSize(act, 2.5f, act.getString(R.string.string_tvHighScore));
                tvUserScore.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                tvUserScoreNum.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                tvHighScore.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);
                tvHighScoreNum.setTextSize(COMPLEX_UNIT_PX, stringHighScoreTitleText);

                // The tutorial and game over texts share the help table title's size at 1.2, as on
                // the duel screen.
                float stringTutorialText = fitTextSize(act, 1.2f, act.getString(R.string.string_tvHelpTableTitle));
                tvTutorial1.setTextSize(COMPLEX_UNIT_PX, stringTutorialText);
                tvGameOver.setTextSize(COMPLEX_UNIT_PX, stringTutorialText);

                Button btnBack = act.findViewById(R.id.btnGameBack);
                Button btnStart = act.findViewById(R.id.btnGamePlay);


                // Back and play share the back label's size at a sixth of the width.
                float stringBack = fitTextSize(act, 6, act.getString(R.string.string_btnBack));
                btnBack.setTextSize(COMPLEX_UNIT_PX, stringBack);
                btnStart.setTextSize(COMPLEX_UNIT_PX, stringBack);
                break;
        }
            case 4: {
                Button btnEN = act.findViewById(R.id.btnLanguageEN);
                Button btnES = act.findViewById(R.id.btnLanguageES);
                Button btnDE = act.findViewById(R.id.btnLanguageDE);
                Button btnFR = act.findViewById(R.id.btnLanguageFR);
                Button btnIT = act.findViewById(R.id.btnLanguageIT);
                Button btnBack = act.findViewById(R.id.btnLanguageBack);

                // Five language buttons share one size from the remove-ads label at half the
                // width, matching the about screen's rate buttons.
                float stringTextSize = fitTextSize(act, 2, act.getString(R.string.string_aboutAppRemoveAdsBtn));
                btnEN.setTextSize(COMPLEX_UNIT_PX, stringTextSize);
                btnES.setTextSize(COMPLEX_UNIT_PX, stringTextSize);
                btnDE.setTextSize(COMPLEX_UNIT_PX, stringTextSize);
                btnFR.setTextSize(COMPLEX_UNIT_PX, stringTextSize);
                btnIT.setTextSize(COMPLEX_UNIT_PX, stringTextSize);

                // Back at 4.3 matches the back button of the about screen.
                float stringTextBack = fitTextSize(act, 4.3f, act.getString(R.string.string_btnBack));
                btnBack.setTextSize(COMPLEX_UNIT_PX, stringTextBack);
                break;
            }
        }
    }
}
