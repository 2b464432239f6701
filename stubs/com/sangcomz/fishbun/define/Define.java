/*
 * Stand-in for the FishBun photo picker's constants, which no registry serves in the API the app
 * calls.
 */
package com.sangcomz.fishbun.define;

public class Define {
    public static final String INTENT_PATH = "intent_path";
    public static final int ALBUM_REQUEST_CODE = 27;
}
