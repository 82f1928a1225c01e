/*
 * Plain data holder for one sound request: ID, pan, volume, loop count, index and Haxe object.
 */
package org.velritor.lime;

class CQueuedSound {
    public String m_szID;
    public float m_fPan;
    public float m_fVolume;
    public int m_nLoopAmt;
    public Boolean m_bRemoveMe = false;
    public HaxeObject m_pHaxeSoundInst;
    public int m_nIndex;

    public CQueuedSound() {}
}
