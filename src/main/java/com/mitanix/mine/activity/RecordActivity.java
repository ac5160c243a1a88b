/*
 * Records microphone audio to a temporary AMR file while the user keeps a check box ticked, and
 * shows the song name and scrollable lyric passed in by the caller. Checking the box builds and
 * starts a MediaRecorder; unchecking it stops and releases the recorder, then opens a finish
 * dialog with the file path. The recorder field is the shared state: it is non-null only while a
 * recording runs and is cleared on stop, failure or destroy. Images returned to this screen are
 * scaled down and handed to that dialog as its background.
 */
package com.mitanix.mine.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.ImageTools;
import com.mitanix.mine.dialog.RecordFinishDialog;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.Mp3Info;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgClose;
    private TextView txtSongName, txtLyric,txtProgress;
    /**
     * Read from the parcelable extra "musicUse"; when the extra is absent the name and lyric views
     * keep their layout text.
     */
    private MusicUse musicUse;
    private CheckBox checkRecord;
    /**
     * Set only between a successful start and the next stop, failed start or destroy; the uncheck
     * branch tests it to know whether anything was recorded.
     */
    private MediaRecorder mMediaRecorder;
    //音频文件
    private File mRecAudioFile;

    //音频文件地址
    private File mRecAudioPath;

    //临时文件名前缀
    private String strTempFile="recaudio_";
    /**
     * The last finish dialog, kept so that image results arriving in onActivityResult can reach
     * it.
     */
    private RecordFinishDialog dialog;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_record);
    }

    @Override
    protected void initView() {
        imgClose = (ImageView) findViewById(R.id.imgClose);
        txtSongName = (TextView) findViewById(R.id.txtSongName);
        txtLyric = (TextView) findViewById(R.id.txtlyric);
        checkRecord = (CheckBox) findViewById(R.id.checkRecord);
        txtProgress = (TextView) findViewById(R.id.txtSongProgress);
        // The progress text is visible only while recording.
        txtProgress.setVisibility(View.GONE);
        txtLyric.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initialized() {
        musicUse = getIntent().getParcelableExtra("musicUse");
        if (musicUse != null) {
            txtSongName.setText(musicUse.getName());
            txtLyric.setText(musicUse.getLyric());
        }

        /**
         * 判断SDCARD是否可用
         */
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            //取得外存
            mRecAudioPath = Environment.getExternalStorageDirectory();
        }
        else
        {
            // Without mounted storage mRecAudioPath stays null, and createTempFile then falls back
            // to the default temporary directory.
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void setListener() {
        checkRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    txtProgress.setVisibility(View.VISIBLE);
                    // The calls follow MediaRecorder's state order: source, format, encoder,
                    // output file, prepare, start. Calling them out of order throws
                    // IllegalStateException, which the catch below handles like any other failure.
                    try{
                        //创建MediaRecorder对象
                        mMediaRecorder = new MediaRecorder();
                        //设置录音的声音来源
                        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        //设置录制的声音输出格式（必须在设置声音编码格式之前设置）
                        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        //设置声音编码格式
                        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                        // The file name is the prefix, generated characters and ".amr". If
                        // creation throws, the exception is printed and the recording given up below.
                        try {
                            //创建临时文件,注意这里的格式为.amr
                            mRecAudioFile = File.createTempFile(strTempFile, ".amr", mRecAudioPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }

                        //设置录制的音频输出文件
                        mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());

                        //准备、开始
                        mMediaRecorder.prepare();
                        mMediaRecorder.start();
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        // Nothing records (no file, or the microphone refused or busy): the
                        // recorder is let go and the box unchecked.
                        mMediaRecorder.release();
                        mMediaRecorder=null;
                        // Unchecking re-enters this listener with isChecked false. The field was
                        // already cleared above, so that branch returns at once and opens no
                        // dialog.
                        checkRecord.setChecked(false);
                    }
                }else{
                    txtProgress.setVisibility(View.GONE);
                    if(mMediaRecorder==null){
                        return;
                    }
                    Mp3Info mp3Info=new Mp3Info();
                    // The temp file's own path, also when it was created in the system temporary
                    // directory.
                    mp3Info.setUrl(mRecAudioFile.getAbsolutePath());
                    // After stop and release the recorder cannot be reused, so the field is
                    // cleared and the next check builds a new one. Stop throws when no audio came
                    // in yet (checked and at once unchecked); that file holds nothing and is dropped.
                    try {
                        mMediaRecorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        mRecAudioFile.delete();
                        return;
                    } finally {
                        mMediaRecorder.release();
                        mMediaRecorder=null;
                    }
                    // Reached only after stop succeeded, so the dialog gets the path of a
                    // completed recording.
                    dialog=new RecordFinishDialog(RecordActivity.this,mp3Info);
                    dialog.show();
                }
            }
        });
        imgClose.setOnClickListener(this);
    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen while recording: release, valid in any state, stops the recorder and
        // frees the microphone.
        if(mMediaRecorder!=null){
            mMediaRecorder.release();
            mMediaRecorder=null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 10 returns a content Uri that MediaStore decodes into a full-size bitmap.
            if (requestCode == 10) {     //相册
                ContentResolver cr = this.getContentResolver();
                Uri originalUri = data.getData();

                try {
                    Bitmap bitmap= MediaStore.Images.Media.getBitmap(cr,originalUri);
                    if(bitmap!=null){
                        // Both sides are cut to a fifth before the original is recycled, e.g.
                        // 2000x1500 becomes 400x300, which keeps the dialog background small in
                        // memory.
                        Bitmap newBitmap= ImageTools.zoomBitmap(bitmap,bitmap.getWidth()/5,bitmap.getHeight()/5);
                        bitmap.recycle();
                        // A result that arrives before any recording has finished finds no dialog,
                        // and the scaled bitmap is not used.
                        if(dialog!=null){
                            dialog.setImgBg(newBitmap);
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 11) {  //相机
                // Code 11 reads a fixed image.jpg at the storage root. decodeFile returns null
                // when that file is missing or unreadable, and then nothing changes.
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                if(bitmap!=null){
                    Bitmap newBitmap= ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5);
                    bitmap.recycle();
                    if(dialog!=null){
                        dialog.setImgBg(newBitmap);
                    }
                }
            }
        }
    }
}
