/*
 * Shows a three-column grid of 24 character cards for the signed-in user; the cards start as
 * placeholders and are filled in for the characters the user has unlocked. onCreate builds the
 * placeholder list that backs the adapter. A persistent listener on the user's node collects
 * unlocked keys into userCharacters and calls prepareCharacters, which reads the season data once
 * and copies it onto the matching placeholders in place. Tapping an unlocked card records it under
 * the user's characters, swaps in its back image and opens the detail screen with that object.
 * Connectivity callbacks are registered on resume, and a lost connection raises a blocking dialog.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.c.RecyclerItemClickListener;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharacterListActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Intent extra key under which the tapped CharacterInfo is passed to CharacterDetailActivity.
     */
    public static final String KEY_CHARACTER = "character";

    private RecyclerView recyclerView;
    private com.norveria.android.olumokyanusu.c.CharacterAdapter adapter;

    private HashMap<Integer, com.norveria.android.olumokyanusu.a.CharacterInfo> mCharacterList = new HashMap<>();
    /**
     * Unlocked character ids as 1-based string keys (e.g. "5") mapped to the Boolean stored under
     * the user's characters node; that Boolean later becomes the card's read flag.
     */
    private HashMap<String, Boolean> userCharacters = new HashMap<>();
    private HashMap<Integer, com.norveria.android.olumokyanusu.a.CharacterInfo> characterList = new HashMap<>();
    /**
     * Season data read from Characters/Season_1; the entry at index i is the one used for the
     * unlocked key "i".
     */
    private List<com.norveria.android.olumokyanusu.a.CharacterInfo> mDataCharacterList;

    private FirebaseAuth auth;

    private DatabaseReference mUserReference,mCharacterReference;
    private ValueEventListener userListener;
    private FirebaseDatabase mFirebaseDatabase;

    private String mUserId,lang;
    private User mUser;

    /**
     * Scratch reference shared by prepareData, prepareCharacters and the click handler; it points
     * at whichever list entry was handled last.
     */
    private com.norveria.android.olumokyanusu.a.CharacterInfo character;

    /**
     * The cards the adapter shows; entries are created once in prepareData and afterwards edited
     * in place rather than replaced, which is why notifyDataSetChanged is enough to refresh them.
     */
    private List<com.norveria.android.olumokyanusu.a.CharacterInfo> mUserCharacterList = new ArrayList<>();

    /**
     * Front images in grid order: index n belongs to character key n+1. All four image arrays
     * share this indexing, so they must keep the same length and order.
     */
    private int[] characterFrontImages = new int[] {
            R.drawable.alcin_front,
            R.drawable.pars_front,
            R.drawable.alcininmom_front,
            R.drawable.burla_front,
            R.drawable.bulut_front,
            R.drawable.kkurt_front,
            R.drawable.ibhatun_front,
            R.drawable.huva_front,
            R.drawable.tancolpan_front,
            R.drawable.atesbocek_front,
            R.drawable.gulyabani_front,
            R.drawable.ateskargasi_front,
            R.drawable.karurman_front,
            R.drawable.subutay_front,
            R.drawable.ayzit_front,
            R.drawable.obun_front,
            R.drawable.aybike_front,
            R.drawable.siyahfox_front,
            R.drawable.bocke_front,
            R.drawable.otukenana_front,
            R.drawable.zada_front,
            R.drawable.amurga_front,
            R.drawable.mergen_front,
            R.drawable.tomris_front

    };

    /**
     * English-locale front images; same order as characterFrontImages, differing only at indices
     * 5, 9, 10 and 11.
     */
    private int[] characterFrontImages_en = new int[] {
            R.drawable.alcin_front,
            R.drawable.pars_front,
            R.drawable.alcininmom_front,
            R.drawable.burla_front,
            R.drawable.bulut_front,
            R.drawable.wolves_front,
            R.drawable.ibhatun_front,
            R.drawable.huva_front,
            R.drawable.tancolpan_front,
            R.drawable.fireflies_front,
            R.drawable.ghoul_front,
            R.drawable.firecrow_front,
            R.drawable.karurman_front,
            R.drawable.subutay_front,
            R.drawable.ayzit_front,
            R.drawable.obun_front,
            R.drawable.aybike_front,
            R.drawable.siyahfox_front,
            R.drawable.bocke_front,
            R.drawable.otukenana_front,
            R.drawable.zada_front,
            R.drawable.amurga_front,
            R.drawable.mergen_front,
            R.drawable.tomris_front

    };

    /**
     * Back images shown on the detail screen, indexed by grid position.
     */
    private int[] characterBackImages = new int[] {
            R.drawable.alcin_back,
            R.drawable.pars_back,
            R.drawable.alcininmom_back,
            R.drawable.burla_back,
            R.drawable.bulut_back,
            R.drawable.kkurt_back,
            R.drawable.ibhatun_back,
            R.drawable.huva_back,
            R.drawable.tancolpan_back,
            R.drawable.atesbocek_back,
            R.drawable.gulyabani_back,
            R.drawable.ateskargasi_back,
            R.drawable.karurman_back,
            R.drawable.subutay_back,
            R.drawable.ayzit_back,
            R.drawable.obun_back,
            R.drawable.aybike_back,
            R.drawable.siyahfox_back,
            R.drawable.bocke,
            R.drawable.otukenana_back,
            R.drawable.zada_back,
            R.drawable.amurga_back,
            R.drawable.mergen_back,
            R.drawable.tomris_back

    };

    /**
     * English-locale back images; they differ from characterBackImages at the same four indices as
     * the front arrays.
     */
    private int[] characterBackImages_en = new int[] {
            R.drawable.alcin_back,
            R.drawable.pars_back,
            R.drawable.alcininmom_back,
            R.drawable.burla_back,
            R.drawable.bulut_back,
            R.drawable.wolves_back,
            R.drawable.ibhatun_back,
            R.drawable.huva_back,
            R.drawable.tancolpan_back,
            R.drawable.fireflies_back,
            R.drawable.ghoul_back,
            R.drawable.firecrow_back,
            R.drawable.karurman_back,
            R.drawable.subutay_back,
            R.drawable.ayzit_back,
            R.drawable.obun_back,
            R.drawable.aybike_back,
            R.drawable.siyahfox_back,
            R.drawable.bocke,
            R.drawable.otukenana_back,
            R.drawable.zada_back,
            R.drawable.amurga_back,
            R.drawable.mergen_back,
            R.drawable.tomris_back

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_list);

        mFirebaseDatabase = DatabaseProvider.getDatabase();

        mUserReference= mFirebaseDatabase.getReference().child("Users");
        mCharacterReference= mFirebaseDatabase.getReference().child("Characters");

        auth = FirebaseAuth.getInstance();
        // The uid keys every read and write under Users, so a signed-in user is required here.
        mUserId = auth.getCurrentUser().getUid();

        // Firebase delivers this listener's callback on the main thread, so it cannot run before
        // onCreate returns and adapter and lang are set, both of which the callback uses.
        getUserCharacter();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_character);
        // prepareData fills mUserCharacterList with placeholders, and the adapter is handed that
        // same list.
        adapter = new com.norveria.android.olumokyanusu.c.CharacterAdapter(CharacterListActivity.this,prepareData());
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // Item offsets are in raw pixels, so this is 10 px, not 10 dp.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(10));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // A value of "tr" selects the Turkish fields and image arrays below; any other value
        // selects the English ones.
        lang =  com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(CharacterListActivity.this);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new com.norveria.android.olumokyanusu.c.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Grid position p maps to placeholder p, to image index p and to database key p+1.
                character = mUserCharacterList.get(position);
                Log.v("hello:","item touch: " + character);


                // Only entries that prepareCharacters has marked clickable open the detail screen.
                if (character.isClickable()) {

                    String characterKey = Integer.toString(position + 1);
                    // Writing under the user's node also fires userListener, which reruns
                    // prepareCharacters and sets this card's read flag to true. For example,
                    // tapping position 4 writes characters/5 = true.
                    mUserReference.child(mUserId).child("characters").child(characterKey).setValue(true);

                    Intent intent = new Intent(CharacterListActivity.this, CharacterDetailActivity.class);

                    if (lang.equals("tr")) {
                        // This replaces the image on the shared list entry itself; the
                        // prepareCharacters rerun triggered by the write above sets the front
                        // image again.
                        character.setImage(characterBackImages[position]);
                    } else {
                        character.setImage(characterBackImages_en[position]);
                    }

                    intent.putExtra(KEY_CHARACTER, character);
                    startActivity(intent);

                } else {
                    Toast.makeText(CharacterListActivity.this,"Bu karakter henüz açılmadı!",Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the persistent value listener added in getUserCharacter, so it stops calling
        // back into a destroyed activity.
        mUserReference.child(mUserId).removeEventListener(userListener);
        super.onDestroy();
    }

    private void getUserCharacter() {

        // This listener stays attached until onDestroy, so every change under the user node runs
        // it again. userCharacters is never cleared, so keys only accumulate.
        userListener = mUserReference.child(mUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                mUser = dataSnapshot.getValue(User.class);

                // Each key must parse as an integer. English users only keep keys up to 16, while
                // Turkish users keep every stored key.
                for(com.google.firebase.database.DataSnapshot dataSnapshotChild : dataSnapshot.child("characters").getChildren()) {

                    if (lang.equals("en")) {
                        if (Integer.parseInt(dataSnapshotChild.getKey()) <= 16) {

                            userCharacters.put(dataSnapshotChild.getKey(), (Boolean) dataSnapshotChild.getValue());
                        }
                    } else {
                        userCharacters.put(dataSnapshotChild.getKey(), (Boolean) dataSnapshotChild.getValue());

                    }

                }

                // prepareCharacters only runs when the user record and its characters map both
                // exist, so a user without them keeps all placeholders.
                if (mUser != null && mUser.getCharacters() != null) {

                    if (mUser.getEpisodes()!= null){
                        // Turkish users with more than seven episodes also get keys 13 to 16
                        // unlocked, each with value true, which becomes its read flag.
                        if(mUser.getEpisodes().size()>7 && lang.equals("tr")) {

                            userCharacters.put("13", true);
                            userCharacters.put("14", true);
                            userCharacters.put("15", true);
                            userCharacters.put("16", true);

                        }
                    }


                    prepareCharacters();



                }

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });

    }


    private void prepareCharacters() {

        // Reads the season data once per call. getUserCharacter calls this on every change to the
        // user node, so each change triggers a fresh read.
        mCharacterReference.child("Season_1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                mDataCharacterList = new ArrayList<>();
                com.google.firebase.database.GenericTypeIndicator<List<com.norveria.android.olumokyanusu.a.CharacterInfo>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<com.norveria.android.olumokyanusu.a.CharacterInfo>>() {};
                // GenericTypeIndicator is needed because a generic List type cannot be passed as a
                // Class; the snapshot's children come back as a list indexed by position.
                mDataCharacterList = dataSnapshot.getValue(typeIndicator);
                Log.v("hello","CharacterName "+ mDataCharacterList.get(1).getName());
                // For each unlocked key k, the inner loop finds i == k and copies data entry k
                // onto placeholder k-1; keys at or beyond the list size match nothing. Example:
                // key "5" reads mDataCharacterList.get(5), fills mUserCharacterList.get(4) and
                // uses image index 4.
                for (Map.Entry<String,Boolean> entry : userCharacters.entrySet()) {
                    for (int i = 0; i < mDataCharacterList.size(); i++) {


                        if (i == Integer.parseInt(entry.getKey())) {

                            character = mUserCharacterList.get(i-1);
                            // Height and weight are copied whatever the language.
                            character.setHeight(mDataCharacterList.get(i).getHeight());
                            character.setKilo(mDataCharacterList.get(i).getKilo());

                            // Only the current language's text fields are copied; the other
                            // language's fields keep their empty placeholder values.
                            if (lang.equals("tr")) {
                                character.setName(mDataCharacterList.get(i).getName());
                                character.setBirth(mDataCharacterList.get(i).getBirth());
                                character.setAbout(mDataCharacterList.get(i).getAbout());
                                character.setImage(characterFrontImages[i-1]);

                            } else {
                                Log.v("hello","Character birth: " + mDataCharacterList.get(i).getBirth_en());

                                character.setName_en(mDataCharacterList.get(i).getName_en());
                                character.setBirth_en(mDataCharacterList.get(i).getBirth_en());
                                character.setAbout_en(mDataCharacterList.get(i).getAbout_en());
                                character.setImage(characterFrontImages_en[i-1]);

                            }

                            character.setClickable(true);
                            // The Boolean stored for this key becomes the read flag; a tap on the
                            // card writes true.
                            character.setRead(entry.getValue());
                            // Refreshes the whole grid once for each matched key.
                            adapter.notifyDataSetChanged();

                            Log.v("hello","Character: " + character.getName_en());


                        }


                    }

                }
                Log.v("hello","mUserCharacterList: " + mUserCharacterList.size());

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });

    }

    private List<com.norveria.android.olumokyanusu.a.CharacterInfo> prepareData() {

        // i runs from 1 to 24, creating exactly 24 placeholders (one per image array entry), each
        // showing character_unknown with both Boolean flags false.
        for (int i=1; i<25; i++) {
            character = new com.norveria.android.olumokyanusu.a.CharacterInfo("","", "", "", "", "","","",false,false,R.drawable.character_unknown);
            mUserCharacterList.add(character);
        }
        return mUserCharacterList;
    }


    /**
     * Adds the same pixel gap on the left, right and bottom of every cell, and a top gap only
     * above adapter position 0.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap size in pixels, applied directly to the offset Rect.
         */
        private int space;

        public GridSpacingItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if(parent.getChildAdapterPosition(view) == 0)
                outRect.top = space;
            else
                outRect.top = 0;
        }
    }

    /**
     * Converts dp to whole pixels with the display metrics; for example, 10 dp at density 2.0
     * gives 20.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Delegates to ConnectivityReceiver's static check and does not use the context argument.
     */
    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }

    /**
     * The dialog is not cancelable, so the user must pick a button. Retry checks again and, if
     * still offline, opens a fresh dialog; the other button closes this task's activities through
     * finishAffinity.
     */
    private void showInternetDialog() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(CharacterListActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")

                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!checkInternet(CharacterListActivity.this)) {
                            showInternetDialog();
                        }
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection opens the dialog; regaining the connection does nothing here.
        if (!isConnected) {
            showInternetDialog();
        }
    }
}
