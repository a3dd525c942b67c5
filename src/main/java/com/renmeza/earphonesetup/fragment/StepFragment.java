package com.renmeza.earphonesetup.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;

/**
 * One pairing step of AddEarphoneActivity: a picture (its URL) above a description.
 */
public class StepFragment extends Fragment {
    private String pic;
    private String describe;

    /**
     * Called before the fragment is shown; the views are filled in onCreateView.
     */
    public void setData(String pic, String describe) {
        this.pic = pic;
        this.describe = describe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_step, container, false);
        SimpleDraweeView stepImage = (SimpleDraweeView) mView.findViewById(R.id.step_imgview);
        TextView stepText = (TextView) mView.findViewById(R.id.step_infotext);
        if (pic != null) {
            stepImage.setImageURI(pic);
        }
        stepText.setText(describe);
        return mView;
    }
}
