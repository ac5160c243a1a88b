/*
 * Lets a signed-in user edit their profile: nickname, gender, signature and avatar. Saved
 * preferences fill the screen at start, and the same keys are updated after the server accepts a
 * change. A nickname is checked with the server when its field loses focus, and Complete sends the
 * whole profile as JSON. The avatar comes from the camera: the photo is written to a fixed file,
 * and onActivityResult rebuilds that file's path and uploads it as multipart form data. Every
 * server result is reported through a short-lived prompt popup or written to the log.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UpLoadIcon;
import com.mitanix.mine.entity.UserModifyInfo;
import com.mitanix.mine.popup.PhotoAlbumPopup;
import com.mitanix.mine.popup.PromptPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ModifyInfoActivity extends BaseActivity {

    private ImageView iv_back;
    private CircleImageView civ_user;

    private EditText et_nick;
    private EditText et_autograph;
    private Button btn_sex;
    private Button btn_complete;

    private TextView tv_eula;

    /**
     * Shared by the preload in initialized and the avatar refresh after an upload, so images are
     * cached in both memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_modify_info);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        civ_user = (CircleImageView) findViewById(R.id.civ_user);
        et_nick = (EditText) findViewById(R.id.et_nick);
        et_autograph = (EditText) findViewById(R.id.et_autograph);
        btn_sex = (Button) findViewById(R.id.btn_sex);
        btn_complete = (Button) findViewById(R.id.btn_complete);
        tv_eula = (TextView) findViewById(R.id.tv_eula);
    }

    @Override
    protected void initialized() {
        String img_url = PreferencesUtils.getString(mContext, "head_url");
        ImageLoader.getInstance().displayImage(img_url, civ_user, options);
        String nick = PreferencesUtils.getString(mContext, "nick");
        et_nick.setText(nick);

        // A stored "M" shows the male label and any other stored value shows the female label;
        // with no stored value the button keeps its layout text, which sexEvent and submitEvent
        // then read.
        String sex = PreferencesUtils.getString(mContext, "gender");
        if (sex != null) {
            btn_sex.setText(sex.equals("M") ? "男" : "女");
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_eula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(EulaActivity.class);
            }
        });

        btn_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexEvent();
            }
        });

        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvent();
            }
        });
        civ_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoWindow();
            }
        });

        et_nick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String nick = et_nick.getText().toString();
                    // All spaces are removed only to decide whether the field is empty; the
                    // request below sends the field text as typed.
                    nick = nick.trim().replace(" ", "");
                    if (nick.length() > 0) {
                        //验证昵称
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        MineService mineService = retrofit.create(MineService.class);
                        Call<ResultUse> call = mineService.isNick(et_nick.getText().toString());
                        call.enqueue(new retrofit2.Callback<ResultUse>() {
                            @Override
                            public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                                ResultUse use = response.body();
                                // With no parsed body, the response is routed to onFailure as an
                                // HttpException so it gets logged like a network error.
                                if (use == null) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }
                                // The check is only treated as "taken" when the call succeeded and
                                // data is true; any other answer shows nothing.
                                if (use.isOk() && use.isData()) {
                                    showPopup("昵称已存在");
                                }
                            }

                            @Override
                            public void onFailure(Call<ResultUse> call, Throwable t) {
                                Logger.e(t.getLocalizedMessage());
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        finish();
    }

    /**
     * Anchors the prompt on the Complete button and closes it 1500 ms later through a Handler
     * bound to the calling thread's looper, so each call stands alone and several prompts can
     * overlap.
     */
    private void showPopup(String msg) {
        final PromptPopup popup = new PromptPopup(mContext, btn_complete, msg);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        }, 1500);
    }

    /**
     * Cycles the button text: empty becomes female, female becomes male, and male becomes female
     * again. Any other text is left as it is, and a tap does nothing.
     */
    private void sexEvent() {
        String sex = btn_sex.getText().toString();
        if (sex.equals("")) {
            btn_sex.setText("女");
        } else if (sex.equals("女")) {
            btn_sex.setText("男");
        } else if (sex.equals("男")) {
            btn_sex.setText("女");
        }
    }

    private void submitEvent() {
        String nick = et_nick.getText().toString().trim();
        String sex = btn_sex.getText().toString();
        String autograph = et_autograph.getText().toString().trim();

        // Checks run in order, nickname, gender, signature, and only the first missing field is
        // reported.
        if (nick.length() <= 0) {
            showPopup("请输入昵称");
        } else if (sex.length() <= 0) {
            showPopup("请输入姓别");
        } else if (autograph.length() <= 0) {
            showPopup("请输入签名");
        } else {
            // Only the male label maps to "M"; any other non-empty text is sent as "F".
            String gender = sex.equals("男") ? "M" : "F";
            String token = PreferencesUtils.getString(mContext, "token");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8080/mp/v1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            MineService mineService = retrofit.create(MineService.class);
            Call<ResultUse> call = mineService.modifyInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(new UserModifyInfo(token, nick, autograph, gender))));
            call.enqueue(new retrofit2.Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    Logger.d(response.body().getMsg());
                    // Only nickname and gender are cached locally on success, so initialized shows
                    // them next time; the signature is not stored. The server message is shown
                    // whether or not it succeeded.
                    if (response.body().isOk()) {
                        PreferencesUtils.putString(mContext, "nick", nick);
                        PreferencesUtils.putString(mContext, "gender", gender);
                    }
                    showPopup(response.body().getMsg());
                }

                @Override
                public void onFailure(Call<ResultUse> call, Throwable t) {
                    Logger.e(t.getLocalizedMessage());
                }
            });

        }
    }

    private void upLoadPic(String path) {
        Map<String, String> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(mContext, "token"));
        String url = "http://203.0.113.10:8080/mp/v1/member/upload/avatar";
        // Sends the file as part "head_image" under the name image.png, with the stored token as a
        // form field.
        OkHttpUtils.post().addFile("head_image", "image.png", new File(path)).url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                Logger.e(e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                // On success the returned image URL is saved as "head_url" and shown at once, so
                // initialized loads the new avatar later.
                UpLoadIcon result = new Gson().fromJson(response, UpLoadIcon.class);
                if (result.isOk()) {
                    PreferencesUtils.putString(mContext, "head_url", result.getData());
                    ImageLoader.getInstance().displayImage(result.getData(), civ_user, options);
                }
            }
        });
    }

    private void showPhotoWindow() {
        // The chosen type is ignored: any option in the popup opens the camera.
        new PhotoAlbumPopup(mContext, civ_user, new PhotoAlbumPopup.OnClickEvent() {
            @Override
            public void onPhotoAlbumClick(int type) {
                accessCamera();
            }
        });
    }


    public void accessCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only with external storage does the camera get an output file (head.png in the app
        // directory); otherwise no path is set, and onActivityResult skips the upload because it
        // makes the same check.
        if (Utils.hasSdcard()) {
            FileUtil fileUtil=new FileUtil();
            File file=new File(fileUtil.mineDir(), "head.png");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        // Request code 1001 must match the case in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(resultCode+"  requestCode:"+requestCode);
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    if (Utils.hasSdcard()) {
                        FileUtil fileUtil = new FileUtil();
                        String filenName = "head";
                        String extensionName = "png";
                        // Rebuilds the same head.png path that accessCamera passed as
                        // EXTRA_OUTPUT, so the upload reads the photo the camera just wrote.
                        String headPath = fileUtil.mineDir().toString() + "/" + filenName + "." + extensionName;
                        upLoadPic(headPath);
                    }
                }
                break;
        }
    }
}
