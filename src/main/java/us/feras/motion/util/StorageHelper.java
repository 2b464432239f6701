/*
 * Watches for external storage being removed or unmounted and reopens the main activity in a new
 * task when that happens. It also offers a static check of the storage state.
 * unregisterStateReceiver releases the receiver stored by registerStateReceiver, using the same
 * context.
 */
package us.feras.motion.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import us.feras.motion.ui.MainActivity;

public class StorageHelper {

    private BroadcastReceiver essReceiver;
    private Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file URI for the volume. A filter with no data scheme would not
        // match intents that have data, so none of these broadcasts would arrive without it.
        filter.addDataScheme("file");
        essReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent newIntent = new Intent(context, MainActivity.class);
                // Starting an activity from a context that is not an activity, such as the
                // receiver's context, needs FLAG_ACTIVITY_NEW_TASK.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
        };
        context.registerReceiver(essReceiver, filter);
    }

    public void unregisterStateReceiver() {
        if (essReceiver != null) {
            context.unregisterReceiver(essReceiver);
        }
    }

    /**
     * A mounted volume always passes. A read-only volume passes only when requireWriteAccess is
     * false, and any other state, such as removed, fails.
     */
    public static boolean isExternalStorageAccessible(boolean requireWriteAccess) {
        boolean readable = false;
        boolean writable = false;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            // Can read and write the media
            readable = true;
            writable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            // Can only read the media
            readable = true;
            writable = false;
        }

        return readable && (!requireWriteAccess || writable);
    }
}
