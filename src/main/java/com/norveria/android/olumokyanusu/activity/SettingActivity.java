/*
 * Settings screen where a signed-in user can change email or password, switch language, start
 * background music, open fixed social profile pages, sign out, reset progress or delete the
 * account. During creation it requests the record under Users/<uid> once, and onDataChange later
 * fills mUser and watchedAdsCount from it. A User passed in the intent can fill mUser before that
 * snapshot arrives. Email, password and delete actions reauthenticate with FirebaseAuth before
 * changing the account, and email and password changes are then mirrored into the database record.
 * Sign out, start over and a successful delete clear local progress through cleanSession and then
 * move to another activity.
 */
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

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.a.User;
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

public class SettingActivity extends BaseActivity implements ValueEventListener {

    /**
     * The button fields are bound once in onCreate by view id, and updateViews relabels them after
     * a language change.
     */
    private Button editEmail;
    private Button editPassword;
    private Button logout;
    private Button deleteAccount;
    private Button startOver;
    private Switch  editSound;
    /**
     * auth is the shared FirebaseAuth instance, and user is the account that was signed in when
     * onCreate ran. That one captured user is the target of every reauthenticate, updateEmail,
     * updatePassword and delete call below.
     */
    private FirebaseAuth auth;
    private FirebaseUser user;
    private Button btn_insta,btn_facebook,btn_twitter;
    private TextView txt_takipEt;
    private Button btn_changeSound,btn_changeLang;
    /**
     * Local store for the music flag, the language flag and the saved progress values that
     * cleanSession resets to zero.
     */
    private com.norveria.android.olumokyanusu.b.SessionManager session;

    private FirebaseDatabase mFirebaseDatabase;
    /**
     * Points at the Users root. Each write in this class goes under child(mUserId), so only the
     * current user's node is touched.
     */
    private DatabaseReference mDatabaseReference;
    private String mUserId;
    /**
     * Mirrors the watchedAdsCount child, which the database keeps as a string. It is 0 until
     * onDataChange parses a value, and start over writes it back after replacing the record.
     */
    private int watchedAdsCount = 0;
    /**
     * Starts as an empty User, so the crash log line in onCreate can call getEmail before the
     * intent or the database supplies real data.
     */
    private User mUser = new User();

    /**
     * Read from the intent extra of the same name. It stays false when the extra is absent.
     */
    private boolean isComeFromStoryList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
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

        // Database instance comes from DatabaseProvider, so this screen uses the same database
        // object as the rest of the app.
        mFirebaseDatabase = DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        // The user returned by getCurrentUser is dereferenced directly, so this screen expects
        // someone to be signed in when it opens.
        mUserId = user.getUid();
        FirebaseCrash.log("kullanıcı id si alındı:"+mUserId);
        mDatabaseReference = mFirebaseDatabase.getReference("Users");
        // The activity itself is the listener. A single-value listener fires onDataChange or
        // onCancelled once and then detaches. The callback arrives after onCreate returns, so
        // mUser from the intent is replaced when the snapshot lands.
        mDatabaseReference.child(mUserId).addListenerForSingleValueEvent(this);

        session = new com.norveria.android.olumokyanusu.b.SessionManager(this);

        Intent i = getIntent();
        if(i != null){
            FirebaseCrash.log("intent null değil"+mUser.getEmail());
            // When the caller passes a serialized User, mUser holds it until the database snapshot
            // replaces it.
            if(i.hasExtra("user")){
                mUser = (User) i.getSerializableExtra("user");
            }

            if(i.hasExtra("isComeFromStoryList")){
                isComeFromStoryList = i.getBooleanExtra("isComeFromStoryList",false);
            }

            FirebaseCrash.log("userMail"+mUser.getEmail());

        }


