/*
 * Checks that a SpeakerManager built on the Robolectric application first turns the speakerphone
 * on while leaving the audio mode normal, then, in communication mode, routes sound back to the
 * earpiece.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeakerManagerTest {

    @Test
    public void switchesBetweenEarpieceAndSpeaker() {
        // Robolectric's audio manager keeps mode and speaker state in memory, so the asserts read
        // back what SpeakerManager set.
        SpeakerManager speaker = new SpeakerManager(RuntimeEnvironment.getApplication());
        speaker.enableSpeakerphone();
        assertTrue(speaker.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, speaker.audioManager.getMode());

        // Called after enableSpeakerphone, this call must also clear the speaker flag.
        speaker.enableCommunicationMode();
        assertFalse(speaker.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, speaker.audioManager.getMode());
    }
}
