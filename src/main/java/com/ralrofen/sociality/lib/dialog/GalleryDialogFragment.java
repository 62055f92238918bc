/*
 * Shows one picture in a full-screen dialog. newInstance stores the PictureBean in the fragment's
 * arguments, onCreate picks a full-screen style without a title, and onCreateView reads the
 * picture back and loads its URL into a Drawee view. A click on the image or on the surrounding
 * layout dismisses the dialog.
 */
package com.ralrofen.sociality.lib.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrofen.sociality.lib.R;
import com.ralrofen.sociality.lib.bean.PictureBean;

/**
 * Shows a picture full size; a tap closes it. The user id is not needed to show it.
 */
public class GalleryDialogFragment extends DialogFragment {

    private static final String ARG_PICTURE = "arg_picture";

    public static GalleryDialogFragment newInstance(PictureBean picture, String userId) {
        GalleryDialogFragment fragment = new GalleryDialogFragment();
        Bundle bundle = new Bundle();
        // The picture is kept in the arguments Bundle rather than in a field, so it is still there
        // when the system recreates the fragment.
        bundle.putSerializable(ARG_PICTURE, picture);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the full-screen theme to
        // take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_dialog_gallery, container, false);
        SimpleDraweeView ivGalleryPicture = (SimpleDraweeView) view.findViewById(R.id.ivGalleryPicture);
        ivGalleryPicture.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A missing argument, or a picture without a URL, leaves the view empty instead of
        // failing.
        PictureBean picture = getArguments() == null ? null : (PictureBean) getArguments().getSerializable(ARG_PICTURE);
        if (picture != null && picture.getPicture() != null) {
            ivGalleryPicture.setImageURI(picture.getPicture());
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.setOnClickListener(close);
        ivGalleryPicture.setOnClickListener(close);
        return view;
    }
}