        // Starts BackgroundSoundService and records true through createMusicSession, so the music
        // setting persists in the session store.
        btn_changeSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, BackgroundSoundService.class);
                startService(intent);
                session.createMusicSession(true);
            }
        });

        // Each of the three social buttons opens a fixed profile URL with ACTION_VIEW, which lets
        // whatever app handles the link display it.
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


                // Change-email flow: reauthenticate with the stored email and the typed password,
                // then call updateEmail, then copy the new address into Users/<uid>/email. Each
                // step starts only from the previous step's completion callback.
                FirebaseCrash.log("editEmail tıklandı");
                LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
                View dialogView = inflater.inflate(R.layout.change_email, null);
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(SettingActivity.this);
                dialogBuilder.setView(dialogView);

                final EditText newEmail = (EditText) dialogView.findViewById(R.id.new_email);
                final EditText password = (EditText) dialogView.findViewById(R.id.password);

                // setCancelable(false) stops back presses and outside touches from dismissing the
                // dialog, so it closes only through Kaydet or Vazgec.
                dialogBuilder.setCancelable(false)
                        .setPositiveButton(R.string.Kaydet, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String nemail = newEmail.getText().toString();
                                String npassword = password.getText().toString();
                                if(mUser != null){
                                    // The credential pairs the email from mUser, not from the
                                    // typed field, with the password typed in the dialog. The old
                                    // address therefore proves identity, and the new one is only
                                    // the update target.
                                    com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.EmailAuthProvider.getCredential(mUser.getEmail(),npassword);
                                    user.reauthenticate(credential).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if(task.isSuccessful()){
                                                // Runs only after a successful reauthentication,
                                                // because updateEmail on this account follows a
                                                // fresh sign-in.
                                                user.updateEmail(nemail).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        if(task.isSuccessful()) {

                                                            // Keeps the database copy of the email in step with
                                                            // the auth account, but only when updateEmail
                                                            // succeeded.
                                                            mDatabaseReference.child(mUserId).child("email").setValue(nemail);
                                                            Log.d("hello", "Email updated");
                                                            Toast.makeText(SettingActivity.this,getString(R.string.EmailDegisBasarili), Toast.LENGTH_SHORT).show();
                                                        }else{
                                                            FirebaseCrash.log("Email değiştirilemedi. Hata:"+task.getException().getMessage());
                                                            Log.d("hello", "Error email not updated");
                                                        }
                                                    }
                                                });

                                            }else{
                                                // Rethrowing the task exception lets catch clauses
                                                // branch on its type.
                                                // FirebaseAuthInvalidCredentialsException marks the
                                                // email field with an error and focuses it, and any
                                                // other exception is only logged.
                                                try {
                                                    throw task.getException();
                                                } catch(FirebaseAuthInvalidCredentialsException e) {
                                                    // invalid credential
                                                    FirebaseCrash.log("Geçersiz email adresi. Hata:"+e.getMessage());
                                                    newEmail.setError(getString(R.string.GecersizMail));
                                                    newEmail.requestFocus();
                                                } catch(Exception e) {
                                                    FirebaseCrash.log("Email değiştirilemedi. Hata:" +e.getMessage());
                                                    Log.e("Hello",e.getMessage());
                                                }

                                                // Runs after either catch branch, so every failed
                                                // reauthentication is reported and shown in a long
                                                // toast regardless of the exception type.
                                                FirebaseCrash.report(new Exception("Email değiştirilemedi(HATA): "+task.getException().getMessage()));

                                                Toast.makeText(SettingActivity.this, getString(R.string.SifreDegisUyari),Toast.LENGTH_LONG).show();

                                                Log.d("hello", "Error auth failed");
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                dialogBuilder.create().show();
            }
        });

        editPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change-password flow: the old password reauthenticates, and the new one is
                // passed to updatePassword. Both inputs are trimmed first, so a password typed
                // with leading or trailing spaces loses them, for example " abc " becomes "abc".
                FirebaseCrash.log("EditPassword tıklandı:");
                LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
                View dialogView = inflater.inflate(R.layout.change_password, null);
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(SettingActivity.this);
                dialogBuilder.setView(dialogView);

                final EditText oldPassword = (EditText) dialogView.findViewById(R.id.old_password);
                final EditText newPassword = (EditText) dialogView.findViewById(R.id.new_password);

                dialogBuilder.setCancelable(false)
                        .setPositiveButton(getString(R.string.Kaydet), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String oPasswordInput = oldPassword.getText().toString().trim();
                                final String nPasswordInput = newPassword.getText().toString().trim();
                                if(mUser != null){
                                    // The credential uses the email from mUser together with the
                                    // trimmed old password typed by the user.
                                    com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.EmailAuthProvider.getCredential(mUser.getEmail(),oPasswordInput);
                                    FirebaseCrash.log("auth credential: "+ credential);
                                    user.reauthenticate(credential).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if(task.isSuccessful()){
                                                // Reached only on successful reauthentication, and
                                                // the database is touched only when updatePassword
                                                // also succeeds.
                                                user.updatePassword(nPasswordInput).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            Log.d("hello", "Password updated");
                                                            FirebaseCrash.log("Şifre güncellendi: ");
                                                            Toast.makeText(SettingActivity.this, getString(R.string.SifreDegisBasarili), Toast.LENGTH_SHORT).show();
                                                            // The password is not kept in the record; a copy stored earlier is removed.
                                                            mDatabaseReference.child(mUserId).child("password").removeValue();
                                                        } else {
                                                            FirebaseCrash.report(new Exception("Şifre değiştirilemedi(HATA): "+task.getException().getMessage()));
                                                            FirebaseCrash.log("Şifre değiştirme hatası: "+ task.getException().getMessage());
                                                            Toast.makeText(SettingActivity.this, getString(R.string.SifreDegisBasarisiz), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }else{
                                                // Reauthentication failure, for example a wrong old
                                                // password, is reported and shown with the same
                                                // failure toast as a failed update.
                                                FirebaseCrash.report(new Exception("Şifre değiştirme baarısız oldu(HATA): "+task.getException().getMessage()));
                                                FirebaseCrash.log("Şifre değiştirme başarısız oldu. Hata: "+task.getException().getMessage());
                                                Toast.makeText(SettingActivity.this, getString(R.string.SifreDegisBasarisiz), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                dialogBuilder.create().show();
            }
        });

        btn_changeLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-button dialog: the positive button switches to English and the negative to
                // Turkish, and both then store true through createLangSession.
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(SettingActivity.this);
                dialogBuilder
                        .setTitle(R.string.DilDegis)
                        .setMessage(R.string.DilDegisAciklama)
                        .setPositiveButton(R.string.English, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // updateViews re-reads the labels in the chosen language so the
                                // visible text changes at once.
                                updateViews("en");
                                session.createLangSession(true);
                            }
                        })

                        .setNegativeButton(R.string.Turkish, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                updateViews("tr");
                                session.createLangSession(true);
                            }
                        });

                dialogBuilder.create().show();

            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign out comes first. A listener added afterwards is called with the current
                // auth state, and once getCurrentUser is null the cleanup runs.
                auth.signOut();
                auth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(FirebaseAuth auth) {
                        if (auth.getCurrentUser() == null) {
                            // The listener removes itself before doing the work, so later auth
                            // changes do not repeat the cleanup or start the login screen again.
                            auth.removeAuthStateListener(this);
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
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(SettingActivity.this);

                dialogBuilder.setTitle(getString(R.string.BastanBasla));
                dialogBuilder.setMessage(getString(R.string.BastabBaslaUyari));
                dialogBuilder.setCancelable(false)
                        .setPositiveButton(getString(R.string.BastanBasla), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Start over rebuilds the record while keeping email, password,
                                // iye and onay. The episodes list is replaced by two false
                                // entries, and the constructor's fifth argument is fixed at 1.
                                if(mUser != null){
                                    String email = mUser.getEmail();
                                    String password = mUser.getPassword();
                                    int iye = mUser.getIye();
                                    boolean onay = mUser.isOnay();
                                    ArrayList<Boolean> episodes = new ArrayList<Boolean>();
                                    episodes.add(false);
                                    episodes.add(false);

                                    mUser = new User(email,password,iye,episodes,1,onay);
                                    // setValue on the user node replaces the whole node, which
                                    // drops any child the new User does not carry.
                                    mDatabaseReference.child(mUserId).setValue(mUser);
                                    // These two children are written after the node is replaced,
                                    // because writing them earlier would let the replacement wipe
                                    // them. A count of 7 read earlier is written back as "7", and
                                    // lastDate gets today in yyyy-MM-dd form.
                                    mDatabaseReference.child(mUserId).child("watchedAdsCount").setValue(Integer.toString(watchedAdsCount));
                                    mDatabaseReference.child(mUserId).child("lastDate").setValue(dateToString(new Date()));

                                    Toast.makeText(SettingActivity.this, getString(R.string.BastanBaslaBasarili), Toast.LENGTH_SHORT).show();
                                    // Local progress is cleared before returning to MainActivity.
                                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity
                                    // and drops the activities above it, and finish closes this
                                    // screen.
                                    cleanSession();
                                    Intent i = new Intent(SettingActivity.this,MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    finish();


                                }else{
                                    // Shown when no user record has been loaded, so nothing is
                                    // written.
                                    Toast.makeText(SettingActivity.this, getString(R.string.BastanBaslaHata), Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton(getString(R.string.Vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                dialogBuilder.create().show();
            }
        });

        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete flow: reauthenticate with the email and password held in mUser, then
                // delete the auth account from the completion callback. The success toast, cleanup
                // and move to login depend only on the delete task's result.
                FirebaseCrash.log("deleteAccount tıklandı");
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(SettingActivity.this);
                dialogBuilder.setTitle(getString(R.string.HesapSil));
                dialogBuilder.setMessage(getString(R.string.HesapSilUyari));
                dialogBuilder.setCancelable(false)
                        .setPositiveButton(getString(R.string.Sil), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(mUser != null){
                                    // Unlike the email and password dialogs, no password is typed
                                    // here. Both credential parts come from the loaded record.
                                    com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.EmailAuthProvider.getCredential(mUser.getEmail(),mUser.getPassword());
                                    FirebaseCrash.log("user credential: "+ credential);
                                    user.reauthenticate(credential).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            // delete is issued from inside the reauthentication
                                            // callback, so it always runs after reauthentication
                                            // completes.
                                            user.delete().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {

                                                    if (task.isSuccessful()) {
                                                        FirebaseCrash.log("hesap silindi: ");
                                                        Toast.makeText(SettingActivity.this, getString(R.string.HesapSilBasarili), Toast.LENGTH_SHORT).show();
                                                        cleanSession();
                                                        startLoginActivity();

                                                    }else{
                                                        FirebaseCrash.report(new Exception("Hesap silinemedi(HATA): "+task.getException().getMessage()));
                                                        FirebaseCrash.log("Hesap silinemedi(hata): "+task.getException().getMessage());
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

                        .setNegativeButton(getString(R.string.Vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                dialogBuilder.create().show();
            }
        });
    }

    /**
     * Finishes the activity held in MainActivity.mainActivity, opens StartActivity with CLEAR_TOP
     * and SINGLE_TOP, and closes this screen, so back navigation cannot return to signed-in
     * screens.
     */
    private void startLoginActivity(){
            MainActivity.mainActivity.finish();
            Intent intent = new Intent(SettingActivity.this,StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot){

        // getValue maps the snapshot onto User. A missing node yields null, which the mUser !=
        // null checks in the start-over, email, password and delete handlers react to.
        mUser = dataSnapshot.getValue(User.class);

        // The count is read as a String because start over stores it with Integer.toString. For
        // example, "12" parses to 12, and an absent child gives 0.
        String watchedAdsCountString = (String) dataSnapshot.child("watchedAdsCount").getValue();
        if(watchedAdsCountString == null){
            watchedAdsCount = 0;
        }else{
            watchedAdsCount = Integer.parseInt(watchedAdsCountString);
        }

    }
    /**
     * Read errors are ignored, so mUser keeps the intent value or the empty default.
     */
    @Override public void onCancelled(com.google.firebase.database.DatabaseError databaseError){}

    /**
     * Formats a date as a four-digit year, two-digit month and two-digit day joined by hyphens, in
     * the device's default time zone. Start over uses it for lastDate.
     */
    private String dateToString(Date d){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(d);
    }

    /**
     * Writes zero to the info and character values and to the thirteen page values numbered 0
     * through 12. Sign out, start over and a successful delete call it before leaving the screen.
     */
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

    /**
     * LocaleHelper.setLocale returns a context, and its Resources supply strings in the chosen
     * language. Only the labels assigned below and the title are refreshed, and the other views
     * keep their current text until recreated.
     */
    private void updateViews(String languageCode) {
        Resources resources = com.norveria.android.olumokyanusu.b.LocaleHelper.setLocale(this, languageCode).getResources();

        btn_changeLang.setText(resources.getString(R.string.DilDegis));
        editEmail.setText(resources.getString(R.string.EmailDegis));
        editPassword.setText(resources.getString(R.string.SifreDegis));
        startOver.setText(resources.getString(R.string.BastanBasla));
        logout.setText(resources.getString(R.string.CikisYap));
        deleteAccount.setText(resources.getString(R.string.HesapSil));
        txt_takipEt.setText(resources.getString(R.string.TakipEt));
        // The title uses the localized Resources rather than the activity's own, so it matches the
        // newly chosen language.
        setTitle(resources.getString(R.string.Ayarlar));
    }

}
