/*
 * Lets the user write a lyric with a title, style it and upload it. Two radio buttons switch a
 * bottom panel between a skin grid and a font grid. The skin grid sets the background from a
 * bundled image, the photo album or the camera. Tapping the colour, alignment and shadow rows
 * changes how the text looks and, in step, the integer codes font_color, alinment and shadow,
 * while the font grid sets the font string. publish reads those fields with the typed text and the
 * stored token, so the server gets whatever was last chosen on screen.
 */
package com.mitanix.mine.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.ImageTools;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UpLoadBean;
import com.mitanix.mine.myadapter.CreateWordGridAdapter;
import com.mitanix.mine.popup.PhotoAlbumPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 功能描述：作词界面
 */

public class CreateLrcActivity extends BaseActivity implements View.OnClickListener {

    private TitileBar titleBar;
    private RadioGroup radioGroup;
    private View line;
    private GridView gridSkin, gridFont;
    private RadioButton radioSkin, radioFont;
    private LinearLayout linearFont, linearSelect;
    private ArrayList<ImageView> imgSkinList = new ArrayList<>();
    private ArrayList<ImageView> imgFontList = new ArrayList<>();
    /**
     * Skin grid images. The grid position indexes this array, but position 0 opens the photo popup
     * instead of using its entry.
     */
    private int[] imageSkinId = new int[]{R.mipmap.skin1, R.mipmap.skin2, R.mipmap.skin3, R.mipmap.skin4};//数组，图片
    /**
     * Font grid images, in the same order as positions 0 to 3 in the font click listener.
     */
    private int[] imageFontId = new int[]{R.mipmap.font1, R.mipmap.font2, R.mipmap.font3, R.mipmap.font4};
    private RelativeLayout relativeBg;
    private ImageView imgBg;//背景
    private TextView txtWordCor, txtAlignment, txtShadow;//词色，对齐  阴影
    private CreateWordGridAdapter skinAdapter;
    private CreateWordGridAdapter fontAdapter;
    /**
     * Alignment step: 1 left, 2 centre, 3 right. It starts at 2, matching alinment 1, so the first
     * tap moves to 3.
     */
    private int alignmentno = 2;
    private ImageView imgMiss, imgFont, imgAlignment, imgShadow;//图片，消失
    /**
     * Tracks which colour is on screen; kept in step with font_color.
     */
    private boolean isFontBlack = false;
    /**
     * Tracks whether the shadow is on; kept in step with shadow.
     */
    private boolean isShadow = false;
    private LinearLayout linearFontCor, linearAlignment, linearShadow;//词色，  字母排列， 阴影
    private EditText editTitle, editWord;//标题，歌词
    private int count;
    private Retrofit retrofit;
    private MineService service;
    /**
     * 0 while the text is white, 1 after switching to black; sent in the upload.
     */
    private int font_color = 0;//字体颜色
    /**
     * Upload code 0 left, 1 centre, 2 right, always alignmentno minus one.
     */
    private int alinment = 1;//对齐
    /**
     * 1 while the lyric field has its shadow layer, 0 otherwise.
     */
    private int shadow = 0;//阴影
    /**
     * Font name sent to the server, set by the font grid; the default goes with the system
     * typeface at position 0.
     */
    private String font = "Helvetica";
    /**
     * Upload flags that nothing in this class changes; publish passes them as they are.
     */
    private int allow_modify = 1;//权限
    private int is_publish = 1;//权限

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_createlrc);
    }


    @Override
    protected void initView() {
        editTitle = (EditText) findViewById(R.id.editTitle);//标题
        editWord = (EditText) findViewById(R.id.editWord);
        titleBar = (TitileBar) findViewById(R.id.titleBar);
        txtWordCor = (TextView) findViewById(R.id.txtWordCor);//文字颜色
        txtAlignment = (TextView) findViewById(R.id.txtAlignment);//调节
        txtShadow = (TextView) findViewById(R.id.txtShadow);//阴影
        gridSkin = (GridView) findViewById(R.id.gridSkin);//选择不同皮肤的
        gridFont = (GridView) findViewById(R.id.gridFont);//字体皮肤
        line = findViewById(R.id.line);
        linearFont = (LinearLayout) findViewById(R.id.linearFont);//字体
        linearFontCor = (LinearLayout) findViewById(R.id.linearFontCor);//字体颜色  linear 布局控件
        relativeBg = (RelativeLayout) findViewById(R.id.relativeBg);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroupBottom);//单选组按钮
        radioSkin = (RadioButton) findViewById(R.id.radioSkin);//单选按钮
        radioFont = (RadioButton) findViewById(R.id.radioFont);
        imgMiss = (ImageView) findViewById(R.id.imgMiss);//图片
        linearAlignment = (LinearLayout) findViewById(R.id.linearAlignment);//调节
        linearShadow = (LinearLayout) findViewById(R.id.linearShadow);//阴影
        imgFont = (ImageView) findViewById(R.id.imgFontCor);//颜色图片
        imgAlignment = (ImageView) findViewById(R.id.imgAlignment);//对齐图片
        imgShadow = (ImageView) findViewById(R.id.imgShadow);//阴影
        linearSelect = (LinearLayout) findViewById(R.id.linearSelect);//弹出
        imgBg = (ImageView) findViewById(R.id.imgBg);//背景

    }

    /**
     * Uses views already looked up in initView. Builds both grid adapters from the image arrays
     * and the Retrofit service that publish needs.
     */
    @Override
    protected void initialized() {
        titleBar.setTitle("作词");//界面名称
        titleBar.setRightTxt("发布");//发布
        skinAdapter = new CreateWordGridAdapter(this, imageSkinId);//皮肤
        fontAdapter = new CreateWordGridAdapter(this, imageFontId);//字体
        gridSkin.setAdapter(skinAdapter);
        gridFont.setAdapter(fontAdapter);

        /** 实例化 */
        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
    }

    @Override
    protected void setListener() {
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                CreateLrcActivity.this.finish();//关闭界面
            }
        });
        // Either radio button opens linearSelect and the close icon, showing only the matching
        // grid. linearFont is shown with the font grid and hidden with the skins.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //切换选择皮肤 与 字体
                if (checkedId == radioSkin.getId()) {
                    linearSelect.setVisibility(View.VISIBLE);
                    gridSkin.setVisibility(View.VISIBLE);
                    gridFont.setVisibility(View.GONE);
                    linearFont.setVisibility(View.GONE);
                    imgMiss.setVisibility(View.VISIBLE);
                } else if (checkedId == radioFont.getId()) {
                    linearSelect.setVisibility(View.VISIBLE);
                    imgMiss.setVisibility(View.VISIBLE);
                    gridFont.setVisibility(View.VISIBLE);
                    linearFont.setVisibility(View.VISIBLE);
                    gridSkin.setVisibility(View.GONE);
                }
            }
        });
        // Each position gives the title and lyric fields the same typeface and records the
        // matching font name for the upload. Positions 1 to 3 load a TTF from assets on every tap.
        gridFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    //设置回系统字体
                    Typeface typeface = Typeface.DEFAULT;
                    editWord.setTypeface(typeface);
                    editTitle.setTypeface(typeface);
                    font = "Helvetica";
                }
                if (position == 1) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font2.TTF");
                    editWord.setTypeface(typeface);
                    editTitle.setTypeface(typeface);
                    font = "FZQKBYSJW--BG1-0";
                } else if (position == 2) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font3.TTF");
                    editWord.setTypeface(typeface);
                    editTitle.setTypeface(typeface);
                    font = "FZSJSJW--GB1-0";
                } else if (position == 3) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font4.TTF");
                    editWord.setTypeface(typeface);
                    editTitle.setTypeface(typeface);
                    font = "duanningmaobixingsu";
                }

            }
        });
        // Position 0 opens a popup offering the album (index 1) or the camera (index 2). Other
        // positions set a bundled skin. Skins become imgBg's background, while picked photos are
        // set as its image bitmap in onActivityResult.
        gridSkin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    new PhotoAlbumPopup(CreateLrcActivity.this, imgBg, new PhotoAlbumPopup.OnClickEvent() {
                        @Override
                        public void onPhotoAlbumClick(int index) {
                            if (index == 1) {    //相册
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                // Request code 10 is handled in onActivityResult, which reads the
                                // returned content URI.
                                startActivityForResult(intent, 10);
                            } else if (index == 2) {    //拍照
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // onActivityResult for code 11 decodes this same path, so the two
                                // must stay in step.
                                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                                //指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(intent, 11);    //采用ForResult打开
                            }
                        }
                    });
                } else {
                    imgBg.setBackgroundResource(imageSkinId[position]);
                }

            }
        });
        linearFontCor.setOnClickListener(this);
        linearAlignment.setOnClickListener(this);
        linearShadow.setOnClickListener(this);
        imgMiss.setOnClickListener(this);
        titleBar.setRightTextClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                publish();
            }
        });

    }

    /**
     * Without a login it only shows a toast. Otherwise it trims the title and lyric and sends them
     * in one UpLoadBean with the saved token and the current style fields. enqueue runs the call
     * in the background and reports back through the callbacks.
     */
    private void publish() {
        if (!PreferencesUtils.isLogin(this)) {
            ToastUtils.showShort(this, "请先登陆");
        } else {
            final String lyric_content = editWord.getText().toString().trim();
            final String name = editTitle.getText().toString().trim();
            Call<ResultUse> resultUseCall = service.upLoadLyric(new UpLoadBean(PreferencesUtils.
                    getString(this, "token"), lyric_content, name
                    , allow_modify, is_publish, font, font_color, alinment, shadow));
            resultUseCall.enqueue(new Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                    // A null body, a body whose isOk is false and a network failure all give the
                    // same failure toast. Only success closes the screen.
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            finish();
                            ToastUtils.showShort(CreateLrcActivity.this, "上传成功");
                        } else {
                            ToastUtils.showShort(CreateLrcActivity.this, "上传失败");
                        }
                    } else {
                        ToastUtils.showShort(CreateLrcActivity.this, "上传失败");
                    }
                }

                @Override
                public void onFailure(Call<ResultUse> call, Throwable t) {
                    ToastUtils.showShort(CreateLrcActivity.this, "上传失败");
                }
            });
        }
    }

    public void upLoadBg() {
    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        finish();
    }

    /**
     * Handles the three style rows and the close icon registered in setListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearFontCor://颜色
                // Toggles white (0) and black (1). Both text fields change, and the icon reflects
                // the state.
                if (isFontBlack == false) {
                    font_color = 1;
                    editTitle.setTextColor(getResources().getColor(android.R.color.black));
                    editWord.setTextColor(getResources().getColor(android.R.color.black));
                    imgFont.setImageResource(R.mipmap.lyrics_color_normal);
                    isFontBlack = true;
                } else {
                    editTitle.setTextColor(getResources().getColor(R.color.whiteCol));
                    editWord.setTextColor(getResources().getColor(R.color.whiteCol));
                    imgFont.setImageResource(R.mipmap.lyrics_color_selecte);
                    isFontBlack = false;
                    font_color = 0;
                }
                break;
            case R.id.linearAlignment://对齐

                // Cycles 2 → 3 → 1 → 2. From the start value 2, the first tap gives 3:
                // right-aligned, alinment 2. The next tap gives 1: left, alinment 0. Only the
                // lyric field is realigned.
                if (alignmentno != 3) {
                    alignmentno = alignmentno + 1;
                } else {
                    alignmentno = 1;
                }
                if (alignmentno == 1) {
                    editWord.setGravity(Gravity.LEFT);
                    alinment = 0;
                    imgAlignment.setImageResource(R.mipmap.lyrics_leftalign);
                } else if (alignmentno == 2) {
                    editWord.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    imgAlignment.setImageResource(R.mipmap.lyics_center);
                    alinment = 1;
                } else if (alignmentno == 3) {
                    editWord.setGravity(Gravity.RIGHT);
                    imgAlignment.setImageResource(R.mipmap.lyrics_rightalign);
                    alinment = 2;
                }
                break;
            case R.id.linearShadow://字体阴影
                // The shadow applies to the lyric field only. Radius 0 removes it; on uses radius
                // 10, offset (11, 5) and yellow.
                if (isShadow == true) {
                    editWord.setShadowLayer(0, 0, 0, Color.YELLOW);
                    imgShadow.setImageResource(R.mipmap.lyrics_shadow_normal);
                    shadow = 0;
                    isShadow = false;
                } else {
                    shadow = 1;
                    editWord.setShadowLayer(10, 11, 5, Color.YELLOW);
                    imgShadow.setImageResource(R.mipmap.lyrics_shadow_selecte);
                    isShadow = true;
                }
                break;
            // Clears both tabs and hides the close icon. The icon is shown only together with the
            // panel, so this branch normally hides linearSelect.
            case R.id.imgMiss:
                radioFont.setChecked(false);
                radioSkin.setChecked(false);
                imgMiss.setVisibility(View.GONE);
                if (linearSelect.getVisibility() == View.VISIBLE) {
                    this.linearSelect.setVisibility(View.GONE);
                } else {
                    linearSelect.setVisibility(View.VISIBLE);
                }
                break;
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture leaves the background unchanged.
        if (resultCode == RESULT_OK) {//Activity.RESULT_OK

            if (requestCode == 10) {
                //用户操作完成， 结果码返回是-1，即RESULT_OK

                ContentResolver resolver = getContentResolver();
                //照片的原始资源地址
                Uri originalUri = data.getData();
                // Read errors are only printed, and the background stays as it was.
                try {
                    //使用ContentProvider通过URI获取原始图片
                    Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    // Both sides are cut to a fifth before display, so a 4000x3000 photo becomes
                    // 800x600. The full-size bitmap is then recycled.
                    if (photo != null) {
                        //为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放
                        //原始图片bitmap
                        Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 5, photo.getHeight() / 5);
                        //释放原始图片占用的内存，防止out of memory异常发生
                        photo.recycle();

                        imgBg.setImageBitmap(smallBitmap);

                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 11) {
                // For code 11 the returned Intent is not read; the photo comes from the file the
                // camera intent was told to write.
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                if (bitmap != null) {
                    Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5);
                    //释放原始图片占用的内存，防止out of memory异常发生
                    bitmap.recycle();
                    imgBg.setImageBitmap(newBitmap);
                }
            }
        }
    }
}
