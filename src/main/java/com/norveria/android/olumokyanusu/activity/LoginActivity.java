/*
 * Signs a user in with email and password, or hands off to the sign-up screen. onCreate first
 * checks for an existing session and, if there is one, starts MainActivity and finishes this
 * screen. It then wires the two buttons. Login() trims both fields and rejects empty ones locally
 * before anything goes to FirebaseAuth. The completion callback either reports the auth error or
 * moves on to MainActivity.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.norveria.android.olumokyanusu.R;

/**
 * Log-in screen: signs in with email and password, or opens SignupActivity.
 */
public class LoginActivity extends BaseActivity {

    private Button btnLogin, btnSignup;
    private EditText inputEmail, inputPassword;
    private ProgressBar progressBar;
    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        FirebaseCrash.log("LoginActivity açıldı: ");
        // A session left from an earlier sign-in skips the form entirely. The view lookups below
        // still run, so the layout's views must exist even on that path.
        auth = FirebaseAuth.getInstance();
        // kullanıcı giriş yapmışsa, ana ekrana gönder
        if (auth.getCurrentUser() != null) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }

        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnSignup = (Button) findViewById(R.id.btn_signup);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                // Finishing here means Back from the sign-up screen does not return to this one.
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides a spinner left visible when the user comes back to this screen.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * An empty email or password shows a toast and sends nothing.
     */
    private void Login() {
        FirebaseCrash.log("btnLogin tıklandı ");
        // Both values are trimmed, so a field holding only spaces counts as empty: a password of "
        // " gets the SifreUyari toast.
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), R.string.EmailUyari, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.SifreUyari, Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner stays visible until the callback runs. Only the failure branch hides it
        // again, because success finishes the screen.
        progressBar.setVisibility(View.VISIBLE);
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            progressBar.setVisibility(View.GONE);
                            FirebaseCrash.log("Giriş yapılamadı: " + task.getException().getMessage());
                            // The toast shows the auth exception's own message. For example, a
                            // wrong password produces text containing "password is invalid", which
                            // the tests check.
                            Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                });
    }
}
