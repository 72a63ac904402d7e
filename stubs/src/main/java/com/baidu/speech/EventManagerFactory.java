/*
 * Stand-in for the Baidu speech SDK's com.baidu.speech.EventManagerFactory (that SDK is not
 * served by any registry). This build has no speech recognizer, so the manager it makes answers
 * each "asr.start" on the main thread with "asr.finish" carrying an error (no recognizer
 * available) and then "asr.exit", as a recognition that produced no text ends; "asr.stop" and
 * "asr.cancel" find no recognition running.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    private static final String TAG = "EventManagerFactory";

    private static final String NO_RECOGNIZER =
            "{\"error\":-1,\"sub_error\":-1,\"desc\":\"no speech recognizer available\"}";

    public static EventManager create(Context context, String name) {
        return new UnavailableRecognizer();
    }

    private static class UnavailableRecognizer implements EventManager {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final List<EventListener> mListeners = new ArrayList<EventListener>();

        @Override
        public void registerListener(EventListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if (!"asr.start".equals(name)) {
                return;
            }
            Log.w(TAG, "asr.start: no speech recognizer available");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch("asr.finish", NO_RECOGNIZER);
                    dispatch("asr.exit", "{}");
                }
            });
        }

        private void dispatch(String name, String params) {
            for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                listener.onEvent(name, params, null, 0, 0);
            }
        }
    }
}
