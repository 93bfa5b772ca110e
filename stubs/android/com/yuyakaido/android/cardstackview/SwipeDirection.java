// Stand-in for CardStackView 1.x's swipe direction, which no registry serves: the one direction the app swipes.
package com.yuyakaido.android.cardstackview;

public enum SwipeDirection {
    Left
}
