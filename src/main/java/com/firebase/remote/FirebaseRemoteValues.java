package com.firebase.remote;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseRemoteValues {
    protected String configName;

    public FirebaseRemoteValues(String configName) {
        this.configName = configName;
    }

    // The whole object, serialized to JSON, is the default value stored under configName.
    public Map<String, Object> toDefaultValues() {
        // Always exactly one entry. A null configName becomes a null key, which HashMap accepts.
        Map<String, Object> params = new HashMap<>();
        params.put(configName, toString());
        return params;
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
