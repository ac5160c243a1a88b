/*
 * Runs a forgotten-password screen where the user enters a phone number, requests an SMS code
 * through SMSSDK, and then submits that code along with a new password. SMSSDK callbacks are
 * forwarded to mHandler on the main thread. When a code submission succeeds, mHandler fires
 * mSmsListener, which resetPasswdEvent has set to call httpResetPasswd with the validated phone
 * and password. A TimeCount countdown sets codeBool for sixty seconds so that sendCode ignores
 * repeat requests. The SDK callback is registered in initialized through initMobMsm, and onDestroy
 * unregisters it only once sendCode has requested a code.
 */
package com.mitanix.mine.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UserModifyPsswd;
import com.mitanix.mine.popup.PromptPopup;
import com.orhanobut.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 找回密码
 */

public class ResetPasswordActivity extends BaseActivity {

    /**
     * Set by sendCode after a code request; onDestroy checks it before unregistering SMSSDK event
     * handlers.
     */
    private boolean readySms;
    private EditText et_phone;
    private EditText et_verification_code;
    private EditText et_passwd;
    private ImageView iv_back;
    private ImageView iv_passwd_eye;
    private Button btn_send_verification_code;
    private TitileBar titleBar;
    private Button btn_register;

    @Override
    protected void onDestroy() {
        if (readySms) {
            SMSSDK.unregisterAllEventHandler();
        }
        super.onDestroy();
    }

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    protected void initView() {
        titleBar = (TitileBar) findViewById(R.id.titleBar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_passwd_eye = (ImageView) findViewById(R.id.iv_passwd_eye);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_passwd = (EditText) findViewById(R.id.et_passwd);
        btn_send_verification_code = (Button) findViewById(R.id.btn_send_verification_code);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    @Override
    protected void initialized() {
        initMobMsm();
        titleBar.setTitle("忘记密码");
    }

    @Override
    protected void setListener() {
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_send_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        iv_passwd_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any input type other than the bare visible-password flag switches the field to
                // visible, so the first tap reveals the password; the next tap masks it again with
                // text class plus password variation.
                if (et_passwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    et_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    et_passwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPasswdEvent();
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
     * True while the resend countdown is ticking; TimeCount.onTick sets it, onFinish clears it,
     * and sendCode does nothing while it is true.
     */
    boolean codeBool = false;

    /**
     * Reads mobAppKey and mobAppSecret from the manifest meta-data, initializes SMSSDK with them,
     * and registers a callback that posts every SDK event to mHandler. If the package lookup
     * throws, only the stack trace is printed and nothing is registered.
     */
    private void initMobMsm() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            // String.valueOf on a missing key yields the text "null" rather than null, whereas
            // appSecret is passed on exactly as returned.
            String appKey = String.valueOf(appInfo.metaData.getString("mobAppKey"));
            String appSecret = appInfo.metaData.getString("mobAppSecret");
            Logger.d(appKey);
            //初始化SMSDK
            SMSSDK.initSDK(this, appKey, appSecret);
            EventHandler eventHandler = new EventHandler() {

                @Override
                public void afterEvent(int event, int result, Object data) {
                    //将回调结果转交给主线程处理
                    Message msg = new Message();
                    // The event id, result code and payload travel in arg1, arg2 and obj so that
                    // handleMessage can unpack them on the main thread.
                    msg.arg1 = event;
                    msg.arg2 = result;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                }
            };
            SMSSDK.registerEventHandler(eventHandler); //注册短信回调
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the messages posted by the SDK callback; for a failed result the payload is cast to
     * Throwable and its stack trace printed.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // For event 5 only failures are acted on, by logging; a completed result does nothing
            // further here.
            if (event == 5) {
                if (result != SMSSDK.RESULT_COMPLETE) {
                    ((Throwable) data).printStackTrace();
                }
            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {

                    // Null until resetPasswdEvent has passed validation and submitted a code, so a
                    // verification result arriving earlier triggers no request.
                    if (mSmsListener != null) {
                        mSmsListener.onClick();
                    }

                } else {
                    ((Throwable) data).printStackTrace();
                }
            }
        }
    };

    /**
     * 验证手机号格式
     */
    public boolean isMobileNO(String mobiles) {
        // Requires exactly 11 digits, with 1 first and 3–9 second; for example 13812345678
        // matches, while 12812345678 and 1381234567 do not.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * One-shot callback that holds back the reset request until SMSSDK confirms the code.
     */
    private interface SmsListener {
        void onClick();
    }

    private SmsListener mSmsListener;

    /**
     * Anchors a PromptPopup to btn_register and dismisses it 1.5 seconds later through a Handler
     * on the calling thread's looper.
     */
    private void showPopup(String text) {
        final PromptPopup popup = new PromptPopup(mContext, btn_register, text);
        //延时消失
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        }, 1500);
    }

    /**
     * Validates the phone number, starts the 60-second countdown, then requests a code for country
     * code 86; while codeBool is set, clicks are ignored without any toast.
     */
    private void sendCode() {
        if (codeBool == false) {
            String phoneNum = et_phone.getText().toString();
            if (phoneNum.length() <= 0) {
                ToastUtils.showShort(this, "请输入你的手机号");
            } else if (!isMobileNO(phoneNum)) {
                ToastUtils.showShort(this, "请输入正确的手机号");
            } else {
                //开始倒计时
                TimeCount tc = new TimeCount(60000, 1000);
                tc.start();
                SMSSDK.getVerificationCode("86", phoneNum, new OnSendMessageHandler() {
                    @Override
                    public boolean onSendMessage(String country, String phone) {
                        Logger.d("onSendMessage   " + country + "   " + phone);
                        return false;
                    }
                });
                readySms = true;
            }
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_send_verification_code.setText(R.string.again_send_verification_code);
            codeBool = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set on each tick, so codeBool stays true for the whole countdown. The label shows
            // whole seconds left, e.g. 45800 ms / 1000 = 45, followed by the send_second string.
            codeBool = true;
            btn_send_verification_code.setText((millisUntilFinished / 1000) + getResources().getString(R.string.send_second));
        }
    }

    private void resetPasswdEvent() {
        final String phoneNum = et_phone.getText().toString();
        // Spaces are removed from the whole password, so "ab c 123" becomes "abc123" (6
        // characters) before the length check.
        final String passwd = et_passwd.getText().toString().trim().replace(" ", "");
        String code = et_verification_code.getText().toString();
        if (phoneNum.length() <= 0) {
            ToastUtils.showShort(this, "请输入你的手机号");
        } else if (!isMobileNO(phoneNum)) {
            ToastUtils.showShort(this, "请输入正确的手机号");
        } else if (passwd.length() < 6) {
            ToastUtils.showShort(this, "密码格式错误");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(this, "请输入验证码");
        } else if (code.length() != 4) {
            ToastUtils.showShort(this, "验证码格式错误");
        } else {
            // The submission result comes back through a message posted to mHandler. This method
            // runs on the main thread, so the listener assigned next is already in place before
            // that message can be handled.
            SMSSDK.submitVerificationCode("86", phoneNum, code);
            mSmsListener = new SmsListener() {
                @Override
                public void onClick() {
                    // Uses the phone and password captured at validation, so edits made after the
                    // button press are not sent.
                    httpResetPasswd(phoneNum, passwd);
                }
            };
        }
    }

    /**
     * 重置密码
     */
    private void httpResetPasswd(String phoneNum, String passwd) {
        // Builds a new Retrofit client with Gson conversion for each reset request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService service = retrofit.create(MineService.class);

        Call<ResultUse> call = service.modifyPasswd(new UserModifyPsswd(phoneNum, passwd));
        call.enqueue(new retrofit2.Callback<ResultUse>() {
            @Override
            public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                ResultUse use = response.body();
                // A null body is routed to onFailure wrapped in an HttpException, so the user sees
                // the same failure toast as for a network error.
                if (use == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Success needs both isOk and isData; otherwise the server's own message is shown.
                if (use.isOk() && use.isData()) {
                    ToastUtils.showShort(ResetPasswordActivity.this, "密码修改成功");
                } else {
                    ToastUtils.showShort(mContext, use.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ResultUse> call, Throwable t) {
                ToastUtils.showShort(mContext, getString(R.string.reset_passwd_failure));
            }
        });
    }
}
