/*
 * Main menu: requests a banner and an interstitial on creation and routes the buttons to other
 * pages. The information and FAQ buttons store the target class in activityNextClass and go
 * through showInterstitial, which always ends in goToNextLevel opening that class. The video
 * button skips the ad. The field handler holds the delayed wait so that onDestroy can cancel it.
 * goRateApp opens this package's store page, and falls back to the web page when no app handles
 * the market link.
 */
package net.solsatec.manpac;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Class includes functions to display main page
 */


public class MainActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private Ad adTools;
    /**
     * Target page for goToNextLevel; it must be set by a button method before showInterstitial or
     * goToNextLevel runs.
     */
    private Class activityNextClass;
    private LinearLayout linearLayoutMain;
    private Button faqButton;
    /**
     * Created when the activity is constructed, so it posts to the main thread. One shared
     * instance lets a single call in onDestroy remove every pending wait.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView adView = this.findViewById(R.id.adView);
        adTools = new Ad(adView, this);
        // The returned flag is ignored here; the banner keeps the visibility set in the layout.
        adTools.showBannerAd();
        mInterstitialAd = adTools.newInterstitialAd();
        adTools.loadInterstitial();
        linearLayoutMain = findViewById(R.id.main_layout);
    }

    public void moreInstallMap(View view) {

        activityNextClass = InformationActivity.class;
        showInterstitial();
    }

    public void goRateApp(View view) {

        String appPackageName = getPackageName();
        Uri uri =
                Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

            // Reached when no installed app handles the market scheme; the same details page is
            // then opened over http.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName)));
        } catch (Exception e) {

            // Any other exception from the first startActivity only shows a short error toast.
            Toast.makeText(this, getText(R.string.error_rate),
                    Toast.LENGTH_SHORT).show();
        }
    }


    public void goVideoInsructionPage(View view) {

        // The video page opens at once, with no interstitial.
        activityNextClass = VideoInstructionActivity.class;
        goToNextLevel();
    }


    public void goFaq(View view) {
        activityNextClass = FaqPageActivity.class;
        showInterstitial();
    }

    /**
     * Always opens activityNextClass. If the ad is not loaded, waits 5000 ms once, then shows the
     * ad only if it finished loading meanwhile. Leaving the menu for good cancels the wait.
     */
    private void showInterstitial() {

        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded()) {

                // The menu stays hidden during the wait, and goToNextLevel shows it again after
                // opening the next page.
                linearLayoutMain.setVisibility(View.GONE);
                Toast.makeText(this, R.string.loadingWait,
                        Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToNextLevel();
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            mInterstitialAd = adTools.getInterstitialAd();
                        }
                    }
                }, 5000);
            } else {
                goToNextLevel();
                mInterstitialAd.show();
                // After a shown ad, the field is replaced by a new, loading interstitial for the
                // next button press.
                mInterstitialAd = adTools.getInterstitialAd();
            }
        } else {
            goToNextLevel();
        }
    }

    protected void goToNextLevel() {

        Intent intent = new Intent(this, activityNextClass);
        startActivity(intent);
        if (linearLayoutMain.getVisibility() != View.VISIBLE) {
            linearLayoutMain.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
