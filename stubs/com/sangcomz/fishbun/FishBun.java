/*
 * Stand-in for the FishBun photo picker, which no registry serves in the API the app calls: a
 * plain stand-in that asks the host for pictures with an ACTION_GET_CONTENT for images. The host
 * hands the picked file paths back as an ArrayList<String> under Define.INTENT_PATH, with request
 * code Define.ALBUM_REQUEST_CODE.
 */
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.define.Define;

public class FishBun {
    public static final String EXTRA_PICKER_COUNT = "picker_count";

    private final Activity activity;
    private int pickerCount = 10;

    private FishBun(Activity activity) {
        this.activity = activity;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor) {
        return this;
    }

    public FishBun setPickerCount(int count) {
        pickerCount = count;
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pickerCount > 1)
                .putExtra(EXTRA_PICKER_COUNT, pickerCount);
        activity.startActivityForResult(intent, Define.ALBUM_REQUEST_CODE);
    }
}
