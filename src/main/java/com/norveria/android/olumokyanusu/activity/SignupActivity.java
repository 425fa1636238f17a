/*
 * Registers a new account with Firebase email/password auth after the user accepts a terms dialog,
 * then stores a default profile under the user's uid and opens MainActivity. Tapping sign-up shows
 * the dialog built by GizlilikSozlesmesi, and only its positive button calls SignUp. SignUp resets
 * session defaults, validates the trimmed inputs locally and, if they pass, starts the async
 * create call. The completion callback either maps a failure to a field error and logs it, or
 * writes the User object plus an onay flag to Users/<uid>. An already signed-in user is sent
 * straight to MainActivity, and the sign-in button switches to LoginActivity.
 */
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

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.a.User;

import java.util.ArrayList;
import java.util.HashMap;

public class SignupActivity extends BaseActivity {

    private Button btnSignIn, btnSignUp, btnResetPassword;
    private EditText inputEmail, inputPassword;
    private ProgressBar progressBar;
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    private User mUser;
    private FirebaseAuth auth;
    /**
     * Default value passed into the User built on each sign-up attempt, together with
     * mDefaultSeason.
     */
    private int mDefaultIye = 60;
    private ArrayList<Boolean>mDefaultInfo = new ArrayList<Boolean>();
    private ArrayList<Boolean> mDefaultEpisode = new ArrayList<>();
    private String mUserId;
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mDatabaseReference;
    private HashMap<String,Boolean> userEpisodes = new HashMap<String,Boolean>();
    private int mDefaultSeason = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        FirebaseCrash.log("SignUpActivity açıldı: " );
        // The database is obtained once here and reused by the completion callback to locate the
        // new user's node.
        mFirebaseDatabase = DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // A signed-in session skips registration; finish() does not return, so the rest of
        // onCreate still runs before the activity closes.
        if (auth.getCurrentUser() != null) {
            startActivity(new Intent(SignupActivity.this, MainActivity.class));
            finish();
        }
        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);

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
              // Registration never starts directly from this button; it waits for the user to
              // accept the terms dialog.
              GizlilikSozlesmesi();
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears a spinner that may still be visible when the user returns to this screen.
        progressBar.setVisibility(View.GONE);
    }

    private void SignUp() {
        FirebaseCrash.log("btnSignUp tıklandı " );
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();


        // Cleared first so that repeated attempts keep the episode list at exactly two false
        // entries instead of appending more.
        mDefaultEpisode.clear();
        mDefaultEpisode.add(false);
        mDefaultEpisode.add(false);
        userEpisodes.put("0", false);
        userEpisodes.put("1", false);
        // Session counters are reset to 0 and the User is built before validation, so this happens
        // even when the input is then rejected.
        sessionManager.createCharacterSession(0);
        sessionManager.createInfoSession(0);
        mUser = new User(email, null, mDefaultIye, mDefaultEpisode, mDefaultSeason);
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(),R.string.EmailUyari, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.SifreUyari, Toast.LENGTH_SHORT).show();
            return;
        }

        // Local length check on the trimmed password: "  abc12 " trims to 5 characters and stops
        // here, while "abc123" passes on to Firebase.
        if (password.length() < 6) {
            Toast.makeText(getApplicationContext(), R.string.SifreUzunlukUyari, Toast.LENGTH_SHORT).show();
            return;
        }
        // Hidden again in the callback for both outcomes.
        progressBar.setVisibility(View.VISIBLE);
        //create user
        auth.createUserWithEmailAndPassword(email, password)
        .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {

            @Override
            public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                progressBar.setVisibility(View.GONE);
                if (!task.isSuccessful()) {
                    try {
                        // Rethrowing lets the catch clauses pick the failure type: a weak password
                        // marks the password field, an invalid or already used email marks the
                        // email field, and anything else is only logged.
                        throw task.getException();
                    } catch (FirebaseAuthWeakPasswordException e) {
                        inputPassword.setError(getString(R.string.ZayifSifre));
                        inputPassword.requestFocus();
                    } catch (FirebaseAuthInvalidCredentialsException e) {
                        inputEmail.setError(getString(R.string.GecersizMail));
                        inputEmail.requestFocus();
                    } catch (FirebaseAuthUserCollisionException e) {
                        inputEmail.setError(getString(R.string.KullaniciVar));
                        inputEmail.requestFocus();
                    } catch (Exception e) {
                        Log.e("Hello", e.getMessage());
                    }
                    // Runs after the catch for every failure, so the report and toast follow
                    // whichever field error was set.
                    FirebaseCrash.report(new Exception("Kullanıcı oluşturulamadı(HATA): "  + task.getException().getMessage()));
                    Toast.makeText(SignupActivity.this, "createUserWithEmail: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    Log.v("hello:", "Authentication failed." + task.getException().getMessage());
                } else {
                    // The new account is signed in at this point, so its uid names the node that
                    // holds the profile.
                    mUserId = auth.getCurrentUser().getUid();
                    Log.v("hello", "mUserId: " + mUserId);
                    mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);
                    Log.v("hello", "mDatabaseReference: " + mDatabaseReference);
                    mDatabaseReference.setValue(mUser);
                    // Issued after the whole-node write, which replaces every child under
                    // Users/<uid>, so the onay flag is kept rather than wiped by it.
                    mDatabaseReference.child("onay").setValue(true);

                    Log.v("hello", "mDatabaseReference2: " + mDatabaseReference);
                    startActivity(new Intent(SignupActivity.this, MainActivity.class));
                    finish();
                }

            }
        });
    }
    private void GizlilikSozlesmesi(){
        // Not cancelable by back or outside taps, so the user must choose one of the two buttons.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SignupActivity.this);
        builder.setTitle(getString(R.string.GizlilikSart));
        builder.setMessage(fromHtml(getString(R.string.gizlilik_sarti)));
        // add the buttons
        builder.setCancelable(false).setPositiveButton(R.string.KayitOl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SignUp();
            }
        }).setNegativeButton(R.string.Vazgec, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        //show the dialog
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Parses HTML for the dialog message, using the mode-taking overload on Android N and later
     * and the older single-argument form below that.
     */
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
