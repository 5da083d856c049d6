/*
 * Builds the app's confirm dialogs with a title, a message and OK and Cancel buttons. The static
 * helper stores the title resource in the fragment's arguments. onCreateDialog reads it back, asks
 * the subclass for its message, and wires each button to the subclass's click hook.
 */
package com.ralvovo.locations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import fake.gps.gps.fake.falso.location.pro.free.R;

/**
 * The screens' dialogs: the title handed to newInstance, a message, and OK and Cancel buttons
 * that call back to the hosting activity.
 */
abstract class CallbackDialogFragment extends DialogFragment {

    /**
     * Call this before the fragment is shown, since onCreateDialog reads "title" from the
     * arguments. It returns the same object, typed as the subclass, so a newInstance can return it
     * directly.
     */
    static <T extends CallbackDialogFragment> T withTitle(T fragment, int title) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    abstract int message();

    abstract void onPositiveClick();

    abstract void onNegativeClick();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without withTitle the arguments are null, and getInt then throws.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(message())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onNegativeClick();
                    }
                })
                .create();
    }
}
