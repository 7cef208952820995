package com.sollario.reader_sdk.component.courier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands objects too big (or not parcelable) for a bundle from one screen to the next: the object
 * stays in memory and only its key travels.
 */
public interface ICourierManager {
    void passObjectViaBundle(Bundle bundle, Object object, String key);

    /** The object whose key the bundle carries, null when none. */
    Object obtainObjectFromBundle(Bundle bundle);

    void passObjectViaIntent(Intent intent, Object object, Context context);

    Object obtainObjectFromIntent(Intent intent);
}
