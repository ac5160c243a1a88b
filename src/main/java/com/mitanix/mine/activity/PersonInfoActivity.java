/*
 * Personal-information form screen. initView finds the title bar, four text fields and the next
 * button and sets the title, initialized builds a Retrofit MineService with a Gson converter, and
 * setListener hooks up the button and the title bar's back icon. Both the back icon and backEvent
 * close the screen with finish.
 */
package com.mitanix.mine.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PersonInfoActivity extends BaseActivity {
    private TitileBar titleBar;
    private Button btnNext;
    private EditText editName;
    private EditText edit;
    private EditText editType;
    private EditText editNo;

    private Retrofit retrofit;
    private MineService service;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_personinfo);
    }

    @Override
    protected void initView() {
        titleBar=(TitileBar)findViewById(R.id.titleBar);
        editName=(EditText)findViewById(R.id.editName);
        edit=(EditText)findViewById(R.id.edit);
        editType=(EditText)findViewById(R.id.editType);
        editNo=(EditText)findViewById(R.id.editNo);
        btnNext=(Button)findViewById(R.id.btnNext);
        titleBar.setTitle("个人信息");
    }

    @Override
    protected void initialized() {
        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The Retrofit instance and the service are kept in fields so they are available after
        // initialized returns.
        service = retrofit.create(MineService.class);

    }

    @Override
    protected void setListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The boolean supplied by the title bar's listener is not used; any tap on the back icon
        // closes the screen.
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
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
}
