/*
 * Drives the main menu and the screens it opens under Robolectric, reaching menu buttons by their
 * position in main_layout. The interstitial ad class used here finishes a load on the main
 * looper's next turn and closes at once in show(), so tests idle the looper to finish a load and
 * read the loaded flag right after a tap.
 */
package net.solsatec.manpac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Child positions inside main_layout; position 2 opens the video page and is used in that
     * page's own test.
     */
    private static final int INSTALL_MAP = 0, RATE_APP = 1, FAQ = 3;

    private static void tap(MainActivity activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(button).performClick();
    }

    /**
     * Reads the private mInterstitialAd field by reflection; a tap can replace the field, so call
     * again to get the current ad.
     */
    private static InterstitialAd interstitial(Object activity) {
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    /**
     * Text as displayed: the markup is parsed and its spans dropped, so the comparison ignores
     * tags.
     */
    private static String html(int text) {
        return Html.fromHtml(RuntimeEnvironment.getApplication().getString(text)).toString();
    }

    @Test
    public void appStartsOnTheMenuAndAsksForABanner() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.solsatec.manpac");
        // The package's launch intent must name MainActivity, so the menu is the app's entry
        // screen.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The page keeps the splash theme and has no action bar.
        assertEquals(R.style.SplashTheme, activity.getThemeResId());
        assertNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
        // A non-null private request field means loadAd was called on the banner.
        assertNotNull(ReflectionHelpers.getField(activity.findViewById(R.id.adView), "request"));
    }

    @Test
    public void installMapWithLoadedAdOpensInformationShowsTheAdAndLoadsAFreshOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InterstitialAd shown = interstitial(activity);
        // setup() has already run the looper turn on which the first load completes.
        assertTrue(shown.isLoaded());

        tap(activity, INSTALL_MAP);

        assertEquals(InformationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // show() clears the loaded flag, so the ad was shown during the tap.
        assertFalse(shown.isLoaded());
        InterstitialAd fresh = interstitial(activity);
        assertNotSame(shown, fresh);
        // The fresh ad counts as loaded only after its posted load runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fresh.isLoaded());
    }

    @Test
    public void installMapBeforeTheAdLoadsWaitsFiveSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, INSTALL_MAP);
        // The first tap uses up the loaded ad; reading its started intent empties the queue, so
        // the check below sees only what the second tap starts.
        shadowOf(activity).getNextStartedActivity();

        // No looper turn has passed, so the replacement ad is not yet loaded when this tap
        // arrives.
        tap(activity, INSTALL_MAP);

        View layout = activity.findViewById(R.id.main_layout);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(activity.getString(R.string.loadingWait), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After five seconds the page opens Information on its own and shows the menu again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(InformationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void rateAppOpensTheStoreOrElseItsWebPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, RATE_APP);

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=net.solsatec.manpac"), market.getData());
        // Only these three flags are required; the mask lets the intent carry others.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        assertEquals(flags, market.getFlags() & flags);

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=net.solsatec.manpac");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only the web page URL resolves; with activity checking on, starting the market intent
        // fails and the menu must fall back to the browser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity, RATE_APP);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void faqOpensItsPageWithTextAndBanner() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(menu, FAQ);
        Intent intent = shadowOf(menu).getNextStartedActivity();

        // The FAQ page is built from the exact intent the menu started.
        FaqPageActivity faq = Robolectric.buildActivity(FaqPageActivity.class, intent).setup().get();

        assertEquals(html(R.string.info_text), ((TextView) faq.findViewById(R.id.information)).getText().toString());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void informationShowsItsTextAndOpensTheMapPage() {
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals(html(R.string.info_text), ((TextView) activity.findViewById(R.id.information)).getText().toString());
        InterstitialAd shown = interstitial(activity);

        ((ViewGroup) activity.findViewById(R.id.info_main_layout)).getChildAt(1).performClick();

        assertEquals(MapPageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The ad held before the tap was shown, which clears its loaded flag.
        assertFalse(shown.isLoaded());
    }
}
