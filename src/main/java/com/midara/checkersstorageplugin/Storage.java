/*
 * Reads app-private data once a caller has passed an Android Context to init. Both read methods
 * use that shared Context, and before init they log a reminder and return null. One read returns a
 * text file from the app's files directory. The other commits a fixed entry into the app's named
 * shared preferences, then returns every entry serialized to JSON by Gson.
 */
package com.midara.checkersstorageplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public class Storage {
    public boolean isInited;
    Context context;
    public void init(Context passedContext){
        context = passedContext;
        isInited = true;
        Log.d("StoragePlugin", "Initialized");
    }

    public String getPersistentFile(String filename){
        String content = null;
        if (context != null) {
            File storedFile= new File(context.getFilesDir(), filename);
            // readFile returns an empty string rather than null when the file is missing or
            // unreadable, so a null result here only means init was never called.
            content = readFile(storedFile.getPath());
        }
        else Log.d("StoragePlugin", "Init Storage first (pass app Context)");
        return content;
    }

    public String getSharedPreferenceFile(String key){
        String result = null;
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("com.midara.checkers_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("STOREDVALUE", "CHEMIA");
            // commit writes synchronously, so both the getString below and getAll already see this
            // entry.
            editor.commit();
            String storedValue = sharedPref.getString("STOREDVALUE", null);
            Map<String,?> allPreferences = sharedPref.getAll();
            for (Map.Entry<String,?> entry : allPreferences.entrySet()) {
                Log.d("StoragePlugin", entry.getKey() + ": " + entry.getValue().toString());
            }
            Gson gson = new Gson();
            // Gson turns the map into one JSON object keyed by preference name, e.g.
            // {"STOREDVALUE":"CHEMIA"} alongside any other stored keys.
            String props = gson.toJson(allPreferences);
            Log.d("StoragePlugin", "Preferences Json: " + props);
            Log.d("StoragePlugin", "STOREDVALUE: " + storedValue);
            result = props;

        }
        else Log.d("StoragePlugin", "Init Storage first (pass app Context)");
        return result;
    }

    private static String readFile(String filePath)
    {
        StringBuilder contentBuilder = new StringBuilder();

        try{
            try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                String line;
                while ((line = br.readLine()) != null)
                {
                    // readLine strips line terminators, so each line is rejoined with "\n":
                    // "a\r\nb" becomes "a\nb\n", gaining a trailing newline.
                    contentBuilder.append(line).append("\n");

                }
            }
        }
        catch(IOException e)
        {
            // On failure the method still returns whatever lines were read before the error, or ""
            // if the file could not be opened.
            e.printStackTrace();
        }
        return contentBuilder.toString();
    }
}
