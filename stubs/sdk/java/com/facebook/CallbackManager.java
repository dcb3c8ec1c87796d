// Stand-in for the Facebook SDK's CallbackManager: routes Activity results to registered callbacks.
package com.facebook;

import android.content.Intent;

/** Hands an Activity result to the callback registered for its request code. */
public interface CallbackManager {

    /** Returns true when a callback was registered for requestCode. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Creates CallbackManager instances. */
    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
