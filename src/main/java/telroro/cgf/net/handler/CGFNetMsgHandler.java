/*
 * Runnable that is handed an answer message through setAnsMsg.
 */
package telroro.cgf.net.handler;

import telroro.cgf.net.msg.CGFNetMsg;

public interface CGFNetMsgHandler extends Runnable {
    public void setAnsMsg(CGFNetMsg ansMsg);
}
