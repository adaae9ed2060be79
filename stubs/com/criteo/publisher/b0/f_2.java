/*
 * create returns null for every type, which Gson takes as the factory declining, so each type
 * falls through to the next registered or built-in adapter.
 */
package com.criteo.publisher.b0;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Stand-in for the factory that auto-value-gson's processor generates for the ad SDK's model
 * classes, which are not part of this app. It adapts no type, so Gson keeps its own adapters.
 */
final class f_2 extends l {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return null;
    }
}
