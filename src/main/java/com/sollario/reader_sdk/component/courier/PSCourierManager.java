/*
 * Keeps handed-over objects in an in-memory map and puts only their string id into a Bundle or
 * Intent under EXTRA_COURIER_ID, so the receiver reads the id back and looks the object up.
 * Reading does not remove the entry, so the same id can be fetched more than once.
 */
package com.sollario.reader_sdk.component.courier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps handed-over objects in memory under a key that goes in the bundle or intent.
 */
public class PSCourierManager implements ICourierManager {
    public static final String EXTRA_COURIER_ID = "arg_courier_id";

    private final ConcurrentHashMap<String, Object> mParcels = new ConcurrentHashMap<>();

    @Override
    public void passObjectViaBundle(Bundle bundle, Object object, String key) {
        if (bundle == null || object == null) return;
        // A key given by the caller becomes the id, so passing the same key twice replaces the
        // earlier object; with no key, a random UUID keeps ids apart.
        String id = key != null ? key : UUID.randomUUID().toString();
        mParcels.put(id, object);
        bundle.putString(EXTRA_COURIER_ID, id);
    }

    @Override
    public Object obtainObjectFromBundle(Bundle bundle) {
        if (bundle == null) return null;
        String id = bundle.getString(EXTRA_COURIER_ID);
        return id == null ? null : mParcels.get(id);
    }

    @Override
    public void passObjectViaIntent(Intent intent, Object object, Context context) {
        if (intent == null || object == null) return;
        String id = UUID.randomUUID().toString();
        mParcels.put(id, object);
        intent.putExtra(EXTRA_COURIER_ID, id);
    }

    @Override
    public Object obtainObjectFromIntent(Intent intent) {
        // Intent extras are read as a bundle, so both paths share one lookup.
        return intent == null ? null : obtainObjectFromBundle(intent.getExtras());
    }
}
