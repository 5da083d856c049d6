package com.ralvovo.locations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import fake.gps.gps.fake.falso.location.pro.free.R;

/**
 * Asks to turn the mock location setting on. Its buttons call PickLocationActivity's callbacks;
 * the positive one opens the developer settings.
 */
public class MockLocationSettingDialogFragment extends DialogFragment {

    public static MockLocationSettingDialogFragment newInstance(int title) {
        MockLocationSettingDialogFragment fragment = new MockLocationSettingDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(R.string.mock_location_setting_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((PickLocationActivity) getActivity()).doPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((PickLocationActivity) getActivity()).doNegativeClick();
                    }
                })
                .create();
    }
}
