/*
 * Fragment that shows only the nodatalayout screen.
 */
package com.application.filemanager.folders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import file.filemanagerpro.filemanagefree2018.R;

public class NoDataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no parent given, the view is returned unattached, and the fragment manager adds it
        // to the container.
        View root = inflater.inflate(R.layout.nodatalayout, null);
        return root;
    }
}
