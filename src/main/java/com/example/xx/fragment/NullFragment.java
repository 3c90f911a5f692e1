/*
 * Shows a placeholder layout whose image shows a login prompt when tapped.
 */
package com.example.xx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;

public class NullFragment extends Fragment {
    private ImageView imageView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_null, container, false);
        imageView = (ImageView)rootView.findViewById(R.id.imageView1);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches show the same login prompt, so a tap gives that toast whatever the
                // stored "number" value is.
                if (PrefsHelper.getInt(getActivity(),"number")==0){
                    Toast.makeText(getActivity(),"请先登陆！",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"请先登陆！",Toast.LENGTH_SHORT).show();
                }

            }
        });
        return rootView;
    }

}
