package com.fenrotor.bahnambani;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class JsonParser {
    static String TAG = "JsonParser";

    /**
     * The web service's body is a JSON array of objects with id, title and thumbnail. An empty or
     * broken body, as WebServiceManager gives on failure, yields an empty list.
     */
    public static ArrayList<Audio> jsonToAudios(String response) {
        ArrayList<Audio> audios = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                audios.add(new Audio(object.getInt("id"), object.getString("title"), object.getString("thumbnail")));
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage() + "");
            audios.clear();
        }
        return audios;
    }
}
