/*
 * Stand-in for the SMS verification SDK's OnSendMessageHandler, written for this project:
 * asked before a code is sent; returning true cancels the sending.
 */
package cn.smssdk;

public interface OnSendMessageHandler {

    boolean onSendMessage(String country, String phone);
}
