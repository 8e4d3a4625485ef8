package com.fenrinor.dianju.frangment;

import android.support.v4.app.Fragment;

/**
 * A fragment that may take the back key: when it starts it tells its activity that it is the
 * selected one, and onBackPressed returns true when it has handled the key.
 */
public abstract class BackHandledFragment extends Fragment {

    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
