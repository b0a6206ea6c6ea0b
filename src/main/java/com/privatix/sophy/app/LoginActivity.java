package com.privatix.sophy.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.privatix.sophy.app.event.LoginSuccessEvent;
import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.event.SignupSuccessEvent;
import com.privatix.sophy.app.loader.PatientApi;
import com.privatix.sophy.app.util.AppConstants;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;
import com.squareup.otto.Subscribe;

/**
 * Logs a patient in or signs one up with e-mail and password, and asks for a password reset. On
 * success it opens the main screen, after the app tour the first time.
 */
public class LoginActivity extends FragmentActivity {
    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button signupButton;
    private Button forgotPasswordButton;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        emailEditText.setText(AppManager.getPreviousLoggedEmail());
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        loginButton = (Button) findViewById(R.id.loginButton);
        signupButton = (Button) findViewById(R.id.signupButton);
        forgotPasswordButton = (Button) findViewById(R.id.forgotPasswordButton);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    public void login(View view) {
        if (emailIsValid() && passwordIsValid(passwordEditText)) {
            setLoadingState(true);
            PatientApi.login(emailEditText.getText().toString(), passwordEditText.getText().toString());
        }
    }

    public void signup(View view) {
        if (emailIsValid() && passwordIsValid(passwordEditText)) {
            setLoadingState(true);
            PatientApi.signup(emailEditText.getText().toString(), passwordEditText.getText().toString());
        }
    }

    /**
     * PatientApi reports no answer to a reset request, so the screen only confirms that it was sent.
     */
    public void forgotPassword(View view) {
        if (emailIsValid()) {
            String email = emailEditText.getText().toString();
            PatientApi.resetPassword(email);
            Toast.makeText(getApplicationContext(), getString(R.string.password_reset_requested, email), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        openMainScreen();
    }

    @Subscribe
    public void onSignupSuccess(SignupSuccessEvent event) {
        openMainScreen();
    }

    @Subscribe
    public void onRequestFailureEvent(RequestFailureEvent event) {
        Toast.makeText(getApplicationContext(), event.errorMessage, Toast.LENGTH_LONG).show();
        setLoadingState(false);
    }

    /**
     * The first time, the app tour comes first and opens the main screen itself.
     */
    private void openMainScreen() {
        if (AppManager.appTourShowed()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Intent intent = new Intent(this, AppTourActivity.class);
            intent.putExtra(AppTourActivity.EXTRA_FROM_LOGIN, true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Checks run in order: empty email, email format. A failure sets an error on the field, focuses
     * it and returns false.
     */
    private boolean emailIsValid() {
        String email = emailEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.no_email_address));
            emailEditText.requestFocus();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.setError(getString(R.string.invalid_email_address));
            emailEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Empty or shorter than AppConstants.MINIMUM_PASSWORD_LENGTH sets an error on the field,
     * focuses it and returns false. ChangePasswordActivity checks its new password with it too.
     */
    static boolean passwordIsValid(EditText passwordEditText) {
        String password = passwordEditText.getText().toString();
        Context context = passwordEditText.getContext();
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(context.getString(R.string.no_password));
            passwordEditText.requestFocus();
            return false;
        } else if (password.length() < AppConstants.MINIMUM_PASSWORD_LENGTH) {
            passwordEditText.setError(context.getString(R.string.password_too_short, AppConstants.MINIMUM_PASSWORD_LENGTH));
            passwordEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * While a request runs, the progress bar shows and the fields and buttons are disabled.
     */
    private void setLoadingState(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        emailEditText.setEnabled(!isLoading);
        passwordEditText.setEnabled(!isLoading);
        loginButton.setEnabled(!isLoading);
        signupButton.setEnabled(!isLoading);
        forgotPasswordButton.setEnabled(!isLoading);
    }
}
