/* Stand-in for the phone's Wireless Messaging API (JSR 120): only what the game and the billing stand-in call. */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText(String text);

    String getPayloadText();
}
