/*
 * Lets a signed-in user earn iye by watching rewarded video ads, up to a daily cap. A value
 * listener on the user's record keeps iye and watchedAdsCount cached and refreshes the two
 * counters whenever the record changes. A tap checks the cap and loads an ad, which shows itself
 * as soon as it loads. onRewarded writes the new totals back to the record, and the listener then
 * redraws them. While the screen is in front it is the app's single connectivity listener, and it
 * blocks use with a non-cancelable dialog whenever the network drops.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;

/**
 * Earns iye by watching rewarded videos. watchedAdsCount is the day's count (MainActivity removes
 * it once per calendar day), stored as a String; an absent one counts as 0.
 */
public class PurchaseActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    // günlük reklam sınırı ve reklam başına ödül (bir seçimin fiyatı)
    public static final int MAX_ADS_PER_DAY = 5;
    /**
     * Added to the cached iye once for each completed ad.
     */
    public static final int REWARD_IYE = 5;
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private TextView iye_count, ads_left;
    private Button btn_watch_ad;
    private RewardedVideoAd rewardedVideoAd;
    private DatabaseReference mUserReference;
    private ValueEventListener userListener;
    private AlertDialog alertDialog;
    /**
     * Both values are copies of the latest snapshot. The click check and the reward write use
     * them, so they are only as fresh as the last onDataChange.
     */
    private int iye, watchedAdsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        FirebaseCrash.log("PurchaseActivity açıldı: ");

        iye_count = (TextView) findViewById(R.id.iye);
        ads_left = (TextView) findViewById(R.id.ads_left);
        btn_watch_ad = (Button) findViewById(R.id.btn_watch_ad);

        // Needs a signed-in user. getCurrentUser() returns null otherwise, and this line would
        // then throw.
        String mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mUserReference = DatabaseProvider.getDatabase().getReference("Users").child(mUserId);
        // The figures follow the record, so a reward shows once it is written.
        userListener = mUserReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                // A missing or unreadable record leaves iye at its previous value, which is 0
                // before any snapshot.
                if (user != null) {
                    iye = user.getIye();
                }
                String watchedAdsCountString = dataSnapshot.child("watchedAdsCount").getValue(String.class);
                // The count is stored as a String. For example "3" becomes 3, so the label shows 5
                // - 3 = 2 ads left. A missing field means 0, so 5 are left.
                watchedAdsCount = watchedAdsCountString == null ? 0 : Integer.parseInt(watchedAdsCountString);
                iye_count.setText(Integer.toString(iye));
                ads_left.setText(getString(R.string.KalanReklam, MAX_ADS_PER_DAY - watchedAdsCount));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("USER", "Failed to read user", databaseError.toException());
            }
        });

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this); //reklam için
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Loading an ad leads straight to showing it. There is no separate "show" step
                // after the click.
                if (rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewarded(RewardItem reward) {
                FirebaseCrash.log("Ödül kazanıldı: " + reward.getAmount() + " " + reward.getType());
                // Writes the cached totals plus one reward. For example, iye 20 with count "2"
                // becomes iye 25 and count "3". These are two separate writes, and the listener
                // above redraws after each of them.
                mUserReference.child("iye").setValue(iye + REWARD_IYE);
                mUserReference.child("watchedAdsCount").setValue(Integer.toString(watchedAdsCount + 1));
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }
        });

        btn_watch_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Reklam izle butonu tıklandı");
                // günlük sınıra ulaşıldıysa reklam gösterilmiyor
                if (watchedAdsCount >= MAX_ADS_PER_DAY) {
                    Toast.makeText(PurchaseActivity.this, R.string.ReklamLimit, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Loading is asynchronous. The ad appears only through onRewardedVideoAdLoaded
                // above.
                rewardedVideoAd.loadAd(AD_UNIT_ID, new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public void onResume() {
        rewardedVideoAd.resume(PurchaseActivity.this);
        super.onResume();
        // Replaces whichever screen was the connectivity listener before, so only the screen in
        // front receives network changes.
        MyApplication.getInstance().setConnectivityListener(PurchaseActivity.this);
        // The isFinishing check keeps a dialog from opening on a screen that is already closing.
        if (!ConnectivityReceiver.isConnected() && !isFinishing()) {
            showInternetDialog();
        }
    }

    @Override
    protected void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this); //reklam yok ediliyor
        }
        // Dismissing the open dialog here keeps it from outliving the activity's window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Stops database updates from reaching the views of a destroyed screen.
        mUserReference.removeEventListener(userListener);
        super.onDestroy();
    }

    private void showInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.InternetYok)
                .setMessage(R.string.InternetYokUyari)
                .setPositiveButton(R.string.TekrarDene, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The positive button closes this dialog. If the device is still offline,
                        // a fresh dialog replaces it, so the user cannot continue until connected
                        // or until they choose Vazgec.
                        if (!ConnectivityReceiver.isConnected()) {
                            showInternetDialog();
                        }
                    }
                })
                .setNegativeButton(R.string.Vazgec, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        // Holds only the most recent dialog, which is the one onDestroy dismisses.
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected && !isFinishing()) {
            showInternetDialog();
        }
    }
}
