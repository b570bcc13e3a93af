/* Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves for MicroEmulator 2.0.4:
   only what the game and the billing stand-in call. */
package javax.wireless.messaging;

public interface Message
{
}
