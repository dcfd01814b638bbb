package midara.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.midara.analytics.HA;
import com.midara.hbilib.HAInterface;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends analytics events to the collector: each event with the project, SKU, user id and the
 * device information, posted as JSON off the main thread. The sensitive entries (advertising id,
 * Android id) are left out while sending them is not allowed. HAInterface.Initialize must have run.
 */
public class HAController {
    private static final String LOCATION = "events";
    /**
     * Names of the HA.fillDeviceInfo entries, in its order.
     */
    private static final List<String> DEVICE_INFO_KEYS = Arrays.asList("app_version", "os_version",
            "manufacturer", "model", "carrier", "location", "language", "gaid", "android_id", "uuid",
            "screen_width", "screen_height", "device_type", "bundle_id", "free_space", "architecture");
    private static final Set<String> SENSITIVE_KEYS = new HashSet<>(Arrays.asList("gaid", "android_id", "ha_gaid"));
    private static final String USER_ID_KEY = "ha_user_id";
    /**
     * One thread for all controllers, so events reach the collector in the order they were sent.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private final String project;
    private final String sku;
    private boolean sensitiveDataAllowed;
    private String userId;

    public HAController(String project, String sku, boolean debug) {
        this.project = project;
        this.sku = sku;
        HA.DEBUG = debug;
    }

    public void allowSendSensitiveData(boolean allowed) {
        sensitiveDataAllowed = allowed;
    }

    /**
     * Made once and kept in the app's preferences, so it lasts across launches.
     */
    public String getUserId() {
        if (userId == null) {
            SharedPreferences prefs = HA.mActivity.getSharedPreferences("ha_analytics", Context.MODE_PRIVATE);
            userId = prefs.getString(USER_ID_KEY, null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                prefs.edit().putString(USER_ID_KEY, userId).apply();
            }
        }
        return userId;
    }

    /**
     * The map is copied at once, so the caller may reuse it.
     */
    public void sendEvent(Map<String, Object> params) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("project", project);
        event.put("sku", sku);
        event.put("user_id", getUserId());
        String[] deviceInfo = HAInterface.getDeviceInfo();
        for (int i = 0; i < DEVICE_INFO_KEYS.size(); i++) {
            event.put(DEVICE_INFO_KEYS.get(i), deviceInfo[i]);
        }
        event.putAll(params);
        if (!sensitiveDataAllowed) {
            event.keySet().removeAll(SENSITIVE_KEYS);
        }
        byte[] payload = new Gson().toJson(event).getBytes(StandardCharsets.UTF_8);
        String endpoint = HAInterface.getEndpoint();
        String protocol = HAInterface.getProtocol();
        sender.execute(() -> HA.doHttpsRequest(endpoint, LOCATION, protocol, new String[0],
                new String[]{"Content-Type", "application/json"}, payload));
    }
}
