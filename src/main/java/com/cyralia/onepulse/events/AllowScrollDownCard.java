/*
 * Event holding one flag for whether scrolling down on a card is allowed; the no-argument
 * constructor leaves it false.
 */
package com.cyralia.onepulse.events;

public class AllowScrollDownCard {
    boolean isAllow;

    public AllowScrollDownCard(){

    }

    public AllowScrollDownCard(boolean allow) {
        isAllow = allow;
    }

    public boolean isAllow() {
        return isAllow;
    }

    public void setAllow(boolean allow) {
        isAllow = allow;
    }
}
