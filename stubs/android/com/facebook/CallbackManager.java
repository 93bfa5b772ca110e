// Stand-in for the Facebook SDK's callback manager, which can't be had here. The stand-in LoginManager answers
// in its own dialog, not through an activity result, so no result is ever one of its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
