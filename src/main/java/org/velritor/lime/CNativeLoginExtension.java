/*
 * Hooks native login into the extension lifecycle. onCreate creates one shared
 * CNativeLoginAndroid, copies the main view and context into its static fields, and then builds
 * its API client. The activity must be a FragmentActivity, or the cast throws. Every activity
 * result is forwarded to the login code.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.velritor.extension.Extension;

class CNativeLoginExtension extends Extension {

    public static CNativeLoginAndroid m_NativeAndroid = null;

    public void onCreate(Bundle savedInstanceState, Activity activity) {
        STATIC_init();
        STATIC_onCreate(activity);
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public static void STATIC_init() {
        // The null check makes repeated onCreate calls reuse the first instance.
        if (m_NativeAndroid == null) {
            m_NativeAndroid = new CNativeLoginAndroid();

            m_NativeAndroid.m_View = Extension.mainView;
            m_NativeAndroid.m_Context = Extension.mainContext;
        }
    }

    public static void STATIC_onCreate(Activity activity) {
        m_NativeAndroid.onCreate( (FragmentActivity) activity );
    }

    /**
     * Returns true for every request code, including codes unrelated to login.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        CNativeLoginAndroid.processActivityResult(requestCode, resultCode, data);
        return true;
    }

}
