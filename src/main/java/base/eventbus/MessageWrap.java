/*
 * Immutable event that carries one string. The constructor is private, so getInstance builds a new
 * object on each call.
 */
package base.eventbus;

/**
 * EventBus 消息（如微信支付结果 "0"、手势密码 "gestureFlag"）
 */
public class MessageWrap {

    public final String message;

    private MessageWrap(String message) {
        this.message = message;
    }

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }
}
