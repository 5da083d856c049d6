package com.ralvovo.locations;

import fake.gps.gps.fake.falso.location.pro.free.R;

/**
 * Offers to download WhatsApp when it is not installed. MainActivity and PickLocationActivity
 * both host it, and its buttons call the host's callbacks.
 */
public class DownloadWhatsappDialogFragment extends CallbackDialogFragment {

    public static DownloadWhatsappDialogFragment newInstance(int title) {
        return withTitle(new DownloadWhatsappDialogFragment(), title);
    }

    @Override
    int message() {
        return R.string.download_whatsapp_message;
    }

    @Override
    void onPositiveClick() {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).doDownWhatsAppDialogPositiveClick();
        else
            ((PickLocationActivity) getActivity()).doDownWhatsAppDialogPositiveClick();
    }

    @Override
    void onNegativeClick() {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).doNegativeClick();
        else
            ((PickLocationActivity) getActivity()).doNegativeClick();
    }
}
