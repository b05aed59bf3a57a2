// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, which no registry here
// serves). fetchAndActivate fetches {"entries": {"key": "value", ...}} from the address in the JVM
// system property remoteconfig.url and activates those entries; with no address, or when the fetch
// fails, the task fails and the active values stay as they were.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    public static final String URL_PROPERTY = "remoteconfig.url";
    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new ConcurrentHashMap<>();
    private final Map<String, String> active = new ConcurrentHashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Ignores the settings and returns a finished task, unlike Firebase, which applies them.
        return Tasks.forResult(null);
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(command -> new Thread(command).start(), () -> {
            String address = System.getProperty(URL_PROPERTY);
            if (address == null || address.isEmpty()) {
                throw new IOException("No remote config address: set " + URL_PROPERTY);
            }
            JSONObject entries = new JSONObject(read(new URL(address))).getJSONObject("entries");
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, String.valueOf(entries.get(key)));
            }
            active.putAll(fetched);
            // Always yields true, whereas Firebase yields false when the fetched values were
            // already active.
            return true;
        });
    }

    public boolean getBoolean(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        // Only "true", in any case, reads as true here; Firebase also accepts values such as 1,
        // yes and on.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
