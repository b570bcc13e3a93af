/*
 * Drives the game through MicroEmulator, with a local HTTP server set as the JVM's proxy, so every
 * web request the game makes is answered from files under target/web. One test walks the rules
 * dialogs and the regulations entry, including a failed fetch after the server stops. Another
 * feeds the version-check page different bodies through reply. The third stores an expired copy
 * and checks that it must pass the check at start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.sun.net.httpserver.HttpServer;

/** The rules text and the new-version check, through the web stand-in as the HTTP proxy. */
public class DownloadTest extends PhoneTest
{
    private final File folder=new File("target/web");
    private HttpServer server;

    @Before
    public void startWeb() throws Exception
    {
        // The folder is rebuilt for each test, so a reply written by an earlier test cannot leak
        // in.
        delete(folder);
        new File(folder,"catalogue").mkdirs();
        Files.copy(new File("stubs/www/regulamin.txt").toPath(),new File(folder,"regulamin.txt").toPath(),StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, which is then read back for the proxy setting.
        server=www.WebServer.start(folder,0);
        System.setProperty("http.proxyHost","127.0.0.1");
        System.setProperty("http.proxyPort",String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopWeb()
    {
        server.stop(0);
    }

    private void reply(String body) throws Exception
    {
        // The next request for the catalogue page returns this body, so it is written before the
        // key presses that trigger the check.
        Files.write(new File(folder,"catalogue/IsUpdate.aspx").toPath(),body.getBytes("UTF-8"));
    }

    @Test
    public void regulationsFromTheRulesAndTheMenu() throws Exception
    {
        start();
        waitForDialog("Pressing the 'OK' button");
        start();
        waitForDialog("Pressing the 'I accept'");
        press(RIGHT,FIRE);
        waitForDialog("Za\u017c\u00f3\u0142\u0107");
        press(FIRE);
        waitForDialog("Pressing the 'I accept'");
        press(FIRE,DOWN,FIRE);
        waitForDialog("Game version 1.2");
        press(LEFT,FIRE);
        waitForDialog("Za\u017c\u00f3\u0142\u0107");
        press(FIRE);
        Alert menu=waitForDialog("Game version 1.2");
        assertEquals("Regulations",menu.buttons[menu.getSelectedIndex()]);
        // With the server gone the fetch fails. RIGHT then FIRE picks the second button of the
        // failure dialog, which is expected to lead to the regulations failure text.
        server.stop(0);
        start();
        press(DOWN,FIRE,LEFT,FIRE);
        waitForDialog("Failed to fetch from address");
        press(RIGHT,FIRE);
        waitForDialog("Failed to fetch regulations");
    }

    @Test
    public void newVersionCheckOffersAndOrders() throws Exception
    {
        startAccepted();
        reply("");
        // The key path runs from the main entries to the version-check entry.
        press(DOWN,FIRE,LEFT,LEFT,FIRE);
        waitForDialog("Check if there is already a new version");
        press(FIRE);
        waitForDialog("You have the latest version");
        press(FIRE);
        Alert menu=waitForDialog("Game version 1.2");
        assertEquals("The new version",menu.buttons[menu.getSelectedIndex()]);
        reply("http://updates.example/download#DRAGON#1234");
        press(FIRE,FIRE);
        Alert offer=waitForDialog("The new version is now available!");
        assertTrue(offer.text.indexOf("1234")>0&&offer.text.indexOf("DRAGON")>0);
        press(FIRE);
        waitForDialog("Failed to order a new version");
        press(RIGHT,FIRE);
        waitForDialog("Connect to the page");
        press(FIRE);
        waitForMainEntries();
        // With Connection.paid set, the same order is expected to reach the success dialog this
        // time.
        Connection.paid=true;
        press(FIRE,LEFT,LEFT,FIRE,FIRE);
        waitForDialog("The new version is now available!");
        press(FIRE);
        waitForDialog("It worked");
        // The first recorded SMS must be the number, a space, then the order text ending in this
        // copy's session id.
        assertEquals("1234 J2MEORDER#DRAGON#SMOKI"+session().sessionId,Connection.sent.elementAt(0));
        reply("no news");
        press(FIRE,FIRE,FIRE);
        waitForDialog("Failed to check.");
    }

    @Test
    public void expiredCopyMustCheckAtStart() throws Exception
    {
        startAccepted();
        session().expiryTime=1;
        // acceptRules also saves expiryTime, so the expired value survives the restart below.
        session().acceptRules();
        start();
        waitForDialog("Check if there is already a new version");
        // Declining the check, and then a "no news" reply, each end the application. Only the
        // third launch reaches the main entries, with the expiry pushed past now.
        press(RIGHT,FIRE);
        waitForEnd();
        reply("no news");
        start();
        waitForDialog("Check if there is already a new version");
        press(FIRE);
        waitForEnd();
        reply("");
        start();
        waitForDialog("Check if there is already a new version");
        press(FIRE);
        waitForDialog("You have the latest version");
        press(FIRE);
        waitForMainEntries();
        assertTrue(session().expiryTime>System.currentTimeMillis());
    }
}
