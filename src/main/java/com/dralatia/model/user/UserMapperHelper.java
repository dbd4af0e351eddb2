package com.dralatia.model.user;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JSON-mapping of Users to Java-Objects
 */
public class UserMapperHelper {

    /**
     * Parses User-JSON
     * @param json a JSONArray of User entries
     * @return a list of User objects parsed from the given JSON
     */
    public static final ArrayList parseUsers (JSONArray json) {

        ArrayList users = new ArrayList();
        JSONObject jsonChild;

        if (json != null) {
            ObjectMapper objectMapper = new ObjectMapper();

            for (int j = 0; j < json.length(); j++) {
                try {
                    jsonChild = json.getJSONObject(j);
                    // Each entry carries "accepted" beside the user, with the user itself as a
                    // JSON string under key "0"; the flag from the wrapper overrides the user's
                    // own field.
                    final boolean accepted = jsonChild.getBoolean("accepted");
                    final User u = objectMapper.readValue(jsonChild.getString("0"), User.class);
                    
                    if (u != null) {
                        u.setAccepted(accepted);
                        users.add(u);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return users;
    }
}
