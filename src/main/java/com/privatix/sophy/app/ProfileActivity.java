/*
 * Lets the logged-in patient view and edit their name and email, change password, log out or
 * delete the account. Focusing a field or tapping the edit item starts a contextual action mode;
 * its save item validates the fields and sends an update through PatientApi. Results arrive as
 * Otto bus events, which are received only between onStart and onStop. Each event sets the loading
 * state, which disables controls, dims the content and redraws the options menu. Deletion runs
 * from a confirm dialog to a DeleteAccountEvent, then the API call, then a success event that logs
 * out.
 */
package com.privatix.sophy.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.privatix.sophy.app.event.DeleteAccountEvent;
import com.privatix.sophy.app.event.DeleteAccountSuccessfulEvent;
import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.event.UpdateAccountSuccessEvent;
import com.privatix.sophy.app.fragment.ConfirmDeleteAccountDialogFragment;
import com.privatix.sophy.app.loader.PatientApi;
import com.privatix.sophy.app.model.Patient;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.TextFormatUtils;
import com.squareup.otto.Subscribe;

public class ProfileActivity extends SecondaryActivity {

	private static final String DELETE_CONFIRM_DIALOG_TAG = "deleteProfile";
	private EditText emailEditText;
	private EditText nameEditText;
	private Button deleteAccountButton;
	private Button changePasswordButton;
	private Button logoutButton;
	/**
	 * Read by onCreateOptionsMenu; change it only through setLoadingState so that the menu is
	 * redrawn.
	 */
	private boolean isLoading;
	private View contentLayout;
	/**
	 * Non-null only while edit mode is on. onDestroyActionMode clears it, and that is how
	 * enterEditMode knows whether to start a new mode.
	 */
	private ActionMode actionMode;
	private ImageButton clearEmailImageButton;
	private ImageButton clearNameImageButton;

