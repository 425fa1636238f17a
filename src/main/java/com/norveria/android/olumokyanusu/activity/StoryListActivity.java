/*
 * Lists twelve episodes and opens the matching episode activity for any row the signed-in user may
 * play. onCreate checks for a Firebase user, attaches a live listener to that user's record and
 * builds the rows with only the first open. Each onDataChange adds the next episode entry after
 * one marked true, marks every stored episode's row as playable and shows the iye count. Row taps
 * use the rows, userEpisodes and mUser that listener fills, passing iye, life, choices and the
 * user on. Buttons open purchase or settings or toggle background music, and a lost network shows
 * a blocking retry dialog.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.c.RecyclerItemClickListener;
import com.norveria.android.olumokyanusu.c.StoryAdapter;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;
import com.norveria.android.olumokyanusu.services.BackgroundSoundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the connectivity callback so that the registration made in onResume can report
 * network changes to this screen.
 */
public class StoryListActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener
{


    /**
     * Extra keys put on the intent that opens an episode; KEY_NEXT_EPISODE is added only when a
     * following entry exists, KEY_IS_FIRST on every tap.
     */
    public static final String KEY_NEXT_EPISODE = "nextEpisode";
    public static final String KEY_IS_FIRST = "isFirst";

    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    private  LinearLayout layout;
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;

    private RecyclerView recyclerView;
    /**
     * Scratch reference reused by prepareStoryData, the row tap and the listener's unlock loop; it
     * holds whichever row was touched last.
     */
    private com.norveria.android.olumokyanusu.a.Story story;
    private User mUser;
    private String lang;
    /**
     * One row per episode, index equal to the episode number minus one; a getIsLock() value of 1
     * is what the tap handler treats as playable.
     */
    private List<com.norveria.android.olumokyanusu.a.Story> storyList = new ArrayList<>();
    /**
     * Created empty in onCreate and passed unchanged to each episode as the "choices" extra.
     */
    private HashMap<String,List<Boolean>> choices;

    /**
     * Copy of mUser.getIye(), refreshed on every onDataChange, shown in iye_count and passed to
     * episodes.
     */
    private int iye;
    private TextView iye_count;
    private ImageView img_settings,img_sound,plus_btn;

    private StoryAdapter adapter;
    /**
     * Read from the launching intent's "life" extra, with 10 when the extra is absent.
     */
    private int life;

    private FirebaseAuth auth;

    private com.google.firebase.database.FirebaseDatabase mFirebaseDatabase;

    /**
     * Episode keys, as strings, mapped to their stored booleans; rebuilt on each onDataChange and
     * null until the first read arrives.
     */
    private HashMap<String, Boolean> userEpisodes;

