/*
 * Robolectric tests of the app's start screen: launch() finds the manifest's launcher activity
 * through the package manager and builds it through its lifecycle, then each test clicks its
 * buttons or feeds it sign-in results. The tests check which activity it starts next, whether it
 * finishes, and the application's Facebook sign-in flag. The first test launches twice with the
 * same application, so whatever the first launch records decides where the second one goes.
 */
package com.velmetro.backstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Every launch in one test shares this object; Robolectric sets up a new application for each
     * test, so state never carries over from one test to another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as its host does: the manifest's launcher activity. */
    private Activity launch() throws Exception {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // so the next line then fails with a NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so click listeners and any
        // redirect made in onCreate are in place before the test looks at the activity.
        return Robolectric.buildActivity(screen, launcher).setup().get();
    }

    @Test
    public void launcherShowsSignInOnFirstStartOfAVersionOnly() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        assertNotNull(first.findViewById(R.id.facebookButton));
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // This is the second start of the same version, so the launcher should go straight to the
        // main screen without showing the sign-in buttons.
        Activity later = launch();
        assertMainScreenOpened(later);
    }

    @Test
    public void facebookSignInLinksOnOkAndStaysOnCancel() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.facebookButton).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());

        // The started SignInActivity is never run; receiveResult hands the result straight to the
        // login activity's onActivityResult, which lets the test send a cancel before the OK.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertFalse(((BackStabApplication) app).hasSignedInFromFacebook());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, null);
        assertTrue(((BackStabApplication) app).hasSignedInFromFacebook());
        assertMainScreenOpened(login);
    }

    @Test
    public void withoutSignInOpensMainScreen() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.skipButton).performClick();
        assertMainScreenOpened(login);
        assertFalse(((BackStabApplication) app).hasSignedInFromFacebook());
    }

    private static void assertMainScreenOpened(Activity login) {
        // getNextStartedActivity removes the intent it returns, and a null result here fails with
        // a NullPointerException instead of an assertion message.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BackStabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
