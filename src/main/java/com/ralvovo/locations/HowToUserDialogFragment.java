package com.ralvovo.locations;

import fake.gps.gps.fake.falso.location.pro.free.R;

/**
 * The how-to-use guide shown on the first start. Its buttons call MainActivity's callbacks.
 */
public class HowToUserDialogFragment extends CallbackDialogFragment {

    public static HowToUserDialogFragment newInstance(int title) {
        return withTitle(new HowToUserDialogFragment(), title);
    }

    @Override
    int message() {
        return R.string.how_to_use_dialog_message;
    }

    @Override
    void onPositiveClick() {
        ((MainActivity) getActivity()).doPositiveClick();
    }

    @Override
    void onNegativeClick() {
        ((MainActivity) getActivity()).doNegativeClick();
    }
}
