/*
 * Implements the ad operations with Google Mobile Ads. Interstitial and rewarded ads are not
 * preloaded: each request from the game starts a new load and shows the ad as soon as it arrives.
 * The banner is an AdView taken from the activity layout. init must run before showBanner or
 * onDestroy, because it is what fetches that view. SDK callbacks are translated into the
 * AbstractAds notifiers, so JavaScript sees events such as interLoaded, interClosed, videoLoaded
 * or videoComplete.
 */
package ee.Belderex.SpotlightRoomEscape2.services.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;
import ee.Belderex.SpotlightRoomEscape2.R;

public class AdmobAds extends AbstractAds {
    /**
     * Banner view from the layout, set in init. It stays null if the layout has no view with that
     * id.
     */
    private AdView adView;
    /**
     * Holds the loaded interstitial until it appears on screen; the show callback then clears it.
     */
    private InterstitialAd interAd;
    /**
     * The most recently loaded rewarded ad.
     */
    private RewardedAd videoAd;

    public AdmobAds(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    /**
     * onPause, onResume and backPressAllowed only delegate to AbstractService.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Boolean backPressAllowed() {
        return super.backPressAllowed();
    }

    @Override
    protected void init() {
        super.init();
        // The completion listener is empty and nothing waits on it, so later ad loads are not held
        // back until initialization finishes.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        adView = activity.findViewById(R.id.adView);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from string resources. On success the ad is shown at once, so a
        // "showInter" request means load-then-show.
        InterstitialAd.load(activity, activity.getString(R.string.admob_inter_id), adRequest, new InterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interAd) {
                Log.i("Admob", "onAdLoaded");
                AdmobAds.this.interAd = interAd;
                // The content callback is attached before show so that dismissal or show failure
                // gets reported.
                AdmobAds.this.interAd.setFullScreenContentCallback(createFullScreenContentCallback());
                AdmobAds.this.interAd.show(AdmobAds.this.activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError e) {
                Log.i("Admob", e.getMessage());
                AdmobAds.this.interAd = null;
                // A load failure sends interFailed; the same message is used when a loaded ad
                // fails to show.
                interFailed();
            }
        });
    }

    @Override
    protected void showVideo() {
        // Follows the same load-then-show pattern. On success JavaScript receives videoLoaded
        // before the ad is shown, then videoComplete if the reward is earned, then videoClosed.
        RewardedAd.load(activity, activity.getString(R.string.admob_video_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                Log.d("Admob", "The video ad was loaded.");
                videoAd = rewardedAd;
                videoLoaded();
                videoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        videoClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        videoFailed();
                    }
                });
                videoAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.d("Admob", "The video ad was completed.");
                        // This fires only when the reward is earned, before the close.
                        videoComplete();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A load failure is reported as videoClosed with no videoComplete. videoFailed is
                // sent only when a loaded ad fails to show.
                super.onAdFailedToLoad(loadAdError);
                Log.d("Admob", "The video ad was closed.");
                videoClosed();
            }
        });
    }

    @Override
    protected void showInter() {
        loadInterstitialAd();
    }

    /**
     * A new callback is built for each interstitial. JavaScript gets interLoaded only once the ad
     * is actually on screen, followed by interClosed or interFailed.
     */
    private FullScreenContentCallback createFullScreenContentCallback() {
        return new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("Admob", "The ad was dismissed.");
                interClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("Admob", "The ad failed to show.");
                interFailed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                AdmobAds.this.interAd = null;
                interLoaded();

                Log.d("Admob", "The ad was shown.");
            }
        };
    }
    @Override
    protected void showBanner(boolean show) {
        // Showing issues a new ad request each time; hiding keeps the AdView for the next show.
        if (show) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources. This throws if init never found an adView.
        super.onDestroy();
        adView.destroy();
    }
}
