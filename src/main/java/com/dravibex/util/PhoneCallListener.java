/*
 * Turns raw telephony states into call events by comparing each new state with the previous one
 * kept in lastState. Ringing always reports an incoming call. Off-hook reports an outgoing call
 * only when it does not follow ringing. Idle reports an ended, a cancelled or a plain idle call,
 * depending on the state before it.
 */
package com.dravibex.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Turns call-state changes into call events. Answering a ringing call reports nothing new; the
 * call then ends with onCallEnded.
 */
public abstract class PhoneCallListener extends PhoneStateListener {

    /**
     * Starts idle, so an off-hook with no ringing before it counts as outgoing, and a first idle
     * reports onCallIdle.
     */
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                onIncomingCall();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    onOutgoingCall();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    onCallEnded();
                } else if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onCallCancelled();
                } else {
                    onCallIdle();
                }
                break;
        }
        // Saved only after dispatch, so each handler sees the transition. For example, RINGING
        // then IDLE gives onCallCancelled, and RINGING, OFFHOOK, IDLE gives onCallEnded.
        lastState = state;
    }

    public abstract void onIncomingCall();

    public abstract void onOutgoingCall();

    public abstract void onCallIdle();

    public abstract void onCallEnded();

    public abstract void onCallCancelled();
}
