package us.feras.motion.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Hands a prebuilt Dialog to the fragment framework instead of building one in onCreateDialog.
 */
public class BaseDialogFragment extends DialogFragment {

    private Dialog dialog;

    public BaseDialogFragment(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }
}
