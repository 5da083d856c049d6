package com.ralvovo.locations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import fake.gps.gps.fake.falso.location.pro.free.R;

/**
 * Offers to download WhatsApp when it is not installed. MainActivity and PickLocationActivity
 * both host it, and its buttons call the host's callbacks.
 */
public class DownloadWhatsappDialogFragment extends DialogFragment {

    public static DownloadWhatsappDialogFragment newInstance(int title) {
        DownloadWhatsappDialogFragment fragment = new DownloadWhatsappDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(R.string.download_whatsapp_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).doDownWhatsAppDialogPositiveClick();
                        else
                            ((PickLocationActivity) getActivity()).doDownWhatsAppDialogPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).doNegativeClick();
                        else
                            ((PickLocationActivity) getActivity()).doNegativeClick();
                    }
                })
                .create();
    }
}
