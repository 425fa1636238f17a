/*
 * Serves as the app's home screen once a Firebase user is signed in; without one it sends the user
 * to the login screen and stops. It attaches a lasting listener to this user's record under
 * "Users", and each snapshot fills mUser, asks for privacy consent until "onay" is true, unlocks
 * episodes 4 to 8 one at a time, stores a branch choice in SessionManager, resets the daily ad
 * count, fills in defaults for a new record and then reveals the home layout. The buttons open the
 * other screens, some passing mUser under KEY_USER, and the sound button starts or stops the
 * background music service and saves that choice. Losing connectivity, or being offline at
 * creation or on resume, brings up a non-cancelable retry dialog. onDestroy removes the listener,
 * dialogs and ad and stops the music.
 */
package com.norveria.android.olumokyanusu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.adcolony.sdk.AdColony;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.b.LocaleHelper;
import com.norveria.android.olumokyanusu.b.SessionManager;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;
import com.norveria.android.olumokyanusu.services.BackgroundSoundService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for connectivity changes through ConnectivityReceiver, registering itself with
 * MyApplication in onResume.
 */
public class MainActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Comes from DatabaseProvider. mDatabaseReference points at the "Users" node, and each read or
     * write goes through its child named by mUserId.
     */
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mDatabaseReference;
    private GlideDrawableImageViewTarget imageViewTarget; //glide kütüphanesi gif göstermek için
    private RewardedVideoAd rewardedVideoAd;
    private TextView item_count_info, item_count_character, iye_count;
    private ImageView story_btn, info_btn, character_btn, img_settings, hp_img, plus_btn, img_sound;
    private ProgressBar progressBar;
    private RelativeLayout home, homepage;
    /**
     * Holds the badge counts read back from SessionManager, under the keys "countInfo" and
     * "countCharacter".
     */
    private Thread thread;
    private String mUserId, lang;
    private FirebaseAuth auth;
    private SessionManager sessionManager;
    /**
     * The iye balance shown in iye_count, copied from mUser on each snapshot.
     */
    private int countNotifInfo, countNotifCharacter, iye;
    private HashMap<String, Integer> userNotifCount; //count'larin alindigi hashmap
    private HashMap<String, Boolean> userInfos = new HashMap<>(); //user'in aldigi infoları tutan hashmap
    private HashMap<String, Boolean> userCharacters = new HashMap<>(); //user'in aldigi karakterleri tutan hashmap
    /**
     * Rebuilt from the "episodes" children on every snapshot, keyed by episode number as a string.
     */
    private HashMap<String, Boolean> userEpisodes; //user'in aldigi episode'ları tutan hashmap
    /**
     * Unlike userEpisodes, this map is reused across snapshots, so each entry is replaced by key
     * but never cleared.
     */
    private HashMap<String, List<Boolean>> userChoices = new HashMap<>(); //user'in verdigi kararlari tutan hashmap
    /**
     * Set only after the sign-in check passes, so it stays unset when onCreate hands off to the
     * login screen.
     */
    public static Activity mainActivity;
    private AlertDialog alertDialog, privacyDialog;
    /**
     * Kept so that onDestroy can detach the same listener instance that getUser attached.
     */
    private ValueEventListener userListener;
    /**
     * onay holds the last consent value seen. It changes only when a snapshot has an "onay" child,
     * so a true value outlives a later snapshot that lacks the child.
     */
    private boolean isComplete = false, onay = false;
    /**
     * The latest user record, or null until the first snapshot arrives or when no record exists.
     * Click handlers read it at click time.
     */
    private User mUser;
    /**
     * Intent extra key under which mUser is passed to PurchaseActivity and SettingActivity.
     */
    public static final String KEY_USER = "user";
    /**
     * Name of the child node whose entries are read into userChoices.
     */
    public static final String KEY_CHOICES = "choices";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView is called, which is why this
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mFirebaseDatabase = DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();

        // kullanıcı giriş yapmamışsa, giriş ekranına gönder
        if (auth.getCurrentUser() == null) {
            Log.v("hello", "getCurrebtUser: " + String.valueOf(auth.getCurrentUser()));
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            // Returning here skips the views, the ad and the listener, so onDestroy finds
            // rewardedVideoAd and userListener null and its null checks skip them.
            return;
        }

        mainActivity = this;

        setContentView(R.layout.activity_main);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this); //reklam için
        AdColony.configure(this, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

        // Safe to dereference here because of the null check above. Every later database path is
        // built from this id.
        mUserId = auth.getCurrentUser().getUid(); //user id
        mDatabaseReference = mFirebaseDatabase.getReference("Users"); //users key'li maindeki tum degerlere ulasmak icin
        FirebaseCrash.log("Kullanıcı id'si: " + mUserId);

        story_btn = (ImageView) findViewById(R.id.story_btn); //hikaye butonu
        plus_btn = (ImageView) findViewById(R.id.plus_btn); // plus butonu
        info_btn = (ImageView) findViewById(R.id.info_btn); //info butonu
        img_settings = (ImageView) findViewById(R.id.settings); //ayarlar butonu
        img_sound = (ImageView) findViewById(R.id.sound); //ses için buton
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        character_btn = (ImageView) findViewById(R.id.charackter_btn); // karakter butonu
        hp_img = (ImageView) findViewById(R.id.hp_img); //arkaplan için
        homepage = (RelativeLayout) findViewById(R.id.homepage);
        home = (RelativeLayout) findViewById(R.id.home);
        iye_count = (TextView) findViewById(R.id.iye);
        item_count_info = (TextView) findViewById(R.id.item_count_info); //info butonunun yanındaki sayıyı göstermek için
        item_count_character = (TextView) findViewById(R.id.item_count_character); //karakterin yanındaki sayıyı göstermek için
        imageViewTarget = new GlideDrawableImageViewTarget(hp_img); //gifi ekrana yansıtacak
        // The language read here is kept in lang, and onResume compares it with the current one to
        // decide whether the buttons need new images.
        lang = LocaleHelper.getLanguage(MainActivity.this);
        Log.v("hello", "lang: " + lang);
        // Must run after the findViewById calls above, since it sets images on the story, info and
        // character buttons.
        updateViews(lang);

        sessionManager = new SessionManager(MainActivity.this);
        userNotifCount = new HashMap<>();
        // The spinner stays until the first snapshot or a successful retry hides it, and home only
        // appears then.
        progressBar.setVisibility(View.VISIBLE);
        if (!checkInternet(MainActivity.this) && !isFinishing()) {
            // Loading below still goes ahead while offline. The dialog only blocks the screen
            // until the user retries or leaves.
            showInternetDialog();
        }

        FirebaseCrash.log("getUser method çalıştı ");
        getUser(mUserId);
        // Shows the saved badge counts at once, without waiting for the database.
        setNotification();

        Glide.with(MainActivity.this) //gifi ekrana yansıtmak için
                .load(R.drawable.homepage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageViewTarget);

        // The sound icon follows the stored music preference, not whether the service is actually
        // running.
        if (sessionManager.getMusicSession()){
            img_sound.setImageResource(R.drawable.sound);
        }
        else {
            img_sound.setImageResource(R.drawable.nonsound);
        }

        //Hikaye menüsüne gitmek için buton
        story_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log("Hikaye butonu tıklandı");
                Intent intent = new Intent(MainActivity.this, StoryListActivity.class);//storylistactivity e gidiliyor
                // An unread prologue (episodes/0 false) is read before the list, which it opens at its end.
                if (mUser != null && mUser.getEpisodes() != null && !mUser.getEpisodes().get(0)) {
                    intent = new Intent(MainActivity.this, Episode0Activity.class);
                    intent.putExtra(StoryListActivity.KEY_NEXT_EPISODE, mUser.getEpisodes().get(1));
                }
                startActivity(intent);
            }
        });

        //Ücretsiz ödül kazan butonu
        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log("Reklam izleme tıklandı");
                Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);//PurchaseActivity'e gidiliyor
                intent.putExtra(KEY_USER,mUser);
                startActivity(intent);
            }
        });

        //Info menisune gitmek icin buton
        info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log("İnfo buton tıklandı: ");
                // Resets the stored info count to 0 before opening the list, and setNotification
                // in onResume then hides the info badge.
                sessionManager.createInfoSession(0);
                Intent intent = new Intent(MainActivity.this, InfoListActivity.class);//InfoListActivity gidiliyor
                startActivity(intent);
            }
        });

        //Karakter menusune gitmek icin buton
        character_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log("Karakter butonu tıklandı");
                // Same reset for the character count and its badge.
                sessionManager.createCharacterSession(0);
                Intent intent = new Intent(MainActivity.this, CharacterListActivity.class);//CharacterListActivity gidiliyor
                startActivity(intent);
            }
        });

        //Ayarlara gitmek icin buton
        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log("Ayarlar butonu tıklandı ");
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);//SettingActivity gidiliyor
                intent.putExtra(KEY_USER, mUser);
                startActivity(intent);
            }
        });

        // Arkaplandaki müziği açmak/kapatmak için butona basılıyor
        img_sound.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //eger müzik session false ise müeik açılıyor
                if (!sessionManager.getMusicSession()){
                    startService(new Intent(MainActivity.this, BackgroundSoundService.class)); //arkaplandaki müzik başlıyor
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound); //buton sese göre değişiyor
                }
                else {
                    stopService(new Intent(MainActivity.this, BackgroundSoundService.class)); //arkaplandaki müzik duruyor
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound); // buton sesin kapalı olduğu duruma göre değişiyor
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Resumes the rewarded ad before super.onResume.
        rewardedVideoAd.resume(MainActivity.this);
        String langCurrent = LocaleHelper.getLanguage(MainActivity.this);
        // Only a change from the language read in onCreate swaps the button images, for example
        // "tr" to anything else.
        if (!langCurrent.equals(lang)) {
            Log.v("hello", "onResume: " + lang);
            updateViews(langCurrent);
        }
        super.onResume();


        // Registers this activity for connectivity callbacks on every resume. onDestroy undoes
        // this only if the registration still points here.
        MyApplication.getInstance().setConnectivityListener(MainActivity.this);

        // kullanıcı giriş yapmamışsa, giriş ekranına gönder
        if (auth.getCurrentUser() == null) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }
        // Offline: show the retry dialog unless the activity is finishing. Online: refresh the
        // badges and restart the music if the preference is on.
        if (!checkInternet(MainActivity.this)) {
            if (!isFinishing()) {
                showInternetDialog();
            }
        } else {

            setNotification();
            if (sessionManager.getMusicSession())
                startService(new Intent(MainActivity.this, BackgroundSoundService.class)); //ara uygulamada müzik duru internet gelince çalmaya devam edecek
        }
    }

    @Override
    protected void onDestroy() { //uygulama kapanınca dialogdan çıkmak için
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this); //reklam yok ediliyor
        }
        try {
            // The open dialogs are dismissed before the activity goes away so their windows are not
            // left attached. Any error from dismiss is only printed.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (privacyDialog != null && privacyDialog.isShowing()) {
                privacyDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Detaches the user listener so snapshots stop reaching this activity after it is gone.
        if (userListener != null) {
            mDatabaseReference.child(mUserId).removeEventListener(userListener);
        }
        // Clears the shared listener only while it is still this activity, so a listener set by
        // another screen is left in place.
        if (ConnectivityReceiver.connectivityReceiverListener == this) {
            MyApplication.getInstance().setConnectivityListener(null);
        }
        super.onDestroy();
        // Stops the music whenever this activity is destroyed, whatever the stored preference is.
        stopService(new Intent(getBaseContext(), BackgroundSoundService.class)); //Main activity'den çıkınca müzik duruyor
    }

    @Override
    public void onBackPressed() { //geri butonu basınca uygulamayı tamamen kapatıyor
        super.onBackPressed();
        // finishAffinity closes every activity of this task below this one too, so the back button
        // leaves the app rather than going back to an earlier screen.
        finishAffinity();
    }

    /**
     * Attaches a persistent listener to Users/<userId>. Firebase calls onDataChange once with the
     * current data and again after every change, including the writes made inside it, so each
     * write below is guarded by a condition that the written value then turns false. This keeps
     * the listener from writing again and again.
     */
    public void getUser(String userId) {
        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //Get user object and use the values to update the UI
                mUser = dataSnapshot.getValue(User.class);
                FirebaseCrash.log("Kullanıcı(mUser): "+ String.valueOf(mUser));
                Log.v("hello","getUser: "+ String.valueOf(mUser));
                if (dataSnapshot.hasChild("onay")){
                    // The stored "onay" value is expected to be a boolean.
                    onay = (boolean) dataSnapshot.child("onay").getValue();
                    Log.v("hello ", "onay: " + onay);
                }
                if (!onay) {
                    // Shown on every snapshot until consent is stored. The dialog's own guard
                    // keeps it from being opened twice.
                    GizlilikSozlesmesi();
                }
                userEpisodes = new HashMap<>(); //aldığı episode bilgileri
                Iterable<DataSnapshot> children1 = dataSnapshot.child("episodes").getChildren();
                for (DataSnapshot child : children1) {
                    String key = child.getKey();
                    // Each episode entry is read as a Boolean: true once played, false while
                    // unlocked but unplayed.
                    Boolean value = (Boolean) child.getValue();
                    userEpisodes.put(key, value);
                }
                Log.v("hello ", "userEpisodes: " + userEpisodes);
                // Unlocks the next episode when the previous one is true and the next is absent.
                // For example, keys 0 to 3 with "3" true give size 4, so "4" is written as false
                // and 10 iye is added to the balance. The write fires the listener again, and then
                // "4" is present, so this step does not repeat. Only episode 4 comes with iye.
                if (userEpisodes.size() >= 4 && userEpisodes.get("3") == true && userEpisodes.get("4") == null) {
                    Log.v("hello ", "4.bölüm: ");
                    userEpisodes.put("4", false); //4.bölüm açılıyor, direk false atıyoruz
                    mDatabaseReference.child(mUserId).child("episodes").child("4").setValue(false);
                    mDatabaseReference.child(mUserId).child("iye").setValue(mUser.getIye() + 10); //yeni gelen 4.bölüm için 10 iye ekleniyor
                }
                // Episodes 5 to 8 follow the same pattern, each needing the one before it to be
                // true and at least that many entries, with no iye added.
                if (userEpisodes.size() >= 5 && userEpisodes.get("4") == true && userEpisodes.get("5") == null) {
                    Log.v("hello ", "5.bölüm: ");
                    userEpisodes.put("5", false); //5.bölüm açılıyor, direk false atıyoruz
                    mDatabaseReference.child(mUserId).child("episodes").child("5").setValue(false);
                }
                if (userEpisodes.size() >= 6 && userEpisodes.get("5") == true && userEpisodes.get("6") == null) {
                    Log.v("hello ", "6.bölüm: ");
                    userEpisodes.put("6", false); //6.bölüm açılıyor, direk false atıyoruz
                    mDatabaseReference.child(mUserId).child("episodes").child("6").setValue(false);
                }
                if (userEpisodes.size() >= 7 && userEpisodes.get("6") == true && userEpisodes.get("7") == null) {
                    Log.v("hello ", "7.bölüm: ");
                    userEpisodes.put("7", false); //7.bölüm açılıyor, direk false atıyoruz
                    mDatabaseReference.child(mUserId).child("episodes").child("7").setValue(false);
                }
                if (userEpisodes.size() >= 8 && userEpisodes.get("7") == true && userEpisodes.get("8") == null) {
                    Log.v("hello ", "8.bölüm: ");
                    userEpisodes.put("8", false); //8.bölüm açılıyor, direk false atıyoruz
                    mDatabaseReference.child(mUserId).child("episodes").child("8").setValue(false);
                }

                Iterable<DataSnapshot> children2 = dataSnapshot.child(KEY_CHOICES).getChildren();
                for (DataSnapshot child : children2) {
                    String key = child.getKey();
                    // Each choice is read as a list of Booleans, and only its first element is
                    // checked below.
                    List<Boolean> value = child.getValue(new GenericTypeIndicator<List<Boolean>>() {
                    });
                    userChoices.put(key, value);
                }

                // The stored episode 6 flag is true when the first element of 1_6_1 is false, or
                // when 1_6_1 is true and 1_6_2 exists with a false first element. Otherwise it is
                // false, and it stays as it was when 1_6_1 is absent. For example, 1_6_1=[true]
                // with 1_6_2=[false] gives true, and 1_6_1=[true] with no 1_6_2 gives false.
                if (userChoices.get("1_6_1") != null) {
                    if (userChoices.get("1_6_1").get(0) == true) {
                        if (userChoices.get("1_6_2") != null && userChoices.get("1_6_2").get(0) == false) {
                            sessionManager.createEpisode6ChoiceSession(true);
                        } else
                            sessionManager.createEpisode6ChoiceSession(false);
                    } else
                        sessionManager.createEpisode6ChoiceSession(true);
                }
                Log.v("hello:", "Yol ayrımı(MainActivity) " + sessionManager.getEpisode6ChoiceSession());

                // lastDate is a "yyyy-MM-dd" string that marks the current ad-counting day.
                String lastDate = (String) dataSnapshot.child("lastDate").getValue();
                Date date = new Date();

                // A first visit just records today as the start of the first day.
                if (lastDate == null) {
                    String todayString = dateToString(date);
                    mDatabaseReference.child(mUserId).child("lastDate").setValue(todayString);
                    FirebaseCrash.log("veri tabanına tarih eklendi");
                } else {
                    Calendar newDate = Calendar.getInstance();
                    newDate.setTime(stringToDate(lastDate));
                    newDate.add(Calendar.DATE, 1);

                    // The stored date parses to midnight of that day, and adding one day gives the
                    // next midnight. Any moment after that, on the next day or later, moves
                    // lastDate to today and deletes watchedAdsCount, so the ad count is reset at
                    // most once per calendar day.
                    if (date.compareTo(newDate.getTime()) > 0) {
                        mDatabaseReference.child(mUserId).child("lastDate").setValue(dateToString(date));
                        mDatabaseReference.child(mUserId).child("watchedAdsCount").removeValue();
                    }
                }

                if (mUserId == null) {
                    FirebaseCrash.log("mUserId is null");
                    Log.v("hello", "mUserId is null");
                    auth.signOut();
                    new FirebaseAuth.AuthStateListener() {
                        @Override
                        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                            if (firebaseAuth.getCurrentUser() == null) {
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                MainActivity.this.finish();
                            }
                        }
                    };
                } else {
                    // The iye balance is only shown when a record exists. When it doesn't, the
                    // label keeps whatever text it had before.
                    if (mUser != null) {
                        FirebaseCrash.log("user email: " + auth.getCurrentUser().getEmail());
                        iye = mUser.getIye();
                        iye_count.setText(Integer.toString(iye));
                    }
                    // A missing record, or one without episodes, gets episodes 0 and 1 as locked
                    // entries.
                    if (mUser == null || mUser.getEpisodes() == null) {
                        mDatabaseReference.child(mUserId).child("episodes").child("0").setValue(false); // 0. bölüm
                        mDatabaseReference.child(mUserId).child("episodes").child("1").setValue(false); // 1. bölüm
                    }

                    // && binds tighter than ||, so the 60-iye starting balance is written when the
                    // record is missing, or when it has no episodes and a balance of 0.
                    if (mUser == null || mUser.getEpisodes() == null && mUser.getIye() == 0) {
                        mDatabaseReference.child(mUserId).child("iye").setValue(60);
                    }
                    // Fills in the record's email from the signed-in account when the record is
                    // missing or has no email.
                    if (mUser == null || mUser.getEmail() == null) {
                        mDatabaseReference.child(mUserId).child("email").setValue(auth.getCurrentUser().getEmail());
                    }

                }
                home.setVisibility(View.VISIBLE); //mainactivity sayfası görünür duruma geliyor
                progressBar.setVisibility(View.GONE);
                // Set after the first snapshot has been handled.
                isComplete = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting user failed, log a message
                Log.e("USER", "Failed to read user", databaseError.toException());
            }
        };
        mDatabaseReference.child(userId).addValueEventListener(userListener);
    }

    /**
     * Must run after the badge views are found. A count of 0 hides its badge, and any other value
     * is shown as text. Both counts are unboxed from the map, so each key is expected to be
     * present.
     */
    private void setNotification() {
        userNotifCount = sessionManager.getUserCounts();
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");
        if (countNotifInfo == 0) {
            item_count_info.setVisibility(View.GONE);
        } else {
            item_count_info.setVisibility(View.VISIBLE);
            item_count_info.setText(Integer.toString(countNotifInfo));
        }
        if (countNotifCharacter == 0) {
            item_count_character.setVisibility(View.GONE);
        } else {
            item_count_character.setVisibility(View.VISIBLE);
            item_count_character.setText(Integer.toString(countNotifCharacter));
        }
    }

    /**
     * Ignores the context and returns ConnectivityReceiver's current state.
     */
    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Builds a dialog that cannot be cancelled, so only its buttons close it. Retry checks again:
     * while still offline it opens a fresh dialog, and once online it reveals home and hides the
     * spinner without reloading the user, because the listener stays attached. The negative button
     * finishes the activity.
     */
    private void showInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.InternetYok)
                .setMessage(R.string.InternetYokUyari)
                .setPositiveButton(R.string.TekrarDene, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!checkInternet(MainActivity.this)) {
                            showInternetDialog();
                        } else {
                            home.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton(R.string.Vazgec, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        // Only the most recent dialog is kept here: an earlier one still open is closed first.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            if (!isFinishing()) {
                showInternetDialog();
            }
        }
    }

    /**
     * Formats in the device's default time zone. The result is the same "yyyy-MM-dd" pattern that
     * stringToDate reads back.
     */
    private String dateToString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateFormatted = dateFormat.format(date);
        return dateFormatted;
    }

    /**
     * On a parse failure the trace is printed and null is returned.
     */
    private Date stringToDate(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateFormatted = null;
        try {
            dateFormatted = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormatted;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Shows the privacy agreement, rendered from HTML, in a dialog that cannot be cancelled.
     * Approving writes onay=true, which fires the user listener with consent set, so the dialog
     * does not come back. Declining only closes it, and the next snapshot opens it again while
     * onay is still false.
     */
    private void GizlilikSozlesmesi() {
        if (privacyDialog != null && privacyDialog.isShowing()) return; // a dialog already open is not opened again
        AlertDialog.Builder gizlilik_builder = new AlertDialog.Builder(MainActivity.this);
        gizlilik_builder.setTitle(R.string.GizlilikSart);
        gizlilik_builder.setMessage(fromHtml(getString(R.string.gizlilik_sarti))); //gizlilik sözleşmesi
        gizlilik_builder.setCancelable(false)
                .setPositiveButton(R.string.Onayla, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDatabaseReference.child(mUserId).child("onay").setValue(true);
                    }
                })
                .setNegativeButton(R.string.Vazgec, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        privacyDialog = gizlilik_builder.create();
        privacyDialog.show();
    }

    /**
     * "tr" gets the Turkish button images, and every other language code gets the English set.
     */
    private void updateViews(String currentLang) {
        Log.v("hello", "UpdateViews: ");
        if (currentLang.equals("tr")) {
            info_btn.setImageResource(R.drawable.btn_bilgi);
            story_btn.setImageResource(R.drawable.btn_hikaye);
            character_btn.setImageResource(R.drawable.btn_karakter);
        } else {
            info_btn.setImageResource(R.drawable.btn_info);
            story_btn.setImageResource(R.drawable.btn_story);
            character_btn.setImageResource(R.drawable.btn_character);
        }
    }
}