	/**
	 * Shared by both fields. Gaining focus enters edit mode, and losing focus hides the keyboard
	 * for that field's window.
	 */
	View.OnFocusChangeListener onFocusChanged = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				enterEditMode();
			}else{
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
					hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	};

	/**
	 * One listener serves both clear buttons, told apart by view id; any other id does nothing.
	 */
	private View.OnClickListener clearClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.clearEmailImageButton){
				emailEditText.setText("");
			}else if(v.getId() == R.id.clearNameImageButton){
				nameEditText.setText("");
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setTitleBar(getString(R.string.profile_19A));

		// A current patient must exist here, because the fields are filled from its name and
		// email.
		Patient patient = AppManager.getPatient();
		contentLayout = findViewById(R.id.contentLayout);
		nameEditText = (EditText) findViewById(R.id.nameEditText);
		nameEditText.setText(patient.name);
		nameEditText.setOnFocusChangeListener(onFocusChanged);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		emailEditText.setText(patient.email);
		emailEditText.setOnFocusChangeListener(onFocusChanged);
		clearNameImageButton = (ImageButton) findViewById(R.id.clearNameImageButton);
		clearNameImageButton.setOnClickListener(clearClickListener);
		clearEmailImageButton = (ImageButton) findViewById(R.id.clearEmailImageButton);
		clearEmailImageButton.setOnClickListener(clearClickListener);
		deleteAccountButton = (Button) findViewById(R.id.deleteAccountButton);
		logoutButton = (Button) findViewById(R.id.logoutButton);
		changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
	}

	private void clearFocusOnFields() {
		nameEditText.clearFocus();
		emailEditText.clearFocus();
	}

	public void logout(View view){
		logoutPatient();
	}

	public void changePassword(View view) {
		Intent i = new Intent(this, ChangePasswordActivity.class);
		startActivity(i);
	}

	/**
	 * makeRestartActivityTask clears the task and starts LoginActivity as its root, so Back cannot
	 * return to this screen after logout.
	 */
	public void logoutPatient() {
		AppManager.logoutPatient();
		startActivity(Intent.makeRestartActivityTask(
				new Intent(this, LoginActivity.class).getComponent()));
	}

	public void deleteAccount(View view) {
		// Any dialog already shown under the tag is removed before a new one is added, so repeated
		// taps leave a single confirm dialog.
		ConfirmDeleteAccountDialogFragment dialog = (ConfirmDeleteAccountDialogFragment) getSupportFragmentManager().findFragmentByTag(DELETE_CONFIRM_DIALOG_TAG);
		if(dialog != null){
			getSupportFragmentManager().beginTransaction().remove(dialog).commit();
		}
		getSupportFragmentManager().beginTransaction().add(new ConfirmDeleteAccountDialogFragment(), DELETE_CONFIRM_DIALOG_TAG).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
		MenuItem actionItem = menu.findItem(R.id.action_edit);
		// While loading, the edit item shows a progress bar in place of its normal look. Otherwise
		// the action view is cleared.
		if(isLoading){
			actionItem.setActionView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_progressbar, null));
		}else{
			actionItem.setActionView(null);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_edit) {
			nameEditText.requestFocus();
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
				showSoftInput(nameEditText, 0);
			// Called directly as well, because requestFocus does not fire the focus listener when
			// nameEditText already has focus. enterEditMode does nothing if a mode is already
			// running.
			enterEditMode();
		}

		return super.onOptionsItemSelected(item);
	}

	private void enterEditMode() {
		// Only one action mode runs at a time, so focusing the other field while editing changes
		// nothing. The clear buttons (with their words, in one frame each) are visible only during
		// edit mode.
		if (actionMode == null) {
			actionMode = startActionMode(new SaveProfileActionMode());
			actionMode.setTitle(TextFormatUtils.getActionModeTitle(getString(R.string.update_profile)));
			((View) clearEmailImageButton.getParent()).setVisibility(View.VISIBLE);
			((View) clearNameImageButton.getParent()).setVisibility(View.VISIBLE);
		}
	}

	private void exitEditMode() {
		// Finishing the mode leads to onDestroyActionMode, which resets actionMode and hides the
		// clear buttons.
		if(actionMode != null){
			actionMode.finish();
		}
		clearFocusOnFields();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is tied to start and stop, so events posted while the activity is stopped
		// do not reach these handlers.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BusProvider.getInstance().unregister(this);
	}

	private final class SaveProfileActionMode implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.profile_edit, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Any item ends edit mode; only the save item sends an update. Invalid input still
			// closes the mode, leaving the error shown on the field.
			if (item.getItemId() == R.id.action_save) {
				updateAccount();
			}

			exitEditMode();

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Resetting this lets the next focus or edit tap start a fresh action mode.
			actionMode = null;
			((View) clearEmailImageButton.getParent()).setVisibility(View.GONE);
			((View) clearNameImageButton.getParent()).setVisibility(View.GONE);
			clearFocusOnFields();
		}
	}

	private void updateAccount() {
		if (!fieldsAreValid()) {return;}
		setLoadingState(true);
		// The stored password is sent unchanged with the edited name and email. The reply comes
		// back as UpdateAccountSuccessEvent or RequestFailureEvent.
		PatientApi.update(nameEditText.getText().toString(), emailEditText.getText().toString(), AppManager.getPatient().password);
	}

	@Subscribe
	public void onRequestFailureEvent(RequestFailureEvent event) {
		// Handles a failure of either an update or a delete: it shows the server message and
		// re-enables the screen.
		Toast.makeText(getApplicationContext(), event.errorMessage, Toast.LENGTH_LONG).show();
		setLoadingState(false);
	}

	@Subscribe
	public void onDeleteAccountEvent(DeleteAccountEvent event) {
		// Deletes the current patient by id. The screen stays in the loading state until a success
		// or failure event arrives.
		setLoadingState(true);
		PatientApi.delete(AppManager.getPatient().id);
	}

	@Subscribe
	public void onSuccessfulDeleteAccount(DeleteAccountSuccessfulEvent event) {
		// Loading stays on because the screen is left by the logout restart.
		setLoadingState(true);
		AppManager.removeSavedEmailAddress();
		logoutPatient();
	}

	@Subscribe
	public void onUpdateAccountSuccessful(UpdateAccountSuccessEvent event) {
		Toast.makeText(getApplicationContext(), getString(R.string.profile_successfully_updated), Toast.LENGTH_LONG).show();
		setLoadingState(false);
	}

	private boolean fieldsAreValid() {
		String name = nameEditText.getText().toString();
		String email = emailEditText.getText().toString();

		// Checks run in order (empty name, empty email, email pattern), and only the first failure
		// is marked. For example, name "" with email "x" flags only the name.
		if (TextUtils.isEmpty(name)) {
			nameEditText.setError(getString(R.string.no_name));
			nameEditText.requestFocus();
			nameEditText.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(email)) {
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

	private void setLoadingState(boolean isLoading) {
		this.isLoading = isLoading;
		enableContent(!this.isLoading);
		// Half opacity while loading, full opacity otherwise.
		contentLayout.setAlpha(this.isLoading? .5f : 1f);
		// Rebuilds the menu through onCreateOptionsMenu, so the progress view matches isLoading.
		invalidateOptionsMenu();
	}

	private void enableContent(boolean enable) {
		emailEditText.setEnabled(enable);
		changePasswordButton.setEnabled(enable);
		nameEditText.setEnabled(enable);
		deleteAccountButton.setEnabled(enable);
		logoutButton.setEnabled(enable);
	}
}
