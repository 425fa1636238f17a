package com.norveria.android.olumokyanusu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.b.e_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.h;
import com.google.firebase.auth.m;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.d_2;
import com.google.firebase.database.f;
import com.google.firebase.database.n;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.c_2;
import com.norveria.android.olumokyanusu.a.g;
import com.norveria.android.olumokyanusu.services.BackgroundSoundService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 * Ayarlar sayfasıdır. Kullanıcı bu sayfada ayarları gerçekleştirebilir.
 *
 *
 *@see EditText
 *@see TextView
 *@see Switch
 * */

public class SettingActivity extends a_2 implements n {

    private Button editEmail;
    private Button editPassword;
    private Button logout;
    private Button deleteAccount;
    private Button startOver;
    private Switch  editSound;
    private FirebaseAuth auth;
    private m user;
    private Button btn_insta,btn_facebook,btn_twitter;
    private TextView txt_takipEt;
    private Button btn_changeSound,btn_changeLang;
    private com.norveria.android.olumokyanusu.b.b_2 session;

    private f mFirebaseDatabase;
    private d_2 mDatabaseReference;
    private String mUserId;
    private int watchedAdsCount = 0;
    private g mUser = new g();

    private boolean isComeFromStoryList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        editEmail = (Button) findViewById(R.id.editEmail);
        editPassword = (Button) findViewById(R.id.editPassword);
        logout = (Button) findViewById(R.id.logout);
        startOver = (Button) findViewById(R.id.startOver);
        deleteAccount = (Button) findViewById(R.id.deleteAccount);
        btn_insta = (Button) findViewById(R.id.btn_insta);
        btn_facebook = (Button) findViewById(R.id.btn_facebook);
        btn_twitter = (Button) findViewById(R.id.btn_twitter);
        btn_changeSound = (Button) findViewById(R.id.changeMusic);
        btn_changeLang = (Button) findViewById(R.id.changeLang);
        txt_takipEt = (TextView) findViewById(R.id.txt_takipEt);

        mFirebaseDatabase = c_2.getDatabase();
        auth = FirebaseAuth.getInstance();
        user = auth.a();
        mUserId = user.a();
        FirebaseCrash.a("kullanıcı id si alındı:"+mUserId);
        mDatabaseReference = mFirebaseDatabase.a("Users");
        mDatabaseReference.a(mUserId).b(this);

        session = new com.norveria.android.olumokyanusu.b.b_2(this);

        Intent i = getIntent();
        if(i != null){
            FirebaseCrash.a("intent null değil"+mUser.getEmail());
            if(i.hasExtra("user")){
                mUser = (g) i.getSerializableExtra("user");
            }

            if(i.hasExtra("isComeFromStoryList")){
                isComeFromStoryList = i.getBooleanExtra("isComeFromStoryList",false);
            }

            FirebaseCrash.a("userMail"+mUser.getEmail());

        }


