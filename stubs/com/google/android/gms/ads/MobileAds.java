// Stand-in for the Mobile Ads SDK's MobileAds: hands out stand-in rewarded videos that show no real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.function.Consumer;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call makes a new video here, whereas the Mobile Ads SDK returns one shared
        // instance.
        return new Video();
    }

    /** loadAd reports loaded on the main thread; show() then reports opened, rewarded (5 "iye") and closed. */
    private static class Video implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            // adUnitId and request are ignored and loading always succeeds, where the SDK fetches
            // an ad for that unit and can fail.
            new Handler(Looper.getMainLooper()).post(() -> {
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            post(RewardedVideoAdListener::onRewardedVideoAdOpened);
            post(l -> l.onRewarded(new RewardItem() {
                @Override
                public String getType() {
                    return "iye";
                }

                @Override
                public int getAmount() {
                    return 5;
                }
            }));
            post(RewardedVideoAdListener::onRewardedVideoAdClosed);
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            loaded = false;
        }

        private void post(Consumer<RewardedVideoAdListener> callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) callback.accept(listener);
            });
        }
    }
}
