/*
 * Plain data holder pairing a function name with a HaxeObject reference.
 */
package org.velritor.lime;

class CQueuedCallback {
    public String m_szFunction;
    public HaxeObject m_pHaxeSoundInst;
}
