/*
 * Shows a form for a work's details: name, type, creation time, creation place and one more free
 * text field, with a commit button and a back icon. initView binds the fields and sets the title,
 * initialized builds a Retrofit client with a Gson converter and creates the MineService proxy
 * held in service, and setListener attaches the click handlers.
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

public class WorkInfoActivity extends BaseActivity {
    private TitileBar titleBar;
    private Button btnCommit;
    private EditText editWorkName;
    private EditText editWorkType;
    private EditText editTime;
    private EditText editAddress;
    private Retrofit retrofit;
    private MineService service;
    private EditText edit;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_workinfo);
    }

    @Override
    protected void initView() {
        titleBar = (TitileBar) findViewById(R.id.titleBar);
        editWorkName = (EditText) findViewById(R.id.editWorkName);
        editWorkType = (EditText) findViewById(R.id.editWorkType);
        // editTime and editAddress are bound to the editCreateTime and editCreateAddress views.
        editTime = (EditText) findViewById(R.id.editCreateTime);
        editAddress = (EditText) findViewById(R.id.editCreateAddress);
        edit = (EditText) findViewById(R.id.edit);
        btnCommit = (Button) findViewById(R.id.btnCommit);
        titleBar.setTitle("作品信息");
    }

    @Override
    protected void initialized() {
        // The Gson converter turns JSON response bodies into entity objects for the MineService
        // calls.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
    }

    @Override
    protected void setListener() {
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The back icon finishes the screen, the same as backEvent.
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
