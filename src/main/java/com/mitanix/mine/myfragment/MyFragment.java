/*
 * Builds the "mine" tab. It has a header that shows either login/register buttons or the stored
 * profile, a set of menu entries, avatar replacement and a daily sign-in. Profile fields
 * (head_url, nick, age, address, phone, token) are read through PreferencesUtils. initView draws
 * the header on creation, and initTop redraws it when a login, register, info or setting screen
 * returns RESULT_OK. Tapping the avatar opens a popup that starts the album (request 10) or the
 * camera (request 11); onActivityResult then scales the picture and hands its file path to
 * upLoadIcon. A successful upload stores the new head_url and redraws the avatar, while sign()
 * sends the token and hides the sign-in icon on success.
 */
package com.mitanix.mine.myfragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.LoginActivity;
import com.mitanix.mine.activity.MyAttentionActivity;
import com.mitanix.mine.activity.MyFavoActivity;
import com.mitanix.mine.activity.MyInfoActivity;
import com.mitanix.mine.activity.MyWorkActivity;
import com.mitanix.mine.activity.NewFeedBackActivity;
import com.mitanix.mine.activity.NewSetting;
import com.mitanix.mine.activity.RegisterActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.ImageTools;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.dialog.MarketDialog;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UpLoadIcon;
import com.mitanix.mine.popup.PhotoAlbumPopup;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyFragment extends BaseFragment implements View.OnClickListener{


    private Button btnLogin, btnregiste;
    private LinearLayout linearLogin, linearUserInfo;

    private TextView txtNickName, txtAge, txtAddress, txtSign, txtLike, txtattention, txtWork,
            txtMarket, txtInfo, txtSetting, txtFeedback;
    private ImageView imgIcon, imgSign;
    /**
     * Shared by every avatar load, both on startup and after an upload, so caching and rounding
     * stay the same each time.
     */
    private DisplayImageOptions options;
    private Retrofit retrofit;
    private MineService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, null);
        // Caches avatars in memory and on disk and draws them through RoundedBitmapDisplayer with
        // a 360 px corner radius.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).
                displayer(new RoundedBitmapDisplayer(360)).build();
        initView(view);

        return view;
    }

    /**
     * Looks up every view, routes all clickable ones to onClick, then fills the header from
     * preferences. The header logic matches initTop, except that here a missing nick falls back to
     * the stored phone.
     */
    private void initView(View view){
        linearLogin = (LinearLayout) view.findViewById(R.id.linear);
        linearUserInfo = (LinearLayout) view.findViewById(R.id.linearUserInfo);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnregiste = (Button) view.findViewById(R.id.btnRegister);

        txtNickName = (TextView) view.findViewById(R.id.txtNickName);
        txtAge = (TextView) view.findViewById(R.id.txtAge);
        txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        txtSign = (TextView) view.findViewById(R.id.txtSign);
        imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        txtLike = (TextView) view.findViewById(R.id.txtLike);
        txtattention = (TextView) view.findViewById(R.id.txtAttention);
        txtWork = (TextView) view.findViewById(R.id.txtWork);
        txtMarket = (TextView) view.findViewById(R.id.txtMarket);
        txtInfo = (TextView) view.findViewById(R.id.txtInfo);
        txtSetting = (TextView) view.findViewById(R.id.txtSetting);
        txtFeedback = (TextView) view.findViewById(R.id.txtFeedback);
        imgSign = (ImageView) view.findViewById(R.id.imgSign);

        txtLike.setOnClickListener(this);
        txtattention.setOnClickListener(this);
        txtWork.setOnClickListener(this);
        txtMarket.setOnClickListener(this);
        txtInfo.setOnClickListener(this);
        txtSetting.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnregiste.setOnClickListener(this);
        txtFeedback.setOnClickListener(this);
        imgIcon.setOnClickListener(this);
        imgSign.setOnClickListener(this);
        // The login flag decides which of the two header blocks is visible; the other is set to
        // GONE so only one takes up space.
        if (PreferencesUtils.isLogin(getContext())){
            linearLogin.setVisibility(View.GONE);
            linearUserInfo.setVisibility(View.VISIBLE);
            String userUrl = PreferencesUtils.getString(getActivity(), "head_url");
            String nickName = PreferencesUtils.getString(getActivity(), "nick");
            String age = PreferencesUtils.getString(getActivity(), "age");
            String address = PreferencesUtils.getString(getActivity(), "address");
            // Each profile field is optional, and a null value leaves the layout's default text or
            // image in place.
            if (userUrl != null)
                ImageLoader.getInstance().displayImage(userUrl, imgIcon, options);
            if (nickName != null)
                txtNickName.setText(nickName);
            else
                txtNickName.setText(PreferencesUtils.getString(getActivity(), "phone"));
            // Age and address share txtAge. With age "20" and address "X" it shows "20岁 X", with
            // only age it shows "20岁 ", and with only address it shows "X". With neither, the text
            // is not set.
            if (age != null) {
                txtAge.setText(age + "岁 ");
                if (address != null)
                    txtAge.setText(age + "岁 " + address);
            } else
              if (address != null)
                  txtAge.setText(address);
        } else{
            linearLogin.setVisibility(View.VISIBLE);
            linearUserInfo.setVisibility(View.GONE);
        }

        // Client for the mp v1 base path, built each time the view is created; sign() builds its
        // own client against another base URL.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
    }
    /**
     * Nothing is deferred here, because the header is filled synchronously in initView.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {

        // Likes, attention, works, info and setting require a login and otherwise show a "log in
        // first" toast. Market, feedback, login and register open whatever the login state.
        switch (v.getId()) {
            case R.id.txtLike:
                if (PreferencesUtils.isLogin(getActivity())) {
                    Intent likeIntent = new Intent(getActivity(), MyFavoActivity.class);
                    startActivity(likeIntent);
                } else {
                    ToastUtils.show(getActivity(), "请先登陆");
                }
                break;
            case R.id.txtAttention:
                if (PreferencesUtils.isLogin(getActivity())) {
                    Intent attentionIntent = new Intent(getActivity(), MyAttentionActivity.class);
                    startActivity(attentionIntent);
                } else {
                    ToastUtils.show(getActivity(), "请先登陆");
                }
                break;
            case R.id.txtWork:
                if (PreferencesUtils.isLogin(getActivity())) {
                    Intent workIntent = new Intent(getActivity(), MyWorkActivity.class);
                    startActivity(workIntent);
                } else {
                    ToastUtils.show(getActivity(), "请先登陆");
                }
                break;
            case R.id.txtMarket:
                new MarketDialog(getActivity()).show();
                break;
            case R.id.txtInfo:
                if (PreferencesUtils.isLogin(getActivity())) {
                    Intent infoIntent = new Intent(getActivity(), MyInfoActivity.class);
                    // Request code 2, like 0 (login), 1 (register) and 6 (setting), makes
                    // onActivityResult call initTop on RESULT_OK so changes show in the header.
                    startActivityForResult(infoIntent, 2);
                } else {
                    ToastUtils.show(getActivity(), "请先登陆");
                }
                break;
            case R.id.txtSetting:
                if (PreferencesUtils.isLogin(getActivity())) {
                    Intent settingIntent = new Intent(getActivity(), NewSetting.class);
                    startActivityForResult(settingIntent, 6);
                } else {
                    ToastUtils.show(getActivity(), "请先登陆");
                }
                break;
            case R.id.btnLogin:
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(loginIntent, 0);
                break;
            case R.id.btnRegister:
                Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
                startActivityForResult(registerIntent, 1);
                break;
            case R.id.txtFeedback:
                Intent feedBackIntent = new Intent(getActivity(), NewFeedBackActivity.class);
                startActivity(feedBackIntent);
                break;
            case R.id.imgIcon:
                // Popup anchored on the avatar. Position 1 picks from the album and position 2
                // uses the camera; any other position starts nothing.
                new PhotoAlbumPopup(getActivity(), imgIcon, new PhotoAlbumPopup.OnClickEvent() {
                    @Override
                    public void onPhotoAlbumClick(int position) {
                        if (position == 1) {
                            Intent openAlbumIntent = new Intent(
                                    Intent.ACTION_GET_CONTENT);
                            openAlbumIntent.setType("image/*");
                            startActivityForResult(openAlbumIntent, 10);
                        } else if (position == 2) {
                            Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full-size shot to image.jpg in the external
                            // storage root. The request-11 branch reads that same path back, so
                            // both places must stay in step.
                            Uri imageUri = Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), "image.jpg"));
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    imageUri);
                            startActivityForResult(openCameraIntent, 11);
                        }
                    }
                });
                break;
            case R.id.imgSign:
                sign();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            // Codes 6, 0, 1 and 2 only refresh the header; the image codes 10 and 11 are tested in
            // a separate chain below.
            if (requestCode == 6){
                initTop();
            } else
              if (requestCode == 0 || requestCode == 1 || requestCode == 2){
               initTop();
            }
            if (requestCode == 10){
                ContentResolver resolver = getActivity().getContentResolver();
                // 照片的原始资源地址
                Uri originalUri = data.getData();
                try {
                    // 使用ContentProvider通过URI获取原始图片
                    Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
                            originalUri);
                    // Only a decoded bitmap continues. The scaled size is each side divided by
                    // five with integer division, so a 4000x3000 photo becomes 800x600.
                    if (photo != null) {
                        // 为防止原始图片过大导致内存溢出，这里先缩小原图，然后释放原始Bitmap占用的内存
                        Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
                               photo.getWidth() / 5, photo.getHeight() / 5);
                        // 释放原始图片占用的内存，防止out of memory异常发生
                        photo.recycle();
                        // upLoadIcon posts the file found at this path; FileUtil resolves the
                        // content URI to that absolute path.
                        String path =  FileUtil.getImageAbsolutePath(getActivity(), originalUri);
                        upLoadIcon(path, smallBitmap);
                    }

                } catch (FileNotFoundException e) {
                    // A missing or unreadable image only prints a stack trace and shows no toast.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else
              if (requestCode == 11){
                // Reads back the picture the camera wrote through EXTRA_OUTPUT. A null decode, for
                // example when no file was written, skips the upload.
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                if (bitmap != null) {
                    Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,
                            bitmap.getWidth() / 5, bitmap.getHeight() / 5);
                    // 释放原始图片占用的内存，防止out of memory异常发生
                    bitmap.recycle();
                    // Uploads the camera file from the same path, with the bitmap scaled to a
                    // fifth per side as in the album branch.
                    upLoadIcon(Environment.getExternalStorageDirectory() + "/image.jpg", newBitmap);
                }
              }
        }
    }

    /**
     * Redraws the header from preferences after a returning screen may have changed the login
     * state or profile. Unlike initView it does not fall back to the phone number, so a null nick
     * leaves the previous name on screen.
     */
    public void initTop(){
        if (PreferencesUtils.isLogin(getContext())){
            linearLogin.setVisibility(View.GONE);
            linearUserInfo.setVisibility(View.VISIBLE);
            String userUrl = PreferencesUtils.getString(getActivity(), "head_url");
            String nickName = PreferencesUtils.getString(getActivity(), "nick");
            String age = PreferencesUtils.getString(getActivity(), "age");
            String address = PreferencesUtils.getString(getActivity(), "address");
            if (userUrl != null)
                ImageLoader.getInstance().displayImage(userUrl, imgIcon,options);
            if (nickName != null)
                txtNickName.setText(nickName);
            if (age != null) {
                txtAge.setText(age + "岁 ");
                if (address != null)
                    txtAge.setText(age + "岁 " + address);
            } else
              if (address != null)
                  txtAge.setText(address);
        } else{
            linearLogin.setVisibility(View.VISIBLE);
            linearUserInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the file at path as a multipart form to the avatar upload endpoint, with the stored
     * token as a form parameter.
     */
    public void upLoadIcon(String path, Bitmap bitmap){
        File file = new File(path);

        // A missing file stops here with a toast, so no request is sent.
        if (!file.exists())
        {
            Toast.makeText(getActivity(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getActivity(), "token"));

        String url = "http://203.0.113.10:8080/mp/v1/member/upload/avatar";
        // The file goes under the form field head_image with the fixed filename image.png,
        // whatever the source file's name or format.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().addFile("head_image", "image.png", file).url(url);
        postFormBuilder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network errors are only logged; the user sees no message and the old avatar
                // stays.
                Log.e("tag", "onError" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("tag", "onResponse" + response);
                Gson gson = new Gson();
                // The response body is parsed as UpLoadIcon, whose data field carries the new
                // avatar URL.
                UpLoadIcon upLoadIcon = gson.fromJson(response, UpLoadIcon.class);
                if (upLoadIcon.isOk()){
                    ToastUtils.showShort(getActivity(), "修改头像成功");
                    // Storing head_url lets later initView and initTop calls show the new avatar,
                    // and displaying it now updates the header without waiting for them.
                    PreferencesUtils.putString(getActivity(), "head_url", upLoadIcon.getData());
                    ImageLoader.getInstance().displayImage(upLoadIcon.getData(),imgIcon,options);
                }

            }
        });

    }

    /**
     * Builds a one-off client on a separate base URL and sends the stored token to the sign
     * endpoint. Retrofit delivers Android callbacks on the main thread, so the views below can be
     * changed directly.
     */
    public void sign(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService service = retrofit.create(MineService.class);
        retrofit2.Call<ResultUse> call = service.sign(PreferencesUtils.getString(getActivity(), "token"));
        call.enqueue(new Callback<ResultUse>() {
            @Override
            public void onResponse(retrofit2.Call<ResultUse> call, Response<ResultUse> response) {
                // A null body is neither shown nor toasted; only an ok flag changes the sign-in
                // views.
                if (response.body() != null){
                    if (response.body().isOk()){
                        txtSign.setText("今日已签到");
                        // Hiding imgSign removes the only trigger for sign() in this view until
                        // the view is recreated.
                        imgSign.setVisibility(View.GONE);
                    } else {
                        ToastUtils.showShort(getActivity(), "签到失败");
                    }
                    Log.e("tag", response.toString());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResultUse> call, Throwable t) {
                // Transport failures are logged and show the same failure toast as a rejected
                // sign-in.
                Log.e("onFailure", t.toString());
                ToastUtils.showShort(getActivity(), "签到失败");
            }
        });
    }
}
