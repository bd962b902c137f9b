/*
 * Shows the information page and opens the map page when the user moves on, with an interstitial
 * ad in between. onCreate builds the interstitial through Ad and starts loading it. goToMapPage
 * goes through showInterstitial, which shows a loaded ad at once, or hides the layout, waits 5000
 * ms and checks once more. goToNextLevel starts the map page on every path and brings the layout
 * back.
 */
package net.solsatec.manpac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Class includes functions to display information page
 */

public class InformationActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private LinearLayout linearLayoutInfo;
    private Ad adTools;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The splash theme is set before super.onCreate so that it applies when the window content
        // is created.
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        TextView textViewInfo = findViewById(R.id.information);
        textViewInfo.setText(Html.fromHtml(getString(R.string.info_text)));
        adTools = new Ad(this);
        mInterstitialAd = adTools.newInterstitialAd();
        adTools.loadInterstitial();
        linearLayoutInfo = findViewById(R.id.info_main_layout);
    }

    public void goToMapPage(View view) {
        showInterstitial();
    }

    private void showInterstitial() {

        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded()) {

                linearLayoutInfo.setVisibility(View.GONE);
                Toast.makeText(this, R.string.loadingWait,
                        Toast.LENGTH_LONG).show();
                final Handler handler = new Handler();
                // After the wait the map page opens even if the ad never loaded; the ad is shown
                // only if it finished loading in the meantime.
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
                // Once an ad has been shown, the field is replaced by a new interstitial that is
                // already loading, for the next tap.
                mInterstitialAd = adTools.getInterstitialAd();
            }
        } else {
            goToNextLevel();
        }
    }

    protected void goToNextLevel() {

        Intent intent = new Intent(this, MapPageActivity.class);
        startActivity(intent);
        if (linearLayoutInfo.getVisibility() != View.VISIBLE) {
            linearLayoutInfo.setVisibility(View.VISIBLE);
        }
    }
}
