/*
 * Exercises LoginActivity against StubServer: login, sign-up and password reset requests, the
 * server's refusal messages, and the input checks made before any request. Each submit builds a
 * fresh activity, fills both fields and clicks one button. Results are read from the next started
 * activity, AppManager's patient, toasts and field errors.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.privatix.sophy.app.util.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /**
     * Holds the controller so open can tear the previous screen down before building the next.
     */
    private ActivityController<LoginActivity> screen;
    private LoginActivity login;

    /**
     * Pausing, stopping and destroying the old screen keeps only one login screen alive per test.
     */
    private void open() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // setup runs the activity through create, start and resume, so its views can be found and
        // clicked at once.
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = screen.get();
    }

    /** Opens the login screen, fills in the fields and taps the button. */
    private void submit(String email, String password, int button) {
        // A fresh screen per submit means no error or disabled state carries over from the
        // previous attempt.
        open();
        field(R.id.emailEditText).setText(email);
        field(R.id.passwordEditText).setText(password);
        login.findViewById(button).performClick();
    }

    private EditText field(int id) {
        return login.findViewById(id);
    }

    /**
     * Requests answer through the main looper, so the started activity has to be waited for rather
     * than read at once.
     */
    private String opened() throws Exception {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logsInSignsUpAndRequestsAPasswordReset() throws Exception {
        startBackend();
        // Login is the first in this test's fresh app, so the tour has not yet been shown.
        submit("anna@example.com", "anna1234", R.id.loginButton);
        // The first time, the app tour comes before the main screen.
        assertEquals(AppTourActivity.class.getName(), opened());
        assertEquals("token-anna", AppManager.getPatient().access_token);

        // The patient is cleared so the sign-up that follows starts from no session.
        AppManager.logoutPatient();
        submit("dora@example.com", "dora1234", R.id.signupButton);
        // This second entry goes straight to MainActivity, as the tour was already shown after the
        // login.
        assertEquals(MainActivity.class.getName(), opened());
        assertEquals("dora@example.com", AppManager.getPatient().email);

        // A reset needs only the e-mail. The empty password does not stop the request.
        submit("dora@example.com", "", R.id.forgotPasswordButton);
        assertEquals("A password reset was requested for dora@example.com", ShadowToast.getTextOfLatestToast());
        // The next login screen offers the e-mail last used.
        open();
        // open builds a new screen, which reads the e-mail saved by the earlier requests into the
        // field.
        assertEquals("dora@example.com", field(R.id.emailEditText).getText().toString());
    }

    @Test
    public void serverRefusalsShowTheServersMessage() throws Exception {
        startBackend();
        submit("anna@example.com", "wrong-pass", R.id.loginButton);
        // The refusal arrives asynchronously, so the toast must be waited for before it is
        // compared.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // The screen takes input again.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // A refused request must leave the button enabled and hide the progress bar again.
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertNull(AppManager.getPatient());

        submit("ben@example.com", "whatever1", R.id.signupButton);
        // The login refusal's toast is still counted, so the sign-up's answer is the second toast.
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("This e-mail is already taken", ShadowToast.getTextOfLatestToast());
        assertNull(AppManager.getPatient());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        // No back end runs: a request would show the progress bar and disable the buttons.
        submit("anna@example", "anna1234", R.id.loginButton);
        // The address lacks a dot in its domain and is refused without a request, which is why the
        // button stays enabled.
        assertEquals("Invalid e-mail address", field(R.id.emailEditText).getError().toString());
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());

        submit("", "anna1234", R.id.signupButton);
        assertEquals("Please enter your e-mail address.", field(R.id.emailEditText).getError().toString());
        submit("anna@example.com", "", R.id.loginButton);
        assertEquals("Please enter a password", field(R.id.passwordEditText).getError().toString());
        submit("anna@example.com", "anna1", R.id.signupButton);
        // Five characters are one short of the six that sign-up requires.
        assertEquals("The password must have at least 6 characters", field(R.id.passwordEditText).getError().toString());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());

        submit("anna.example.com", "", R.id.forgotPasswordButton);
        assertEquals("Invalid e-mail address", field(R.id.emailEditText).getError().toString());
        // No request was made at all, as any server answer would have shown a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
