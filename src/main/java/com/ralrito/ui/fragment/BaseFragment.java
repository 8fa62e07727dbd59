package com.ralrito.ui.fragment;

import android.app.Fragment;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrito.ui.BaseActivity;

/**
 * Fragment hosted by a BaseActivity. Progress goes to the host's shared spinner, so each
 * showProgress must be matched by one hideProgress.
 */
public class BaseFragment extends Fragment {

    protected View inflateLayout(@LayoutRes int layoutResId, LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutResId, container, false);
    }

    protected void showProgress() {
        ((BaseActivity) getActivity()).showProgress();
    }

    protected void hideProgress() {
        ((BaseActivity) getActivity()).hideProgress();
    }
}
