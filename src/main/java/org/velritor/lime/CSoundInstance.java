/*
 * Mutable record for one playing sound: stream, timing, pan, volume, loop and fade settings, a
 * repeat Timer, and links to its parent and Haxe object.
 */
package org.velritor.lime;

import java.util.Timer;

class CSoundInstance {
    /**
     * -1 means no stream has been assigned yet.
     */
    public int m_nStreamID = -1;

    public long m_nStartTime = 0;
    public String m_szID;

    // How many times to loop this?
    public int m_nLoopAmt;

    public float m_fPan;
    public float m_fVolume;

    public CSound m_pParent;
    public HaxeObject m_pHaxeSoundInst;

    public Boolean m_bRemoveMe = false;
    public Boolean m_bPlaying = false;

    public Boolean m_bFadeNow = false;
    public int m_nFadeDuration = 0;

    public Timer m_pRepeatTimer = null;

    public CSoundInstance() {}
}
