package com.ralvovo.locations;

import fake.gps.gps.fake.falso.location.pro.free.R;

/**
 * Asks to turn the mock location setting on. Its buttons call PickLocationActivity's callbacks;
 * the positive one opens the developer settings.
 */
public class MockLocationSettingDialogFragment extends CallbackDialogFragment {

    public static MockLocationSettingDialogFragment newInstance(int title) {
        return withTitle(new MockLocationSettingDialogFragment(), title);
    }

    @Override
    int message() {
        return R.string.mock_location_setting_message;
    }

    @Override
    void onPositiveClick() {
        ((PickLocationActivity) getActivity()).doPositiveClick();
    }

    @Override
    void onNegativeClick() {
        ((PickLocationActivity) getActivity()).doNegativeClick();
    }
}
