package com.umeng.umverify.view;

import android.view.View;

/**
 * Stand-in for the one-key sign-in SDK's delegate of a custom view on its login page (a sign-in
 * service, not served here): it is handed the inflated view and finds views in it.
 */
public abstract class UMAbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
