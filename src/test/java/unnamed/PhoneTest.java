/*
 * Base for the device tests. Each test begins with an empty emulator record store and cleared SMS
 * records. start writes a jad with any extra lines and boots GameMidlet headless at 320x240. The
 * helpers press keys, pick form commands and poll conditions for up to five seconds. After each
 * test, a running engine gets event 10, which ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real GameMidlet headless in MicroEmulator (file record store) and drives it with key codes. */
public abstract class PhoneTest
{
    /**
     * The same codes that BaseCanvas.key and BaseScreen.onKey compare against; -6 is one of the
     * two soft codes that skip help.
     */
    static final int UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, FIRE=-5, SOFT=-6;
    GameMidlet midlet;

    @Before
    public void clearRecordStore() throws IOException
    {
        // The file record store lives here, so deleting it makes the next start a first launch
        // with a new session id.
        delete(new File(System.getProperty("user.home"),".microemulator"));
        org.microemu.cldc.sms.Connection.paid=false;
        org.microemu.cldc.sms.Connection.sent.clear();
    }

    @After
    public void stop()
    {
        if(midlet!=null&&midlet.context.engine.running)
        {
            // Event 10 reaches GameEngine.postEvent, which calls destroyApp and notifyDestroyed.
            midlet.context.engine.postEvent(10,null);
        }
    }

    static void delete(File file)
    {
        File[] children=file.listFiles();
        // listFiles gives null for a plain file or a missing path, so the loop is skipped and only
        // that path is deleted.
        for(int i=0;children!=null&&i<children.length;i++)
        {
            delete(children[i]);
        }
        file.delete();
    }

    /** Starts the game; a jad line such as "Service: 0" makes a copy that offers a service. */
    GameMidlet start(String... jadLines) throws Exception
    {
        // A running game is stopped first. The record store is kept, so a restart within one test
        // sees the state the previous launch saved.
        stop();
        File jad=new File("target/test.jad");
        FileWriter out=new FileWriter(jad);
        // The version written here is the one the tests expect to see in the menu dialog.
        out.write("MIDlet-1: Game, , unnamed.GameMidlet\nMIDlet-Name: Game\nMIDlet-Vendor: unnamed\nMIDlet-Version: 1.2\n");
        for(String line:jadLines)
        {
            out.write(line+"\n");
        }
        out.close();
        // The system class loader lets the test read the game's static fields, such as
        // BaseScreen.canvas, directly.
        Headless.main(new String[]{"--resizableDevice","320","240","--propertiesjad",jad.getPath(),"--rms","file","--appclassloader","system","unnamed.GameMidlet"});
        midlet=(GameMidlet)MIDletBridge.getCurrentMIDlet();
        // The wait lasts until the canvas belongs to the new context and a tick has run, so a
        // canvas left from an earlier launch is not mistaken for it.
        waitFor("the first tick",() -> BaseScreen.canvas.context==midlet.context&&BaseScreen.canvas.currentTime>0);
        return midlet;
    }

    MainScreen screen()
    {
        return (MainScreen)BaseScreen.canvas;
    }

    GameSession session()
    {
        return midlet.context.session;
    }

    void press(int... keys) throws Exception
    {
        for(int key:keys)
        {
            DisplayAccess display=MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            // 120 ms covers more than two 50 ms engine ticks between keys.
            Thread.sleep(120);
        }
    }

    void waitFor(String what,Callable<Boolean> condition) throws Exception
    {
        long end=System.currentTimeMillis()+5000;
        while(!condition.call())
        {
            // The wait fails with the description once 5000 ms have passed.
            assertTrue("timed out waiting for "+what,System.currentTimeMillis()<end);
            Thread.sleep(20);
        }
    }

    /** Picks a command of the gift form, as its soft key would. */
    void command(javax.microedition.lcdui.Command command) throws Exception
    {
        // The command is delivered straight to the display with the gift form as its source, as if
        // its soft key had been pressed.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command,midlet.context.form);
        Thread.sleep(120);
    }

    /** Waits until the dialog on the canvas shows a text holding the given part. */
    Alert waitForDialog(String part) throws Exception
    {
        waitFor("a dialog with \""+part+"\"",() -> BaseScreen.canvas.alert!=null&&BaseScreen.canvas.alert.text.indexOf(part)>=0);
        return BaseScreen.canvas.alert;
    }

    void waitForMainEntries() throws Exception
    {
        waitFor("the main entries",() -> BaseScreen.canvas.alert==null&&screen().currentScreen==null);
    }

    void waitForEnd() throws Exception
    {
        waitFor("the application to end",() -> !midlet.context.engine.running);
    }

    /** A start past the rules dialog, on the main entries. */
    void startAccepted(String... jadLines) throws Exception
    {
        start(jadLines);
        waitForDialog("Pressing the 'OK' button");
        // FIRE confirms the first dialog.
        press(FIRE);
    }
}
