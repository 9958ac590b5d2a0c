// Stand-in for the ironSource mediation SDK, which no registry here serves: it hears the
// activity's resume and pause and does nothing with them.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
