/*
 * Shows a finished recording's file name and lets the user pick a cover image from the gallery or
 * the camera. Both pickers are started on the owning Activity with request codes 10 and 11. The
 * result therefore arrives in that Activity, not in the dialog. That Activity must pass the
 * resulting bitmap back through setImgBg.
 */
package com.mitanix.mine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.Mp3Info;

import java.io.File;

/**
 * 录音完成：显示录音文件，封面从相册（请求 10）或相机（请求 11，存到 SD 卡根目录的 image.jpg）选取，
 * 结果由打开它的 Activity 在 onActivityResult 里交回 setImgBg。
 */
public class RecordFinishDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private ImageView imgBg;

    public RecordFinishDialog(Activity activity, Mp3Info mp3Info) {
        super(activity);
        this.activity = activity;
        // Called before setContentView, because Android only accepts window features before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record_finish);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        ((TextView) findViewById(R.id.txtFile)).setText(new File(mp3Info.getUrl()).getName());
        findViewById(R.id.txtAlbum).setOnClickListener(this);
        findViewById(R.id.txtCamera).setOnClickListener(this);
        findViewById(R.id.txtFinish).setOnClickListener(this);
    }

    public void setImgBg(Bitmap bitmap) {
        imgBg.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtAlbum:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 10);
                break;
            case R.id.txtCamera:
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size photo to image.jpg in the external storage root
                // instead of returning it in the result intent.
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
                activity.startActivityForResult(intent2, 11);
                break;
            case R.id.txtFinish:
                dismiss();
                break;
        }
    }
}
