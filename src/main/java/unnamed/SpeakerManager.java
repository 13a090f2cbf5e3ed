/*
 * Switches audio routing between earpiece and speaker through the system AudioManager obtained at
 * construction.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class SpeakerManager {

    public AudioManager audioManager;
    public Context context;


    public SpeakerManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void disableSpeakerphone() {
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Earpiece routing for calls: the speaker is turned off, then communication mode is used on
     * API 11 and later, and in-call mode before that.
     */
    public void enableCommunicationMode() {
        audioManager.setSpeakerphoneOn(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * The mode is set back to normal before the speaker is turned on.
     */
    public void enableSpeakerphone() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }


}
