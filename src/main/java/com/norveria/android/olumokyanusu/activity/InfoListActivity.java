package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ak;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.f;
import com.google.firebase.database.n;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.d_2;
import com.norveria.android.olumokyanusu.a.g;
import com.norveria.android.olumokyanusu.c.c_2;
import com.norveria.android.olumokyanusu.c.e_2;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoListActivity extends a_2 implements ConnectivityReceiver.a_2 {

    private RecyclerView recyclerView;
    private c_2 adapter;
    private HashMap<Integer, d_2> infoList = new HashMap<>();
    private List<d_2> mDataInfoList;
    private List<d_2> mUserInfoList = new ArrayList<>();

    private d_2 info;
    private g mUser;
    private String lang;

    private Thread thread;

    public static final String KEY_INFO = "info";

    private f mFirebaseDatabase;
    private FirebaseAuth auth;

    private com.google.firebase.database.d_2 mInfosReference;
    private com.google.firebase.database.d_2 mUserReference;
    private String mUserId;

    private TextView info_yok;
    private Boolean isComplete = false;

    private HashMap<String, Boolean> userInfos = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_list);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.c_2.getDatabase();
        auth = FirebaseAuth.getInstance();
        mUserId = auth.a().a();

        FirebaseCrash.a("Kullanıcı İd'si alındı: " + mUserId);

        mUserReference = mFirebaseDatabase.b().a("Users");
        mInfosReference = mFirebaseDatabase.b().a("Infos");

        lang = com.norveria.android.olumokyanusu.b.a_2.getLanguage(this);

        getUserInfo();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        info_yok = (TextView)findViewById(R.id.info_yok);

        // The adapter gets the same HashMap instance, so later puts in prepareInfos show up after
        // notifyDataSetChanged.
        adapter = new c_2(this, infoList);

        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        // With spanCount 1 every item counts as column 0 and gets the full spacing on left, right
        // and bottom. Top spacing is added for position 0 only.
        recyclerView.a(new SpacingDecoration(1, dpToPx(4), true));
        recyclerView.setItemAnimator(new ak());
        recyclerView.setAdapter(adapter);


        recyclerView.a(new e_2(getApplicationContext(), recyclerView, new com.norveria.android.olumokyanusu.c.d_2() {
            @Override
            public void onClick(View view, int position) {

                // Adapter positions start at 0, but infoList is read with position + 1. Position 0
                // reads key 1, and the same one-based number names the child written below.
                info = infoList.get((position+1));
                FirebaseCrash.a("İnfo item tıklandı: " + String.valueOf(info));

                String s = Integer.toString(position + 1);
                FirebaseCrash.a("İnfo child: " + s);

                // Marks the entry as read under Users/<id>/infos/<n> before the detail screen
                // opens, using the same one-based key as the lookup above.
                mUserReference.a(mUserId).a("infos").a(s).a(Boolean.valueOf(true));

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

        // Re-registers this activity as the connectivity listener each time it returns to the
        // foreground.
        MyApplication.getInstance().setConnectivityListener(InfoListActivity.this);
    }


    private void getUserInfo() {
        mUserReference.a(mUserId).a(new n() {
            @Override
            public void onDataChange(com.google.firebase.database.a_2 dataSnapshot) {

                mUser = dataSnapshot.a(g.class);
                FirebaseCrash.a("Kullnıcı(mUser): " + String.valueOf(mUser));

                // Each child of "infos" must have a numeric key, because Integer.parseInt throws
                // on anything else. In English, keys above 12 are skipped.
                for (com.google.firebase.database.a_2 info : dataSnapshot.a("infos").d()) {

                    if (lang.equals("en") && (Integer.parseInt(info.c()) > 12))
                        continue;

                    userInfos.put(info.c(), (Boolean) info.a());

                }

                if (mUser != null) {

                    FirebaseCrash.a("Kullnıcı(mUser) null değil");

                    if (mUser.getInfos() != null) {

                        // In Turkish, with more than 7 episodes (e.g. 8), keys 11 and 12 are added
                        // with value true whatever the user's stored state is.
                        if (mUser.getEpisodes() != null && mUser.getEpisodes().size() > 7 && lang.equals("tr")) {
                            userInfos.put("11", true);
                            userInfos.put("12", true);
                        }

                        // The list loads only when the user node and its infos map both exist.
                        // Otherwise nothing is added and info_yok keeps its layout visibility.
                        prepareInfos();

                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.b_2 databaseError) {
            }
        });
    }

    private void prepareInfos() {
        mInfosReference.a("Season_1").a(new n() {

            @Override
            public void onDataChange(com.google.firebase.database.a_2 dataSnapshot) {

                // This listener can fire again when Season_1 changes. mUserInfoList is rebuilt,
                // but infoList entries are only overwritten by key and never removed.
                mUserInfoList.clear();
                mDataInfoList = new ArrayList<>();

                com.google.firebase.database.g<List<d_2>> gd =
                        new com.google.firebase.database.g<List<d_2>>() {
                        };

                // Season_1 is read as a list. Each userInfos key is matched against an element
                // index, so key "3" picks element 3. Keys at or beyond the list size match nothing
                // and are dropped.
                mDataInfoList = dataSnapshot.a(gd);

                for (Map.Entry<String, Boolean> entry : userInfos.entrySet()) {

                    for (int i = 0; i < mDataInfoList.size(); i++) {

                        if (i == Integer.parseInt(entry.getKey())) {

                            Log.v("hello", "userInfos: " + entry.getKey());
                            int index = Integer.parseInt(entry.getKey());
                            info = mDataInfoList.get(i);
                            Log.v("hello", "mDataInfoList: " + info);

                            FirebaseCrash.a("Veritabanı infosu: " + String.valueOf(info));

                            // Copies the user's read flag onto the element taken from the season
                            // list before it is stored.
                            info.setRead(entry.getValue());
                            infoList.put(index, info);
                            mUserInfoList.add(info);
                        }
                    }

                }

                adapter.notifyDataSetChanged();

                // infoList is created with the field, so this check always passes. The empty-state
                // text is hidden whenever this callback runs, even if nothing matched.
                if (infoList != null) {
                    info_yok.setVisibility(View.GONE);
                }

                FirebaseCrash.a("mUserInfoList: " + String.valueOf(mUserInfoList));

                isComplete = true;

            }

            @Override
            public void onCancelled(com.google.firebase.database.b_2 databaseError) {
            }
        });

    }


    public class SpacingDecoration extends RecyclerView.g {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingDecoration(int spanCount, int spacing, boolean inclEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = inclEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.t state) {
            int position = parent.f(view);
            int column = position % spanCount;
            if (includeEdge) {
                // Example with spacing 12 and spanCount 2: column 0 gets left 12 and right 6,
                // column 1 gets left 6 and right 12. The outer edges get the full gap and the
                // inner gap adds up to 12.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, example spacing 12 and spanCount 2: column 0 gets right 6 and
                // column 1 gets left 6. Top spacing applies from the second row onward.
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
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }

    private void showInternetDialog() {
        android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(InfoListActivity.this);
        builder.a(false);
        builder.a(R.string.InternetYok)
                .b(R.string.InternetYokUyari)
                .a(R.string.TekrarDene, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry shows the dialog again while still offline. Once connected, the
                        // dialog simply closes.
                        if (!checkInternet(InfoListActivity.this)) {
                            showInternetDialog();
                        }
                    }
                })
                .b(R.string.Vazgec, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity and the ones below it in the same task.
                        finishAffinity();
                    }
                })
                .c(android.R.drawable.ic_dialog_alert).c();

    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     *
     * @param isConnected boolean
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is handled; reconnecting does nothing here.
        if (!isConnected) {
            showInternetDialog();
        }
    }
}
