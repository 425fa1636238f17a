/*
 * Builds a two-column grid of the Info entries the signed-in user has unlocked, and opens a tapped
 * entry in InfoDetailActivity. A persistent listener on Users/<uid> copies the user's infos keys
 * into userInfos and then calls prepareInfos. prepareInfos reads Infos/Season_1 once and copies
 * each matching entry, flagged read or unread, into infoList, which is the map the adapter was
 * built with. Tapping an item writes true under the user's infos node, so the listener fires again
 * and the grid is refilled. Losing the network opens a dialog that cannot be dismissed by tapping
 * outside it.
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
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.Info;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.c.InfoAdapter;
import com.norveria.android.olumokyanusu.c.RecyclerItemClickListener;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoListActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private RecyclerView recyclerView;
    private InfoAdapter adapter;
    /**
     * Keyed by an entry's index in Season_1, which equals the numeric infos key it matched. The
     * adapter holds this same map instance, so new items appear by putting into it and calling
     * notifyDataSetChanged.
     */
    private HashMap<Integer, Info> infoList = new HashMap<>();
    private List<Info> mDataInfoList;
    private List<Info> mUserInfoList = new ArrayList<>();

    private Info info;
    private User mUser;
    private String lang;

    private Thread thread;

    public static final String KEY_INFO = "info";

    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseAuth auth;

    private com.google.firebase.database.DatabaseReference mInfosReference;
    private com.google.firebase.database.DatabaseReference mUserReference;
    private ValueEventListener userListener;
    private String mUserId;

    private TextView info_yok;
    private Boolean isComplete = false;

    /**
     * Maps each infos child key, a numeric string such as "3", to its stored Boolean. The user
     * listener fills it and prepareInfos reads it. Nothing here removes keys, so entries from
     * earlier snapshots stay.
     */
    private HashMap<String, Boolean> userInfos = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_list);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // A signed-in user is required here, because getCurrentUser() returns null when nobody is
        // signed in.
        mUserId = auth.getCurrentUser().getUid();

        FirebaseCrash.log("Kullanıcı İd'si alındı: " + mUserId);

        mUserReference = mFirebaseDatabase.getReference().child("Users");
        mInfosReference = mFirebaseDatabase.getReference().child("Infos");

        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);

        // The listener can be attached before the adapter exists because its callbacks are
        // delivered on the main thread, after onCreate has returned.
        getUserInfo();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        info_yok = (TextView)findViewById(R.id.info_yok);

        adapter = new InfoAdapter(this, infoList);

        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        // The spacing follows the grid's two columns. Top spacing is added for the first row only.
        recyclerView.addItemDecoration(new SpacingDecoration(2, dpToPx(4), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new com.norveria.android.olumokyanusu.c.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The item at adapter position p is looked up under map key p+1, and the same p+1
                // is written as the infos child. For position 0, that means map key 1 and the path
                // Users/<uid>/infos/1.
                info = infoList.get((position+1));
                FirebaseCrash.log("İnfo item tıklandı: " + String.valueOf(info));

                String infoKey = Integer.toString(position + 1);
                FirebaseCrash.log("İnfo child: " + infoKey);

                // This write lands under the node watched in getUserInfo, so its value listener
                // fires again and prepareInfos reruns.
                mUserReference.child(mUserId).child("infos").child(infoKey).setValue(true);

                Intent intent = new Intent(InfoListActivity.this, InfoDetailActivity.class);
                intent.putExtra(KEY_INFO,info);
                startActivity(intent);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }

    @Override
    protected void onResume() {
        super.onResume();

        MyApplication.getInstance().setConnectivityListener(InfoListActivity.this);
    }

    @Override
    protected void onDestroy() {
        // A listener added with addValueEventListener stays attached until it is removed from the
        // same reference. Removing it here stops callbacks after the activity is destroyed.
        mUserReference.child(mUserId).removeEventListener(userListener);
        super.onDestroy();
    }


    private void getUserInfo() {
        userListener = mUserReference.child(mUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                mUser = dataSnapshot.getValue(User.class);
                FirebaseCrash.log("Kullnıcı(mUser): " + String.valueOf(mUser));

                for (com.google.firebase.database.DataSnapshot info : dataSnapshot.child("infos").getChildren()) {

                    // In English only keys of 12 or less are kept. A key that is not a number
                    // makes parseInt throw NumberFormatException.
                    if (lang.equals("en") && (Integer.parseInt(info.getKey()) > 12))
                        continue;

                    // The cast requires the stored value to be a Boolean; any other type throws
                    // ClassCastException.
                    userInfos.put(info.getKey(), (Boolean) info.getValue());

                }

                if (mUser != null) {

                    FirebaseCrash.log("Kullnıcı(mUser) null değil");

                    if (mUser.getInfos() != null) {

                        // Turkish users with more than seven episodes, for example eight, get keys
                        // 11 and 12 marked read in the local map only. Nothing is written back to
                        // the database.
                        if (mUser.getEpisodes() != null && mUser.getEpisodes().size() > 7 && lang.equals("tr")) {
                            userInfos.put("11", true);
                            userInfos.put("12", true);
                        }

                        // prepareInfos runs only when both the user record and its infos are
                        // non-null. Otherwise the grid stays as it was and the empty-state text
                        // remains visible.
                        prepareInfos();

                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });
    }

    private void prepareInfos() {
        // A single-value read fetches Season_1 once per call and leaves no listener behind to
        // remove.
        mInfosReference.child("Season_1").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                // Season_1 is read again on each user change. mUserInfoList is rebuilt, but
                // infoList entries are only overwritten by key and never removed.
                mUserInfoList.clear();
                mDataInfoList = new ArrayList<>();

                com.google.firebase.database.GenericTypeIndicator<List<Info>> typeIndicator =
                        new com.google.firebase.database.GenericTypeIndicator<List<Info>>() {
                        };

                mDataInfoList = dataSnapshot.getValue(typeIndicator);

                // Each user key is compared with every list index, so a key matches at most the
                // one entry at that index. For example, userInfos {"2": false, "5": true} copies
                // entries 2 and 5 with read false and true. Keys beyond the list size match
                // nothing.
                for (Map.Entry<String, Boolean> entry : userInfos.entrySet()) {

                    for (int i = 0; i < mDataInfoList.size(); i++) {

                        if (i == Integer.parseInt(entry.getKey())) {

                            Log.v("hello", "userInfos: " + entry.getKey());
                            info = mDataInfoList.get(i);
                            Log.v("hello", "mDataInfoList: " + info);

                            FirebaseCrash.log("Veritabanı infosu: " + String.valueOf(info));

                            // The read flag is set on the object taken from mDataInfoList, and
                            // that same object is stored in both infoList and mUserInfoList.
                            info.setRead(entry.getValue());
                            infoList.put(i, info);
                            mUserInfoList.add(info);
                        }
                    }

                }

                adapter.notifyDataSetChanged();

                // The empty-state text is hidden once an entry has matched.
                if (!infoList.isEmpty()) {
                    info_yok.setVisibility(View.GONE);
                }

                FirebaseCrash.log("mUserInfoList: " + String.valueOf(mUserInfoList));

                isComplete = true;

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });

    }


    /**
     * Gives grid items offsets so the gaps between spanCount columns come out even. With
     * includeEdge, the outer edges also get the full spacing.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingDecoration(int spanCount, int spacing, boolean inclEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = inclEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                // With spanCount 2 and spacing 8, column 0 gets left 8 and right 4, and column 1
                // gets left 4 and right 8. Each inner gap is therefore 4+4, matching the 8 at the
                // edges. Positions 0 and 1 alone get a top of 8, and every item gets a bottom of
                // 8.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the same numbers give column 0 left 0 and right 4, and column 1
                // left 4 and right 0. Only rows after the first get a top offset.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }


    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts using the screen density and rounds to the nearest pixel. For example, 4 dp at
        // density 2.0 gives 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Not cancelable, so back or an outside tap won't close it. The user has to either retry or
     * quit.
     */
    private void showInternetDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(InfoListActivity.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.InternetYok)
                .setMessage(R.string.InternetYokUyari)
                .setPositiveButton(R.string.TekrarDene, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the button closes the dialog. If the device is still offline, a
                        // new one is opened, so the prompt repeats until a connection exists or
                        // the user quits.
                        if (!checkInternet(InfoListActivity.this)) {
                            showInternetDialog();
                        }
                    }
                })
                .setNegativeButton(R.string.Vazgec, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this activity and the activities below it in the
                        // task that share its affinity.
                        finishAffinity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     *
     * @param isConnected boolean
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            showInternetDialog();
        }
    }
}
