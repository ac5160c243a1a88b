/*
 * Stand-in for the SMS verification SDK (a sign-in service), written for this project: it sends
 * no SMS and accepts any code; each request answers the registered handlers at once with its
 * event and RESULT_COMPLETE, the codes RegisterActivity and ResetPasswordActivity test.
 */
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VERIFICATION_CODE = 5;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> handlers = new ArrayList<>();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone, OnSendMessageHandler handler) {
        if (handler == null || !handler.onSendMessage(country, phone)) {
            answer(EVENT_GET_VERIFICATION_CODE);
        }
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        answer(EVENT_SUBMIT_VERIFICATION_CODE);
    }

    private static void answer(int event) {
        for (EventHandler handler : new ArrayList<>(handlers)) {
            handler.afterEvent(event, RESULT_COMPLETE, null);
        }
    }
}
