/*
 * Registers a new account by phone number. The user first asks for an SMS code, which is requested
 * only after the server reports the number as unregistered. The user then submits the form, which
 * is validated locally, checked through the SMS SDK and finally posted to the registration
 * endpoint. SDK results reach mHandler, and a confirmed code fires the SmsListener that
 * registerEvent installed, which calls httpRegister. On success the returned profile and token go
 * into preferences and the activity finishes with RESULT_OK, while codeBool, driven by TimeCount,
 * blocks new code requests for 60 seconds.
 */
package com.mitanix.mine.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.ResultLogin;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UserRegister;
import com.mitanix.mine.popup.PromptPopup;
import com.orhanobut.logger.Logger;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity extends BaseActivity {

    private EditText et_phone, et_verification_code, et_passwd, et_confirmPwd;
    private TextView btn_send_verification_code;
    private ImageView iv_back;
    private Button btn_register;
    /**
     * Set once a code request has been sent; onDestroy unregisters the SDK event handlers only
     * when this is true.
     */
    private boolean readySms;
    /**
     * Computed once in initialized and sent with the registration request.
     */
    private String mDeviceId;
    /**
     * Pending step set by registerEvent and run by mHandler when the SDK confirms the code; null
     * means nothing is waiting.
     */
    private SmsListener mSmsListener;
    /**
     * True while the resend countdown runs; sendCode and its response callback both check it so a
     * second code is not requested.
     */
    private boolean codeBool = false;


    @Override
    protected void onDestroy() {
        // Unregistering depends on readySms, so it happens only if at least one code was requested
        // during this activity's life.
        if (readySms) {
            SMSSDK.unregisterAllEventHandler();
        }
        super.onDestroy();
    }

    // Receives SMS SDK callbacks on the main thread (arg1 = event, arg2 = result, -1 = success)
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // Event 5 gets no handling beyond printing the Throwable passed in data when its
            // result is not RESULT_COMPLETE.
            if (event == 5) {
                if (result != SMSSDK.RESULT_COMPLETE) {
                    ((Throwable) data).printStackTrace();
                }
            } else {
                // Only a completed code submission moves registration forward; every other event
                // is ignored.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        // The listener clears itself when run, so each listener set by
                        // registerEvent triggers at most one registration call.
                        if (mSmsListener != null) {
                            mSmsListener.onClick();
                        }
                    } else {
                        ((Throwable) data).printStackTrace();
                    }
                }
            }
        }
    };


    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_passwd = (EditText) findViewById(R.id.et_passwd);
        btn_send_verification_code = (TextView) findViewById(R.id.btn_send_verification_code);
        btn_register = (Button) findViewById(R.id.btn_register);
        et_confirmPwd = (EditText) findViewById(R.id.et_ensurepwd);
    }

    @Override
    protected void initialized() {
        // The SDK must be initialised and its handler registered before sendCode can request a
        // code.
        initMobMsm();
        // Derived once and reused by httpRegister for every registration attempt in this activity.
        mDeviceId = getUniquePsuedoID();
    }

    @Override
    protected void setListener() {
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

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerEvent();
            }
        });

        // Each watcher puts its hint back when its field is emptied.
        et_phone.addTextChangedListener(new MyEditWatchListener(et_phone, "请输入你的手机号"));
        et_passwd.addTextChangedListener(new MyEditWatchListener(et_passwd, "密码为长度6-20的数字或字母组合"));
        et_confirmPwd.addTextChangedListener(new MyEditWatchListener(et_confirmPwd, "请重复您的密码"));
        et_verification_code.addTextChangedListener(new MyEditWatchListener(et_verification_code, "验证码"));

    }

    @Override
    protected void initMethod() {

    }


    @Override
    protected void backEvent() {
        finish();
    }

    // Builds a device id from build properties and the serial number
    private String getUniquePsuedoID() {
        // Builds "35" followed by 13 digits, each the length of a build string modulo 10; for
        // example, a BRAND of "google" (6 characters) contributes the digit 6.
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        String serial;
        String m_szUniqueID;
        try {
            // Reads SERIAL reflectively; if that throws, the literal "serial" is hashed instead,
            // so devices with the same build-string lengths then get the same id.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // The UUID's high and low halves are the two String hash codes, sign-extended to long,
            // so the id is stable for a given device and build.
            m_szUniqueID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
            return m_szUniqueID;
        } catch (Exception e) {
            serial = "serial";
        }
        m_szUniqueID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        return m_szUniqueID;
    }

    private void initMobMsm() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing mobAppKey into the text "null", while a missing
            // secret stays null.
            String appKey = String.valueOf(appInfo.metaData.getString("mobAppKey"));
            String appSecret = appInfo.metaData.getString("mobAppSecret");
            SMSSDK.initSDK(this, appKey, appSecret);
            // Each SDK callback is repacked into a Message so that mHandler processes it on the
            // thread that owns that handler.
            EventHandler eventHandler = new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    Message msg = new Message();
                    msg.arg1 = event;
                    msg.arg2 = result;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                }
            };
            SMSSDK.registerEventHandler(eventHandler);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches exactly 11 digits starting with 1 and then 3–9; "13812345678" passes, while
     * "12812345678" and any 10-digit number fail.
     */
    public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Shows a PromptPopup anchored to the register button and dismisses it 1500 ms later through a
     * Handler on the calling thread.
     */
    private void showPopup(String text) {
        final PromptPopup popup = new PromptPopup(mContext, btn_register, text);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        }, 1500);
    }


    private void sendCode() {
        if (!codeBool) {
            final String phoneNum = et_phone.getText().toString();
            // An empty field and a malformed number show different messages.
            if (phoneNum.length() <= 0) {
                ToastUtils.showShort(this, R.string.not_phone_number);
                return;
            } else if (!isMobileNO(phoneNum)) {
                ToastUtils.showShort(this, R.string.no_phone_number);
                return;
            }
            // A new Retrofit instance is built on every call, then used to ask the server whether
            // this number is already registered.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8080/mp/v1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            MineService service = retrofit.create(MineService.class);
            Call<ResultUse> call = service.isPhoneRegister(phoneNum);
            call.enqueue(new Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                    ResultUse use = response.body();
                    // A missing body ends the callback with no message, and no code is requested.
                    if (use == null) {
                        return;
                    }
                    // A code is requested only when isOk is true and data is false; any other
                    // combination shows the registered_phone message.
                    if (use.isOk() && !use.isData()) {
                        // Checked again because the countdown may have started while this request
                        // was pending.
                        if (!codeBool) {
                            // Starts a 60-second countdown that ticks once per second.
                            new TimeCount(60 * 1000, 1000).start();
                            // Requests the code for country code 86 and the number that passed
                            // isMobileNO.
                            SMSSDK.getVerificationCode("86", phoneNum, new OnSendMessageHandler() {
                                @Override
                                public boolean onSendMessage(String country, String phone) {
                                    return false;
                                }
                            });
                            readySms = true;
                        }
                    } else {
                        ToastUtils.showShort(RegisterActivity.this, R.string.registered_phone);
                    }
                }

                @Override
                public void onFailure(Call<ResultUse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Drives the resend button's label and the codeBool flag for the length given at construction.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_send_verification_code.setText(R.string.again_send_verification_code);
            // Re-enables sendCode once the countdown ends.
            codeBool = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // codeBool becomes true only when the first tick arrives, not when start is called.
            codeBool = true;
            // Integer division truncates, so 59400 ms remaining shows 59 followed by the
            // send_second text.
            btn_send_verification_code.setText(millisUntilFinished / 1000 + getResources().getString(R.string.send_second));

        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast. Only after
     * every check passes does it submit the code and arm mSmsListener.
     */
    private void registerEvent() {
        final String phoneNum = et_phone.getText().toString();
        // Every space is removed from the password, while the confirmation is only trimmed; "ab
        // cdef" becomes "abcdef" and would not equal a confirmation typed with the inner space.
        final String passwd = et_passwd.getText().toString().trim().replace(" ", "");
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        String code = et_verification_code.getText().toString().trim();

        if (phoneNum.length() <= 0) {
            ToastUtils.showShort(this, R.string.not_phone_number);
            return;
        } else if (!isMobileNO(phoneNum)) {
            ToastUtils.showShort(this, R.string.not_phone_number);
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(this, "请输入验证码");
            return;
        } else if (code.length() != 4) {
            ToastUtils.showShort(this, "验证码错误");
            return;
        } else if (passwd.length() < 6) {
            ToastUtils.showShort(this, R.string.passwd_less_six);
            return;
        } else if (passwd.length() > 20) {
            ToastUtils.showShort(this, R.string.passwd_less_six);
            return;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showShort(this, "请重复您的密码");
            return;
        } else if (!TextUtils.equals(passwd, confirmPwd)) {
            ToastUtils.showShort(this, "两次输入的密码不一致");
            return;
        }
        // Submission is asynchronous; its result arrives in mHandler, which runs the listener
        // assigned just below.
        SMSSDK.submitVerificationCode("86", phoneNum, code);
        mSmsListener = new SmsListener() {
            @Override
            public void onClick() {
                mSmsListener = null;
                // nickName is not used by httpRegister's request, which sends only the phone
                // number, password and device id.
                String nickName = null;
                httpRegister(phoneNum, nickName, passwd);
            }
        };
    }

    /**
     * Posts the phone number, password and device id. On success it stores the returned account
     * data and closes with RESULT_OK; otherwise it shows a message and stays on this screen.
     */
    private void httpRegister(final String phoneNum, String nickName, final String passwd) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService service = retrofit.create(MineService.class);
        Call<ResultLogin> call = service.register(new UserRegister(phoneNum, passwd, mDeviceId));
        call.enqueue(new Callback<ResultLogin>() {
            @Override
            public void onResponse(Call<ResultLogin> call, Response<ResultLogin> response) {
                // A missing body is sent into onFailure wrapped in an HttpException, so it gets
                // the same log and toast as a network error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A server rejection shows the server's message and leaves the activity open for
                // another attempt.
                if (!response.body().isOk()) {
                    Logger.d(response.body().getMsg());
                    ToastUtils.showShort(RegisterActivity.this, response.body().getMsg());
                } else {
                    ResultLogin result = response.body();
                    // Success stores the login flag, the token, the profile fields and counters,
                    // and the password passed through Utils.sha256.
                    PreferencesUtils.putBoolean(RegisterActivity.this, "islogin", true);
                    PreferencesUtils.putString(mContext, "phone", result.getData().getPhone());
                    PreferencesUtils.putString(mContext, "passwd", Utils.sha256(passwd));
                    PreferencesUtils.putString(mContext, "token", result.getData().getToken());
                    PreferencesUtils.putString(mContext, "gender", result.getData().getGender());
                    PreferencesUtils.putString(mContext, "nick", result.getData().getNick());
                    PreferencesUtils.putInt(mContext, "fans_count", result.getData().getFans_count());
                    PreferencesUtils.putInt(mContext, "favo_count", result.getData().getFavo_count());
                    PreferencesUtils.putInt(mContext, "follow_count", result.getData().getFollow_count());
                    PreferencesUtils.putInt(mContext, "voting_count", result.getData().getVoting_count());
                    PreferencesUtils.putInt(mContext, "work_count", result.getData().getWork_count());
                    PreferencesUtils.putInt(mContext, "lyric_count", result.getData().getLyric_count());
                    PreferencesUtils.putInt(mContext, "melody_count", result.getData().getMelody_count());
                    PreferencesUtils.putInt(mContext, "music_count", result.getData().getMusic_count());
                    PreferencesUtils.putString(mContext, "head_url", result.getData().getHead_url());
                    PreferencesUtils.putInt(mContext, "id", result.getData().getId());
                    // RESULT_OK tells the launching activity that registration succeeded.
                    setResult(RESULT_OK);
                    RegisterActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<ResultLogin> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
                ToastUtils.showShort(RegisterActivity.this, "访问失败");
            }
        });
    }

    /**
     * One-shot callback that links SMS code confirmation to httpRegister.
     */
    private interface SmsListener {
        void onClick();
    }


    /**
     * Only afterTextChanged acts; the before and on hooks are empty.
     */
    public class MyEditWatchListener implements TextWatcher {

        private EditText editText;
        private String hintTxt;

        public MyEditWatchListener(EditText editText, String hinttxt) {
            super();
            this.editText = editText;
            this.hintTxt = hinttxt;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Resets the hint only when the field becomes completely empty.
            if (s.length() == 0) {
                editText.setHint(hintTxt);
            }
        }

    }

}