    private DatabaseReference mDatabaseReference;
    /**
     * Kept so onDestroy can detach the value listener; stays null when onCreate leaves early
     * without a user.
     */
    private ValueEventListener userListener;
    private String mUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_story_list);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // Without a signed-in user there is no uid to read under "Users", so the screen shuts down
        // instead of loading.
        if (auth.getCurrentUser()!=null)
            mUserId = auth.getCurrentUser().getUid();
        else{
            FirebaseCrash.log("mUserId is null:StoryListActivity(Line 101)");
            // Firebase calls an AuthStateListener once as soon as it is added, so the listener
            // below sees the null user left by signOut and routes to LoginActivity.
            auth.signOut();
            FirebaseAuth.AuthStateListener authListener =new FirebaseAuth.AuthStateListener()
            {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth)
                {
                    if (firebaseAuth.getCurrentUser()==null)
                    {
                        // Removing itself first keeps later auth changes from opening
                        // LoginActivity a second time.
                        firebaseAuth.removeAuthStateListener(this);
                        startActivity(new Intent(StoryListActivity.this,LoginActivity.class));
                        finish();
                    }
                }
            };
            // Without a user nothing below can load: the listener sends the user to log in.
            auth.addAuthStateListener(authListener);
            // finish plus return stop onCreate before it touches mUserId, the views or the
            // database.
            finish();
            return;
        }


        FirebaseCrash.log("Kullanıcı id'si alındı: "+mUserId);

        // Every read and write for this user goes below Users/<uid>.
        mDatabaseReference = mFirebaseDatabase.getReference("Users");

        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);


        FirebaseCrash.log("getUser metodu çalıştı:");
        // Firebase delivers listener callbacks on the main thread, so onDataChange cannot run
        // until onCreate returns; by then the adapter, views and lang that it uses are all set.
        getUser(mUserId);



        recyclerView = findViewById(R.id.story_list);

        iye_count = findViewById(R.id.iye);
        img_settings = findViewById(R.id.settings);
        img_sound = findViewById(R.id.sound);
        plus_btn = findViewById(R.id.plus_btn);


        progressBar = findViewById(R.id.progressBar);
        layout = findViewById(R.id.layout);

        //Hikaye listesinin getirir
        adapter = new StoryAdapter(prepareStoryData());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);


        // Language captured at creation; onResume compares against it to detect a change, and the
        // English episode limits in the tap handler and the listener test it.
        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);

       choices = new HashMap<>();


        // The icon reflects the stored music preference; the service itself is not started here.
        if (sessionManager.getMusicSession())
            img_sound.setImageResource(R.drawable.sound);
        else
            img_sound.setImageResource(R.drawable.nonsound);


        // Stays visible until the first successful onDataChange hides it and shows layout; a
        // cancelled read leaves it showing.
        progressBar.setVisibility(View.VISIBLE);
        // Maps one-based episode numbers to their activities; the tap handler looks up position +
        // 1, so row 0 opens Episode1Activity and row 11 opens Episode12Activity.
        final HashMap<Integer,Class> episodeClasses=new HashMap<>();
        episodeClasses.put(1,Episode1Activity.class);
        episodeClasses.put(2,Episode2Activity.class);
        episodeClasses.put(3,Episode3Activity.class);
        episodeClasses.put(4,Episode4Activity.class);
        episodeClasses.put(5,Episode5Activity.class);
        episodeClasses.put(6,Episode6Activity.class);
        episodeClasses.put(7,Episode7Activity.class);
        episodeClasses.put(8,Episode8Activity.class);
        episodeClasses.put(9,Episode9Activity.class);
        episodeClasses.put(10,Episode10Activity.class);
        episodeClasses.put(11,Episode11Activity.class);
        episodeClasses.put(12,Episode12Activity.class);

        final Intent intent = getIntent();
        if (intent!=null) {
            FirebaseCrash.log("intent null değil");
            // Defaults to 10 when the launching intent carries no "life" extra.
            life = intent.getIntExtra("life",10);
        }



        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new com.norveria.android.olumokyanusu.c.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The adapter was built from this same list, so the tapped adapter position is
                // also the storyList index.
                story = storyList.get(position);
                Log.v("hello:" ,"Storypozition: "+position);
                FirebaseCrash.log("Storypozition: "+position);

                // A row opens only once it has isLock 1, either row 0 from prepareStoryData or a
                // row the listener unlocked; otherwise a toast explains why.
                if(story.getIsLock() == 1) {


                    FirebaseCrash.log("Activity class'ı: "+episodeClasses.get(position + 1));
                    Intent intent = new Intent(StoryListActivity.this, episodeClasses.get(position + 1));

                    // Example: tapping row 0 with five episode keys loaded gives 2 < 5, so the
                    // extra carries mUser.getEpisodes().get(2), while the entry for the tapped
                    // episode itself goes in KEY_IS_FIRST.
                    if(position+2 < userEpisodes.size()){
                        FirebaseCrash.log("sonraki bölüm: "+ mUser.getEpisodes().get(position + 2));
                       intent.putExtra(KEY_NEXT_EPISODE, mUser.getEpisodes().get(position + 2));
                    }

                    intent.putExtra("iye", iye);
                    intent.putExtra("choices", choices);
                    intent.putExtra("life", life);
                    intent.putExtra(KEY_IS_FIRST, mUser.getEpisodes().get(position + 1));
                    intent.putExtra("user", mUser);
                    startActivity(intent);

                }
                else
                {

                    // In English, rows past index 6 (episodes 8 to 12) get the not-added message,
                    // matching the listener, which never unlocks keys above 7 in English.
                    if (lang.equals("en")&&position>6)
                        Toast.makeText(getApplicationContext(),R.string.BolumEklenmedi, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getApplicationContext(), story.getTitle() + " " + getString(R.string.BolumKilitli), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        plus_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens PurchaseActivity with the mUser filled in by the user listener.
                Intent intent = new Intent(StoryListActivity.this, PurchaseActivity.class);
                intent.putExtra("user",mUser);
                startActivity(intent);
            }
        });



        img_settings.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Log.v("USER ","ayarlar tıklandı ");
                // Opens SettingActivity with the current user and a flag marking this list as the
                // caller.
                Intent intent = new Intent(StoryListActivity.this, SettingActivity.class);
                intent.putExtra("user",mUser);
                intent.putExtra("isComeFromStoryList",true);
                startActivity(intent);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The stored preference decides the branch: start or stop the service, persist the
                // new state, then swap the icon to match.
                if (!sessionManager.getMusicSession()) {
                    startService(new Intent(StoryListActivity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);

                } else {
                    stopService(new Intent(StoryListActivity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });




    }


    @Override
    protected void onResume() {

        super.onResume();

        // Registered on each resume so connectivity changes reach onNetworkConnectionChanged while
        // this screen is in front.
        MyApplication.getInstance().setConnectivityListener(this);

        //Dil tekrar en-tr olarak değişerek StoryListActivity başlatılıyor
        if(!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this).equals(lang)){
            // Relaunching is how a language change made while this screen was hidden takes effect,
            // since row titles and strings were resolved in onCreate.
            startActivity(new Intent(this,StoryListActivity.class));
            finish();
        }

        //Müzik açık-kapalı durumunu kontrol ediyoruz
        if (sessionManager.getMusicSession())
            img_sound.setImageResource(R.drawable.sound);
        else
            img_sound.setImageResource(R.drawable.nonsound);


    }


    @Override
    protected void onDestroy()
    {

        // Dismissing an open dialog before the activity is torn down avoids a leaked window; any
        // error there is only printed.
        try {

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Detaching stops onDataChange from touching this finished activity's views; the null
        // check covers the early exit in onCreate, where mDatabaseReference was never set.
        if (userListener != null)
            mDatabaseReference.child(mUserId).removeEventListener(userListener);
        super.onDestroy();
    }

    /**
     * Attaches a value listener to Users/<userID>; it fires once with the current data and again
     * on every change below that node, including the writes it makes itself.
     */
    public void getUser(String userID){

                userListener = mDatabaseReference.child(userID).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        // Get user value
                        mUser = dataSnapshot.getValue(User.class);
                        FirebaseCrash.log("mUser: " + String.valueOf(mUser));

                        com.google.firebase.database.DataSnapshot episodeSnapshot = dataSnapshot.child("episodes");
                        // Rebuilt from scratch on each snapshot, so keys removed remotely
                        // disappear here too.
                        userEpisodes = new HashMap<>();
                        for (com.google.firebase.database.DataSnapshot child : episodeSnapshot.getChildren()) {
                           String key = child.getKey();
                            // The cast expects every episode value to be stored as a Boolean.
                            Boolean episodeChecker = (Boolean) child.getValue();
                            userEpisodes.put(key,episodeChecker);

                        }

                         // Each check adds episode n when episode n-1 is true and n has no entry,
                         // writing false for n locally and remotely; the size test needs at least
                         // n keys. Example: keys "0" to "3" all true give size 4, so "4" becomes
                         // false and size 5; the next check then sees "4" false and stops, so each
                         // snapshot advances at most one step.
                         if (userEpisodes.size() >= 4 && userEpisodes.get("3") && userEpisodes.get("4") == null) {
                            Log.v("hello ","4.bölüm: ");
                            userEpisodes.put("4", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("4").setValue(false);
                            // Only reaching episode 4 adds 10 to iye, based on this snapshot's
                            // value; the write triggers another snapshot, but "4" then exists, so
                            // the bonus is not granted again.
                            mDatabaseReference.child(mUserId).child("iye").setValue(mUser.getIye() + 10);

                        }

                        if (userEpisodes.size() >= 5  && userEpisodes.get("4") && userEpisodes.get("5") == null) {
                            Log.v("hello ","5.bölüm: ");
                            userEpisodes.put("5", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("5").setValue(false);
                        }

                        if (userEpisodes.size() >= 6 && userEpisodes.get("5") && userEpisodes.get("6") == null) {
                            Log.v("hello ","6.bölüm: ");
                            userEpisodes.put("6", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("6").setValue(false);
                        }

                        if (userEpisodes.size() >= 7 && userEpisodes.get("6") && userEpisodes.get("7") == null) {
                            Log.v("hello ","7.bölüm: ");
                            userEpisodes.put("7", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("7").setValue(false);
                        }

                        if (userEpisodes.size() >= 8 && userEpisodes.get("7") && userEpisodes.get("8") == null) {
                            Log.v("hello ","8.bölüm: ");
                            userEpisodes.put("8", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("8").setValue(false);
                        }

                        if (userEpisodes.size() >= 9 && userEpisodes.get("8") && userEpisodes.get("9") == null) {
                            Log.v("hello ","9.bölüm: ");
                            userEpisodes.put("9", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("9").setValue(false);
                        }


                        if (userEpisodes.size() >= 10 && userEpisodes.get("9") && userEpisodes.get("10") == null) {
                            Log.v("hello ","10.bölüm: ");
                            userEpisodes.put("10", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("10").setValue(false);
                        }

                        if (userEpisodes.size() >= 11 && userEpisodes.get("10") && userEpisodes.get("11") == null) {
                            Log.v("hello ","11.bölüm: ");
                            userEpisodes.put("11", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("11").setValue(false);
                        }

                        // Episode 12 is the last one checked, matching the twelve rows and the
                        // twelve episode classes.
                        if (userEpisodes.size() >= 12 && userEpisodes.get("11") && userEpisodes.get("12") == null) {
                            Log.v("hello ","12.bölüm: ");
                            userEpisodes.put("12", false);
                            mDatabaseReference.child(mUserId).child("episodes").child("12").setValue(false);
                        }


                        // Any key present opens its row whether its value is true or false; key
                        // "0" has no row and is skipped, and every key must parse as an int.
                        for (Map.Entry<String, Boolean> entry : userEpisodes.entrySet())
                        {
                            int pozition = Integer.parseInt(entry.getKey());

                            if( pozition != 0) {
                                // In English at most episodes 1 to 7 are unlocked.
                                if (lang.equals("en")&&pozition>7)
                                    continue;
                                story = storyList.get(pozition - 1);
                                story.setIsLock(1);
                                story.setImage(R.drawable.btn_list_row);
                            }
                            // Redraws the list after each entry so changed rows show their new
                            // state.
                            adapter.notifyDataSetChanged();
                        }

                        Log.v("USER ","user email: "+mUser.getEmail());

                        // The count comes straight from this snapshot, so it includes an iye
                        // change written by another device or screen.
                        iye = mUser.getIye();
                         Log.v("USER ","user iye: "+iye);

                        iye_count.setText(Integer.toString(iye));

                        // Content appears only once user data has arrived.
                        layout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                        Log.e("USER", "Failed to read user", databaseError.toException());
                        FirebaseCrash.log("Failed to read user: "+databaseError.toException().getMessage());
                    }
                });



    }



    /**
     * Appends twelve rows titled with the localized Bolum string and a number, and only episode 1
     * starts with isLock 1. It fills the storyList field and returns that same list, so the
     * adapter and the listener share one list.
     */
    private List<com.norveria.android.olumokyanusu.a.Story> prepareStoryData()
    {

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 1", 1);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 2", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 3", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 4", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 5", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 6", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 7", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 8", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 9", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 10", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 11", 0);
            storyList.add(story);

            story = new com.norveria.android.olumokyanusu.a.Story(R.drawable.btn_list_row, getString(R.string.Bolum)+" 12", 0);
            storyList.add(story);

        return storyList;
    }


    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }

    private void showInternetDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick retry or give up.
        builder.setCancelable(false);
        builder.setTitle(R.string.InternetYok).setMessage(R.string.InternetYokUyari).setPositiveButton(R.string.TekrarDene, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // The dialog closes when a button is pressed, so if still offline a fresh one is
                // shown, unless the activity is already finishing.
                if (!checkInternet(StoryListActivity.this)) {
                    if(!isFinishing())
                        showInternetDialog();
                }
            }
        }).setNegativeButton(R.string.Vazgec, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert);
        // Kept in the field so onDestroy can dismiss the most recently shown dialog.
        alertDialog=builder.create();
        alertDialog.show();



    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        // Only a lost connection acts here; regaining it does not dismiss a dialog already
        // showing.
        if (!isConnected) {
            if(!isFinishing())
                showInternetDialog();
        }

    }





}
