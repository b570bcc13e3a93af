package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The gift, the paid service in the menu, the registration at start. */
public class SmsTest extends PhoneTest
{
    @Test
    public void giftChecksTheNumberRetriesAndSends() throws Exception
    {
        startAccepted();
        press(DOWN,DOWN,FIRE);
        waitForDialog("Send the application as a gift!");
        press(FIRE);
        waitFor("the phone form",() -> Display.getDisplay(midlet).getCurrent()==midlet.context.form);
        // Eight digits: the game must reject them and keep the text in the field, as checked after
        // the dialog.
        midlet.context.phoneInput.setString("60070080");
        command(midlet.context.sendCommand);
        waitForDialog("Please enter a valid 9-digit telephone number");
        press(FIRE);
        waitFor("the form again",() -> Display.getDisplay(midlet).getCurrent()==midlet.context.form);
        assertEquals("60070080",midlet.context.phoneInput.getString());
        midlet.context.phoneInput.setString("600700800");
        command(midlet.context.sendCommand);
        waitForDialog("Failed, try again?");
        press(RIGHT,FIRE);
        waitForDialog("Failed to send a gift :(");
        press(FIRE,FIRE);
        waitForDialog("Send the application as a gift!");
        press(FIRE);
        Connection.paid=true;
        // The prefixed number is accepted too, and paid now lets the send through.
        midlet.context.phoneInput.setString("+48600700800");
        command(midlet.context.sendCommand);
        waitForDialog("We made it!");
        assertEquals("730838369 +48600700800:J2MEORDER#SMOKI#SMOKI"+session().sessionId,Connection.sent.elementAt(0));
        press(FIRE,FIRE,FIRE);
        command(new Command("Back",Command.BACK,1));
        waitForMainEntries();
        // Still one entry: the refused send threw before being recorded, and leaving through Back
        // sends nothing.
        assertEquals(1,Connection.sent.size());
    }

    @Test
    public void serviceInTheMenuSendsStart() throws Exception
    {
        // Set before start, so the send made while starting is let through.
        Connection.paid=true;
        startAccepted("Service: 0");
        waitForDialog("Prize\n\nUnlocks");
        press(FIRE);
        waitForMainEntries();
        press(DOWN,FIRE);
        Alert menu=waitForDialog("Game version 1.2");
        assertEquals("Services",menu.buttons[menu.getSelectedIndex()]);
        press(FIRE);
        waitForDialog("Prize\n\nUnlocks");
        press(FIRE);
        waitForDialog("Game version 1.2");
        // Index 1 because the entry recorded during start comes first.
        assertEquals("1000 START PRIZE "+session().sessionId,Connection.sent.elementAt(1));
    }

    @Test
    public void registrationAtStartEndsUnlessPaid() throws Exception
    {
        startAccepted("Service: 1");
        Alert service=waitForDialog("paid by SMS");
        assertEquals("Gold",service.text.substring(0,4));
        // Unpaid, the first two starts can only end the game.
        press(RIGHT,FIRE);
        waitForEnd();
        start("Service: 1");
        waitForDialog("paid by SMS");
        press(FIRE);
        waitForDialog("Failed to save, try again?");
        press(RIGHT,FIRE);
        waitForEnd();
        start("Service: 1");
        waitForDialog("paid by SMS");
        Connection.paid=true;
        press(FIRE);
        waitForMainEntries();
        assertEquals("2000 START GOLD "+session().sessionId,Connection.sent.elementAt(0));
        start("Service: 1");
        // Once registered, a new start skips the dialog, so DOWN reaches the main entries at once.
        assertTrue(session().isRegistered());
        press(DOWN);
        waitFor("the main entries",() -> screen().sequenceIndex==1);
    }
}
