/*
 * Speech over Android's TextToSpeech: the listener hears whether the engine started, and for each
 * utterance its start and then either done or an error, so a caller waiting for the end of one
 * always hears it.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class TTSUtil {

    public interface SpeechListener {
        void onInitSuccess();

        void onInitFailure();

        void onSpeechError(String word);

        void onSpeechDone();

        void onSpeechStart();
    }

    private final TextToSpeech tts;
    private volatile SpeechListener listener;
    private int utterances;

    public TTSUtil(Context ctx, SpeechListener initListener) {
        listener = initListener;
        tts = new TextToSpeech(ctx, status -> {
            if (status == TextToSpeech.SUCCESS) {
                TTSUtil.this.tts.setLanguage(Locale.CHINESE);
                listener.onInitSuccess();
            } else {
                listener.onInitFailure();
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                listener.onSpeechStart();
            }

            @Override
            public void onDone(String id) {
                listener.onSpeechDone();
            }

            @Override
            public void onError(String id) {
                listener.onSpeechError(id);
            }
        });
    }

    public void speak(String text, SpeechListener l) {
        listener = l;
        String id = "tts" + (++utterances);
        if (tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) != TextToSpeech.SUCCESS) {
            l.onSpeechError(text);
        }
    }

    public void release() {
        tts.stop();
        tts.shutdown();
    }
}
