/*
 * Starts CUrlLoader threads and tracks them by integer handle so Haxe can cancel them. The loaders
 * report back through the static callbacks below, each of which queues the Haxe call on the main
 * GL view thread. The error and success callbacks drop the handle from the map there, and
 * setHaxeCB must run before any request so m_Callback is set.
 */
package org.velritor.lime;

import java.util.HashMap;

import org.velritor.extension.Extension;

class CUrl extends Extension {

    public static HaxeObject m_Callback;
    public static HashMap<Integer, CUrlLoader> m_Loaders = new HashMap<Integer, CUrlLoader>();

    public CUrl() {

    }

    public static void setHaxeCB(HaxeObject HAXECB){
        m_Callback = HAXECB;
    }

    /**
     * The handle comes from the loader's static counter, so the first request returns 1, the next
     * 2, and so on.
     */
    public static int request(String szURL, String szVars, String szContentType, String szMethod) {
        CUrlLoader pLoader = new CUrlLoader();

        int handle = pLoader.init(mainContext, szURL, szVars, szContentType, szMethod);
        pLoader.start();

        m_Loaders.put( handle, pLoader );

        return handle;
    }

    /**
     * Only sets the loader's close flag; the thread stops at its next check and sends no further
     * callback.
     */
    public static void close(int nHandle) {
        CUrlLoader pLoader = m_Loaders.get(nHandle);
        if( pLoader != null ){
            pLoader.close();
            m_Loaders.remove(nHandle);
        }
    }

    public static void onProgessCB(final int handle, final int nBytesTotal, final int nBytesWriten) {
        mainView.queueEvent( new Runnable() { public void run() {
            m_Callback.call3( "onProgessCB", handle, nBytesTotal, nBytesWriten );
        } } );
    }

    public static void onErrorEncountered(final int handle, final String szError) {
        mainView.queueEvent( new Runnable() { public void run() {
            // Removal happens on the GL thread, so a later close() with this handle finds nothing
            // and does nothing.
            m_Loaders.remove(handle);
            m_Callback.call2( "onErrorEncounteredCB", handle, szError );
        } } );
    }

    public static void onRequestSuccessCB(final int handle, final String szFilePath) {
        mainView.queueEvent( new Runnable() { public void run() {
            m_Loaders.remove(handle);
            m_Callback.call2( "onRequestSuccessCB", handle, szFilePath );
        } } );
    }
}
