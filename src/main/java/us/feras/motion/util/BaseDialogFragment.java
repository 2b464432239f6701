package us.feras.motion.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Hands a prebuilt Dialog to the fragment framework instead of building one in onCreateDialog.
 * After a rotation or a process restore, the framework rebuilds a shown one through the empty
 * constructor, without its dialog, and that one closes.
 */
public class BaseDialogFragment extends DialogFragment {

    private Dialog dialog;

    public BaseDialogFragment() {
    }

    public BaseDialogFragment(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialog == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }
}
