package com.norveria.android.olumokyanusu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.b.e_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.h;
import com.google.firebase.auth.k;
import com.google.firebase.auth.l;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.d_2;
import com.google.firebase.database.f;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.c_2;
import com.norveria.android.olumokyanusu.a.g;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sign-up screen. An account is created only after the user accepts the dialog shown by
 * GizlilikSozlesmesi.
 */
public class SignupActivity extends a_2 {

    private Button btnSignIn, btnSignUp, btnResetPassword;
    private EditText inputEmail, inputPassword;
    private ProgressBar progressBar;
    private com.norveria.android.olumokyanusu.b.b_2 sessionManager;
    private g mUser;
    private FirebaseAuth auth;
    private int mDefaultIye = 60;
    private ArrayList<Boolean>mDefaultInfo = new ArrayList<Boolean>();
    private ArrayList<Boolean> mDefaultEpisode = new ArrayList<>();
    private String mUserId;
    private f mFirebaseDatabase;
    private d_2 mDatabaseReference;
    private HashMap<String,Boolean> userEpisodes = new HashMap<String,Boolean>();
    private int mDefaultSeason = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        FirebaseCrash.a("SignUpActivity açıldı: " );
        mFirebaseDatabase = c_2.getDatabase();
        auth = FirebaseAuth.getInstance();
        // A signed-in user is sent straight to MainActivity, and finish() drops this screen from
        // the back stack.
        if (auth.a() != null) {
            startActivity(new Intent(SignupActivity.this, MainActivity.class));
            finish();
        }
        sessionManager = new com.norveria.android.olumokyanusu.b.b_2(this);

        btnSignIn = (Button) findViewById(R.id.sign_in_button);
        btnSignUp = (Button) findViewById(R.id.sign_up_button);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                finish();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Sign-up always goes through the dialog first. SignUp() runs only from its KayitOl
              // button.
              GizlilikSozlesmesi();
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress bar on return so it is not left showing from an earlier attempt.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Checks the input, creates the account, writes the user record under "Users"/<id>, then opens
     * MainActivity.
     */
    private void SignUp() {
        FirebaseCrash.a("btnSignUp tıklandı " );
        String email = inputEmail.getText().toString().trim();
        // The password is trimmed, so leading and trailing spaces don't count toward the
        // 6-character minimum below.
        String password = inputPassword.getText().toString().trim();


        // Clearing first keeps the list at exactly two false entries when the dialog is accepted
        // more than once.
        mDefaultEpisode.clear();
        mDefaultEpisode.add(false);
        mDefaultEpisode.add(false);
        userEpisodes.put("0", false);
        userEpisodes.put("1", false);
        sessionManager.createCharacterSession(0);
        sessionManager.createInfoSession(0);
        // mUser is built from the default values before the checks, so it is ready for the write
        // on success.
        mUser = new g(email, null, mDefaultIye, mDefaultEpisode, mDefaultSeason);
        // Each failed check shows a toast and returns before the progress bar appears, so no
        // request is sent.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(),R.string.EmailUyari, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.SifreUyari, Toast.LENGTH_SHORT).show();
            return;
        }

        if (password.length() < 6) {
            Toast.makeText(getApplicationContext(), R.string.SifreUzunlukUyari, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        //create user
        auth.b(email, password)
        .a(this, new com.google.android.gms.b.a_2<Object>() {

            @Override
            public void onComplete(e_2<Object> task) {
                progressBar.setVisibility(View.GONE);
                // Each catch marks the matching field with an error and focuses it, and any other
                // failure is only logged. The crash report, toast and log below run for every
                // failure.
                if (!task.b()) {
                    try {
                        throw task.d();
                    } catch (l e) {
                        inputPassword.setError(getString(R.string.ZayifSifre));
                        inputPassword.requestFocus();
                    } catch (h e) {
                        inputEmail.setError(getString(R.string.GecersizMail));
                        inputEmail.requestFocus();
                    } catch (k e) {
                        inputEmail.setError(getString(R.string.KullaniciVar));
                        inputEmail.requestFocus();
                    } catch (Exception e) {
                        Log.e("Hello", e.getMessage());
                    }
                    FirebaseCrash.a(new Exception("Kullanıcı oluşturulamadı(HATA): "  + task.d().getMessage()));
                    Toast.makeText(SignupActivity.this, "createUserWithEmail: " + task.d().getMessage(), Toast.LENGTH_SHORT).show();
                    Log.v("hello:", "Authentication failed." + task.d().getMessage());
                } else {
                    // Runs only after creation succeeded, so the record is keyed by the new user's
                    // id.
                    mUserId = auth.a().a();
                    Log.v("hello", "mUserId: " + mUserId);
                    mDatabaseReference = mFirebaseDatabase.a("Users").a(mUserId);
                    Log.v("hello", "mDatabaseReference: " + mDatabaseReference);
                    mDatabaseReference.a(mUser);
                    // "onay" is set true after the user object is written to the same node.
                    mDatabaseReference.a("onay").a(Boolean.valueOf(true));

                    Log.v("hello", "mDatabaseReference2: " + mDatabaseReference);
                    // finish() keeps the back button from returning to sign-up.
                    startActivity(new Intent(SignupActivity.this, MainActivity.class));
                    finish();
                }

            }
        });
    }
    private void GizlilikSozlesmesi(){
        android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(SignupActivity.this);
        builder.a(getString(R.string.GizlilikSart));
        builder.b(fromHtml(getString(R.string.gizlilik_sarti)));
        // add the buttons
        builder.a(false).a(R.string.KayitOl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SignUp();
            }
        }).b(R.string.Vazgec, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        //show the dialog
        android.support.v7.app.c_2 dialog = builder.b();
        dialog.show();
    }
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
