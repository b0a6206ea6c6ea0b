/*
 * Validates a new password and its repeat, then sends an account update through PatientApi with
 * the stored patient's name and email and the new password. Results come back as bus events, which
 * reach the activity only while it is started. Success shows a toast and closes the screen, and
 * failure shows the event's message and unlocks the form. setLoadingState disables the fields and
 * button from sending until either event arrives.
 */
package com.privatix.sophy.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.event.UpdateAccountSuccessEvent;
import com.privatix.sophy.app.loader.PatientApi;
import com.privatix.sophy.app.model.Patient;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;
import com.squareup.otto.Subscribe;

/**
 * Sets a new password for the logged-in patient, entered twice. Name and email are sent unchanged.
 */
public class ChangePasswordActivity extends SecondaryActivity {
    private EditText newPasswordEditText;
    private EditText repeatPasswordEditText;
    private Button saveButton;
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitleBar(getString(R.string.profile_change_password));
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        repeatPasswordEditText = (EditText) findViewById(R.id.repeatPasswordEditText);
        saveButton = (Button) findViewById(R.id.saveButton);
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

    /**
     * Called with the clicked view, which it ignores; invalid input sends nothing and leaves an
     * error on the first failing field.
     */
    public void savePassword(View view) {
        if (!fieldsAreValid()) {
            return;
        }
        // Locks the form before sending, so another tap cannot send a second update until an event
        // comes back.
        setLoadingState(true);
        // Name and email come unchanged from AppManager's stored patient, so only the password
        // differs from the current account.
        Patient patient = AppManager.getPatient();
        PatientApi.update(patient.name, patient.email, newPasswordEditText.getText().toString());
    }

    @Subscribe
    public void onUpdateAccountSuccessful(UpdateAccountSuccessEvent event) {
        Toast.makeText(getApplicationContext(), getString(R.string.profile_successfully_updated), Toast.LENGTH_LONG).show();
        finish();
    }

    @Subscribe
    public void onRequestFailureEvent(RequestFailureEvent event) {
        Toast.makeText(getApplicationContext(), event.errorMessage, Toast.LENGTH_LONG).show();
        // Unlocks the form so the user can retry; the success path finishes the screen instead, so
        // it needs no unlock.
        setLoadingState(false);
    }

    /**
     * Checks run in order: empty password, too short (as at login), repeat differs. The first
     * failure sets an error on that field, focuses it and returns false.
     */
    private boolean fieldsAreValid() {
        // The empty and length checks, with their error text and focus, are done by
        // LoginActivity's shared check.
        if (!LoginActivity.passwordIsValid(newPasswordEditText)) {
            return false;
        } else if (!newPasswordEditText.getText().toString().equals(repeatPasswordEditText.getText().toString())) {
            repeatPasswordEditText.setError(getString(R.string.passwords_do_not_match));
            repeatPasswordEditText.requestFocus();
            return false;
        }
        return true;
    }

    private void setLoadingState(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        newPasswordEditText.setEnabled(!isLoading);
        repeatPasswordEditText.setEnabled(!isLoading);
        saveButton.setEnabled(!isLoading);
    }
}
