/*
 * Shows the FAQ page: it fills the text view from an HTML string resource and requests a banner ad
 * through Ad, with no interstitial.
 */
package net.solsatec.manpac;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Class includes functions to display faq page
 */

public class FaqPageActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private LinearLayout linearLayoutInfo;
    private Ad adTools;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_page);

        TextView textViewInfo = findViewById(R.id.information);
        textViewInfo.setText(Html.fromHtml(getString(R.string.info_text)));
        AdView adView  = this.findViewById(R.id.adView);
        adTools = new Ad(adView, this);
        // showBannerAd returns true right after sending the request, so the banner view is made
        // visible whether or not an ad arrives.
        if (adTools.showBannerAd()){
            adView.setVisibility(View.VISIBLE);
        }
    }
}
