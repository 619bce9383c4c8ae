/*
 * Gives subclasses a context from onAttach and a rootView from onCreateView; find looks up child
 * views of that root, so it works only from initView onward.
 */
package com.lantetia.skip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's pages: inflates getLayoutId, then calls initView with the root view.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected View rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for subclasses, since initView and later callbacks use it for preferences and
        // resources.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView, savedInstanceState);
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    protected <T extends View> T find(int id) {
        return rootView.findViewById(id);
    }
}
