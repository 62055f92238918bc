package com.ralrofen.mpwh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ralrofen.sociality.lib.app.BaseActivity;
import com.ralrofen.sociality.lib.event.CropedServiceEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image; posts it as a CropedServiceEvent and closes.
 */
public class ImageSelectorActivity extends BaseActivity {

    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = decode(data);
            if (bitmap != null) {
                EventBus.getDefault().post(new CropedServiceEvent(bitmap));
            }
        }
        finish();
    }

    private Bitmap decode(Intent data) {
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
