package i4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads similarapps.json, a list of apps such as [{"id": "com.example.app", "title": "App"}], into
 * a map from each app's id (for its store address) to the title shown in the drawer.
 */
public class SimilarAppsParser {
    public String readJson(File jsonFile) {
        try {
            return new String(Files.readAllBytes(jsonFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file reads as an empty list.
            return "[]";
        }
    }

    public HashMap<String, String> parseApps(String json) {
        HashMap<String, String> titlesById = new HashMap<>();
        try {
            JSONArray apps = new JSONArray(json);
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // A later duplicate id replaces the earlier title.
                titlesById.put(app.getString("id"), app.getString("title"));
            }
        } catch (JSONException e) {
            // a malformed list gives the apps read before the fault
        }
        return titlesById;
    }

    /** At most count apps, picked at random. */
    public HashMap<String, String> pickApps(HashMap<String, String> titlesById, int count) {
        List<String> ids = new ArrayList<>(titlesById.keySet());
        // Shuffling before cutting lets each call pick a different subset.
        Collections.shuffle(ids);
        // LinkedHashMap keeps the shuffled order for the caller.
        HashMap<String, String> picked = new LinkedHashMap<>();
        // A count above the number of apps gives them all. A negative count makes subList throw.
        for (String id : ids.subList(0, Math.min(count, ids.size()))) {
            picked.put(id, titlesById.get(id));
        }
        return picked;
    }
}