        btn_changeSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, BackgroundSoundService.class);
                startService(intent);
            }
        });

        btn_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/example_studio/"));
                startActivity(intent);
            }
        });

        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/example_studio/"));
                startActivity(intent);

            }
        });

        btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/example_studio/"));
                startActivity(intent);
            }
        });

        editEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                FirebaseCrash.a("editEmail tıklandı");
                LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
                View dialogView = inflater.inflate(R.layout.change_email, null);
                android.support.v7.app.c_2.a_2 dialogBuilder = new android.support.v7.app.c_2.a_2(SettingActivity.this);
                dialogBuilder.b(dialogView);

                final EditText newEmail = (EditText) dialogView.findViewById(R.id.new_email);
                final EditText password = (EditText) dialogView.findViewById(R.id.password);

                dialogBuilder.a(false)
                        .a(R.string.Kaydet, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String nemail = newEmail.getText().toString();
                                String npassword = password.getText().toString();
                                if(mUser != null){
                                    com.google.firebase.auth.a_2 credential = com.google.firebase.auth.c_2.a(mUser.getEmail(),npassword);
                                    user.a(credential).a(new com.google.android.gms.b.a_2<Void>() {
                                        @Override
                                        public void onComplete(e_2<Void> task) {
                                            if(task.b()){
                                                user.a(nemail).a(new com.google.android.gms.b.a_2<Void>() {
                                                    @Override
                                                    public void onComplete(e_2<Void> task) {
                                                        if(task.b()) {

                                                            mDatabaseReference.a(mUserId).a("email").a((Object) nemail);
                                                            Log.d("hello", "Email updated");
                                                            Toast.makeText(SettingActivity.this,getString(R.string.EmailDegisBasarili), Toast.LENGTH_SHORT).show();
                                                        }else{
                                                            FirebaseCrash.a("Email değiştirilemedi. Hata:"+task.d().getMessage());
                                                            Log.d("hello", "Error email not updated");
                                                        }
                                                    }
                                                });

                                            }else{
                                                try {
                                                    throw task.d();
                                                } catch(h e) {
                                                    // invalid credential
                                                    FirebaseCrash.a("Geçersiz email adresi. Hata:"+e.getMessage());
                                                    newEmail.setError(getString(R.string.GecersizMail));
                                                    newEmail.requestFocus();
                                                } catch(Exception e) {
                                                    FirebaseCrash.a("Email değiştirilemedi. Hata:" +e.getMessage());
                                                    Log.e("Hello",e.getMessage());
                                                }

                                                FirebaseCrash.a(new Exception("Email değiştirilemedi(HATA): "+task.d().getMessage()));

                                                Toast.makeText(SettingActivity.this, getString(R.string.SifreDegisUyari),Toast.LENGTH_LONG).show();

                                                Log.d("hello", "Error auth failed");
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .b(getString(R.string.Vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                dialogBuilder.b().show();
            }
        });

        editPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.a("EditPassword tıklandı:");
                LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
                View dialogView = inflater.inflate(R.layout.change_password, null);
                android.support.v7.app.c_2.a_2 dialogBuilder = new android.support.v7.app.c_2.a_2(SettingActivity.this);
                dialogBuilder.b(dialogView);

                final EditText oldPassword = (EditText) dialogView.findViewById(R.id.old_password);
                final EditText newPassword = (EditText) dialogView.findViewById(R.id.new_password);

                dialogBuilder.a(false)
                        .a(getString(R.string.Kaydet), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String oPasswordInput = oldPassword.getText().toString().trim();
                                final String nPasswordInput = newPassword.getText().toString().trim();
                                if(mUser != null){
                                    com.google.firebase.auth.a_2 credential = com.google.firebase.auth.c_2.a(mUser.getEmail(),oPasswordInput);
                                    FirebaseCrash.a("auth credential: "+ credential);
                                    user.a(credential).a(new com.google.android.gms.b.a_2<Void>() {
                                        @Override
                                        public void onComplete(e_2<Void> task) {
                                            if(task.b()){
                                                user.b(nPasswordInput).a(new com.google.android.gms.b.a_2<Void>() {
                                                    @Override
                                                    public void onComplete(e_2<Void> task) {
                                                        if (task.b()) {
                                                            Log.d("hello", "Password updated");
                                                            FirebaseCrash.a("Şifre güncellendi: ");
                                                            Toast.makeText(SettingActivity.this, getString(R.string.SifreDegisBasarili), Toast.LENGTH_SHORT).show();
                                                            mDatabaseReference.a(mUserId).a("password").a((Object) nPasswordInput);
                                                        } else {
                                                            FirebaseCrash.a(new Exception("Şifre değiştirilemedi(HATA): "+task.d().getMessage()));
                                                            FirebaseCrash.a("Şifre değiştirme hatası: "+ task.d().getMessage());
                                                            Toast.makeText(SettingActivity.this, getString(R.string.SifreDegisBasarisiz), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }else{
                                                FirebaseCrash.a(new Exception("Şifre değiştirme baarısız oldu(HATA): "+task.d().getMessage()));
                                                FirebaseCrash.a("Şifre değiştirme başarısız oldu. Hata: "+task.d().getMessage());
                                                Toast.makeText(SettingActivity.this, getString(R.string.SifreDegisBasarisiz), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .b(getString(R.string.Vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                dialogBuilder.b().show();
            }
        });

        btn_changeLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.c_2.a_2 dialogBuilder = new android.support.v7.app.c_2.a_2(SettingActivity.this);
                dialogBuilder
                        .a(R.string.DilDegis)
                        .b(R.string.DilDegisAciklama)
                        .a(R.string.English, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                updateViews("en");
                                session.createLangSession(true);
                            }
                        })

                        .b(R.string.Turkish, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                updateViews("tr");
                                session.createLangSession(true);
                            }
                        });

                dialogBuilder.b().show();

            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth.c();
                auth.a(new FirebaseAuth.a_2() {
                    @Override
                    public void onAuthStateChanged(FirebaseAuth auth) {
                        if (auth.a() == null) {
                            cleanSession();
                            startLoginActivity();
                        }
                    }
                });

            }
        });

        startOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.c_2.a_2 dialogBuilder = new android.support.v7.app.c_2.a_2(SettingActivity.this);

                dialogBuilder.a(getString(R.string.BastanBasla));
                dialogBuilder.b(getString(R.string.BastabBaslaUyari));
                dialogBuilder.a(false)
                        .a(getString(R.string.BastanBasla), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if(mUser != null){
                                    String email = mUser.getEmail();
                                    String password = mUser.getPassword();
                                    int iye = mUser.getIye();
                                    boolean onay = mUser.isOnay();
                                    ArrayList<Boolean> puanlar = new ArrayList<Boolean>();
                                    puanlar.add(false);
                                    puanlar.add(false);

                                    mUser = new g(email,password,iye,puanlar,1,onay);
                                    mDatabaseReference.a(mUserId).a(mUser);
                                    mDatabaseReference.a(mUserId).a("watchedAdsCount").a((Object) Integer.toString(watchedAdsCount));
                                    mDatabaseReference.a(mUserId).a("lastDate").a((Object) dateToString(new Date()));

                                    Toast.makeText(SettingActivity.this, getString(R.string.BastanBaslaBasarili), Toast.LENGTH_SHORT).show();
                                    cleanSession();
                                    Intent i = new Intent(SettingActivity.this,MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    finish();


                                }else{
                                    Toast.makeText(SettingActivity.this, getString(R.string.BastanBaslaHata), Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .b(getString(R.string.Vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                dialogBuilder.b().show();
            }
        });

        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.a("deleteAccount tıklandı");
                android.support.v7.app.c_2.a_2 dialogBuilder = new android.support.v7.app.c_2.a_2(SettingActivity.this);
                dialogBuilder.a(getString(R.string.HesapSil));
                dialogBuilder.b(getString(R.string.HesapSilUyari));
                dialogBuilder.a(false)
                        .a(getString(R.string.Sil), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(mUser != null){
                                    com.google.firebase.auth.a_2 credential = com.google.firebase.auth.c_2.a(mUser.getEmail(),mUser.getPassword());
                                    FirebaseCrash.a("user credential: "+ credential);
                                    user.a(credential).a(new com.google.android.gms.b.a_2<Void>() {
                                        @Override
                                        public void onComplete(e_2<Void> task) {
                                            user.f().a(new com.google.android.gms.b.a_2<Void>() {
                                                @Override
                                                public void onComplete(e_2<Void> task) {

                                                    if (task.b()) {
                                                        FirebaseCrash.a("hesap silindi: ");
                                                        Toast.makeText(SettingActivity.this, getString(R.string.HesapSilBasarili), Toast.LENGTH_SHORT).show();
                                                        cleanSession();
                                                        startLoginActivity();

                                                    }else{
                                                        FirebaseCrash.a(new Exception("Hesap silinemedi(HATA): "+task.d().getMessage()));
                                                        FirebaseCrash.a("Hesap silinemedi(hata): "+task.d().getMessage());
                                                        Toast.makeText(SettingActivity.this, getString(R.string.HesapSilBAsarisiz), Toast.LENGTH_SHORT).show();
                                                        Log.d("hello", "Error, delete acount failed.");
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        })

                        .b(getString(R.string.Vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                dialogBuilder.b().show();
            }
        });
    }

    private void startLoginActivity(){
            MainActivity mainActivity = new MainActivity();
            mainActivity.mainActivity.finish();
            Intent intent = new Intent(SettingActivity.this,StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
    }

    @Override
    public void onDataChange(com.google.firebase.database.a_2 dataSnapshot){

        mUser = dataSnapshot.a(g.class);

        String watchedAdsCountString = (String) dataSnapshot.a("watchedAdsCount").a();
        if(watchedAdsCountString == null){
            watchedAdsCount = 0;
        }else{
            watchedAdsCount = Integer.parseInt(watchedAdsCountString);
        }

    }
    @Override public void onCancelled(com.google.firebase.database.b_2 databaseError){}

    private String dateToString(Date d){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(d);
    }

    private void cleanSession() {
        session.createInfoSession(0);
        session.createCharacterSession(0);
        session.createCurrentPage0Session(0);
        session.createCurrentPage1Session(0);
        session.createCurrentPage2Session(0);
        session.createCurrentPage3Session(0);
        session.createCurrentPage4Session(0);
        session.createCurrentPage5Session(0);
        session.createCurrentPage6Session(0);
        session.createCurrentPage7Session(0);
        session.createCurrentPage8Session(0);
        session.createCurrentPage9Session(0);
        session.createCurrentPage10Session(0);
        session.createCurrentPage11Session(0);
        session.createCurrentPage12Session(0);
    }

    private void updateViews(String languageCode) {
        Resources resources = com.norveria.android.olumokyanusu.b.a_2.setLocale(this, languageCode).getResources();

        btn_changeLang.setText(resources.getString(R.string.DilDegis));
        editEmail.setText(resources.getString(R.string.EmailDegis));
        editPassword.setText(resources.getString(R.string.SifreDegis));
        startOver.setText(resources.getString(R.string.BastanBasla));
        logout.setText(resources.getString(R.string.CikisYap));
        deleteAccount.setText(resources.getString(R.string.HesapSil));
        txt_takipEt.setText(resources.getString(R.string.TakipEt));
        setTitle(resources.getString(R.string.Ayarlar));
    }

}
