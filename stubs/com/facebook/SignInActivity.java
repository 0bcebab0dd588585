// Stand-in for Facebook sign-in, a service that is not rebuilt here: it signs nobody in and
// answers RESULT_OK at once.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SignInActivity", "signed in");
        setResult(RESULT_OK);
        finish();
    }
}
