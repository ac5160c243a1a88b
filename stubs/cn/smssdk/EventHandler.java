/*
 * Stand-in for the SMS verification SDK's EventHandler, written for this project: told the
 * outcome of each SMSSDK request (event, result, data).
 */
package cn.smssdk;

public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
