// Stand-in for the Baidu speech SDK's recogniser, which no registry serves: the words heard are the stub.speech.words system property.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class EventManager {

    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    EventManager() {
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * "asr.start" hears the words at once and queues their events on the main thread: ready, one partial
     * result per character heard before the last (the last is heard only in the final result), the final
     * result, finish, exit; with no words, a no-speech finish.
     * "asr.cancel" drops the events not yet sent. Other commands change nothing.
     */
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            main.removeCallbacksAndMessages(null);
            String words = System.getProperty("stub.speech.words", "");
            post("asr.ready", null);
            if (words.isEmpty()) {
                post("asr.finish", "{\"error\":6,\"desc\":\"No speech\"}");
            } else {
                for (int i = 1; i < words.length(); i++) {
                    post("asr.partial", result(words.substring(0, i), "partial_result"));
                }
                post("asr.partial", result(words, "final_result"));
                post("asr.finish", "{\"error\":0,\"desc\":\"Success\"}");
            }
            post("asr.exit", null);
        } else if ("asr.cancel".equals(name)) {
            main.removeCallbacksAndMessages(null);
            post("asr.exit", null);
        }
    }

    private static String result(String text, String type) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("results_recognition", Collections.singletonList(text));
        result.put("result_type", type);
        result.put("best_result", text);
        result.put("error", 0);
        return new JSONObject(result).toString();
    }

    private void post(String name, String params) {
        main.post(() -> {
            for (EventListener listener : listeners) {
                listener.onEvent(name, params, null, 0, 0);
            }
        });
    }
}
