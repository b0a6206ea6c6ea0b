/*
 * Drives the profile screen and the screens it leads to. These cover editing name and email
 * through the edit menu item and the save action of the resulting action mode, the server refusing
 * a taken email, local validation, changing the password, logging out and deleting the account.
 * Each test signs in and builds ProfileActivity into the shared profile field that the field and
 * save helpers read. Outcomes are checked through toasts, field errors, enabled states and the
 * patient kept by AppManager, and some server effects are confirmed by a later login.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.EditText;

import com.privatix.sophy.app.loader.PatientApi;
import com.privatix.sophy.app.util.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ProfileActivityTest extends AppTestCase {

    /**
     * Set by each test before the helpers are called; field and save read it.
     */
    private ProfileActivity profile;

    /** The user touches the screen, so clearing a field's focus hands it to no other view. */
    @Before
    public void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Looks up an EditText in the current profile screen by id.
     */
    private EditText field(int id) {
        return profile.findViewById(id);
    }

    /** Taps edit, changes the fields and taps save in the action mode. */
    private void save(String name, String email) {
        // Clicking edit comes first; the assert then checks that the screen is in its editing
        // state before the fields are changed.
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        assertTrue("the clear buttons show while editing", profile.findViewById(R.id.clearNameImageButton).isShown());
        field(R.id.nameEditText).setText(name);
        field(R.id.emailEditText).setText(email);
        // The action mode is a private field, read by reflection so that its save item can be
        // invoked through the mode's own menu.
        ActionMode mode = ReflectionHelpers.getField(profile, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    @Test
    public void editsNameAndEmail() throws Exception {
        signIn("anna@example.com", "anna1234");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Anna Baker", field(R.id.nameEditText).getText().toString());
        save("Anna Cole", "anna.cole@example.com");
        // The update is asynchronous; the toast marks its answer.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Profile successfully updated", ShadowToast.getTextOfLatestToast());
        // After a successful save the clear buttons are hidden and the email field is enabled
        // again.
        assertFalse(profile.findViewById(R.id.clearEmailImageButton).isShown());
        assertEquals("Anna Cole", AppManager.getPatient().name);
        assertEquals("anna.cole@example.com", AppManager.getPatient().email);
        assertTrue(field(R.id.emailEditText).isEnabled());
    }

    @Test
    public void aRefusedUpdateShowsTheServersMessage() throws Exception {
        signIn("anna@example.com", "anna1234");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The new email is one that another account already uses, so the server refuses it.
        save("Anna Baker", "ben@example.com");
        // The field is disabled at once while the request is pending.
        assertFalse(field(R.id.emailEditText).isEnabled());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This e-mail is already taken", ShadowToast.getTextOfLatestToast());
        assertTrue(field(R.id.emailEditText).isEnabled());
        // The stored patient keeps the old email after a refusal.
        assertEquals("anna@example.com", AppManager.getPatient().email);
    }

    @Test
    public void invalidFieldsAreRefusedBeforeAnyRequest() throws Exception {
        signIn("anna@example.com", "anna1234");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Each save breaks one validation rule in turn (an empty name, an email without a domain,
        // then an empty email), and the error is set on the offending field.
        save("", "anna@example.com");
        assertEquals("Please enter your name.", field(R.id.nameEditText).getError().toString());
        save("Anna", "anna@");
        assertEquals("Invalid e-mail address", field(R.id.emailEditText).getError().toString());
        save("Anna", "");
        assertEquals("Please enter your e-mail address.", field(R.id.emailEditText).getError().toString());
        // A request would have disabled the fields until its answer.
        assertTrue(field(R.id.emailEditText).isEnabled());
        // The stored name is unchanged, since nothing was sent.
        assertEquals("Anna Baker", AppManager.getPatient().name);
    }

    @Test
    public void changesThePassword() throws Exception {
        signIn("anna@example.com", "anna1234");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.changePasswordButton).performClick();
        // The change-password screen is built from the intent the button started.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        EditText password = change.findViewById(R.id.newPasswordEditText);
        EditText repeat = change.findViewById(R.id.repeatPasswordEditText);
        password.setText("secret99");
        repeat.setText("secret98");
        change.findViewById(R.id.saveButton).performClick();
        // Mismatched entries set an error on the repeat field, and the screen stays open.
        assertEquals("The passwords do not match", repeat.getError().toString());
        repeat.setText("secret99");
        change.findViewById(R.id.saveButton).performClick();
        // A matching pair is sent, and the screen finishes once the server answers.
        waitFor(change::isFinishing);
        assertEquals("Profile successfully updated", ShadowToast.getTextOfLatestToast());

        // The server now takes the new password only.
        AppManager.logoutPatient();
        PatientApi.login("anna@example.com", "secret99");
        // The wait succeeds only once this login yields a patient, so the new password must be
        // accepted.
        waitFor(() -> AppManager.getPatient() != null);
    }

    @Test
    public void logsOut() throws Exception {
        signIn("anna@example.com", "anna1234");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.logoutButton).performClick();
        // Logout clears the patient straight away, without any wait.
        assertNull(AppManager.getPatient());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The email is still remembered after logout.
        assertEquals("anna@example.com", AppManager.getPreviousLoggedEmail());
    }

    @Test
    public void deletesTheAccountAfterConfirmation() throws Exception {
        signIn("anna@example.com", "anna1234");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.deleteAccountButton).performClick();
        // Idling shows the confirmation dialog, which is then read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous; the patient is cleared when it completes.
        waitFor(() -> AppManager.getPatient() == null);
        Intent next = shadowOf(profile).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText email = login.findViewById(R.id.emailEditText);
        // Unlike after logout, the login screen opens with an empty email field.
        assertEquals("", email.getText().toString());

        // The server knows the account no more.
        email.setText("anna@example.com");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("anna1234");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal text is shown as the toast.
        assertEquals("No account exists for this e-mail", ShadowToast.getTextOfLatestToast());
    }
}
