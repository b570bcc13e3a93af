/*
 * Checks the help panel that Play opens. It starts right of x=40 and slides to 40, pages with FIRE
 * and leaves after the last page, or leaves at once on a soft key. The last test builds panels for
 * several help indexes and paints them into an off-screen image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Play puts the greeting help on screen; it slides in, pages, slides out or is skipped. */
public class HelpTest extends PhoneTest
{
    private TutorialScreen play() throws Exception
    {
        startAccepted();
        waitForMainEntries();
        press(FIRE);
        waitFor("the help panel",() -> BaseScreen.canvas.panel!=null);
        TutorialScreen panel=(TutorialScreen)BaseScreen.canvas.panel;
        assertTrue("starts off its place",panel.x>40);
        waitFor("the panel at its place",() -> panel.x==40);
        // BaseScreen.onKey ignores keys until onArrive has run; this short pause comes before the
        // first press.
        Thread.sleep(100);
        return panel;
    }

    @Test
    public void playSlidesTheGreetingInPagesAndOut() throws Exception
    {
        TutorialScreen panel=play();
        assertTrue(panel.messages[panel.getMessageIndex()].startsWith("Hello! Your task is"));
        press(FIRE);
        // FIRE on the first of several pages moves to index 1. The next FIRE finds no later page,
        // so onKey calls start(false,0) and the panel slides away.
        assertEquals(1,panel.getMessageIndex());
        press(FIRE);
        waitFor("the panel to leave",() -> panel.x>40);
        waitFor("the panel removed",() -> BaseScreen.canvas.panel==null);
    }

    @Test
    public void softKeySkipsTheHelp() throws Exception
    {
        TutorialScreen panel=play();
        press(SOFT);
        waitFor("the panel removed",() -> BaseScreen.canvas.panel==null);
        // The soft key leaves without turning a page, so the index stays 0.
        assertEquals(0,panel.getMessageIndex());
    }

    @Test
    public void helpTextsOfTheModes() throws Exception
    {
        startAccepted();
        String[] twelve=new TutorialScreen(midlet.context,0,0,new Integer(12),(byte)0).messages;
        String[] eleven=new TutorialScreen(midlet.context,0,0,new Integer(11),(byte)0).messages;
        assertTrue(twelve[1].endsWith("I just added two in the inventory."));
        assertEquals("The easiest way to get rid of the boss is using bombs.",eleven[1]);
        TutorialScreen one=new TutorialScreen(midlet.context,0,0,new Integer(1),(byte)0);
        // Index 1 has no arrow and no animation, and painting must still work without them. An
        // unknown index falls back to the greeting with an arrow.
        assertNull(one.arrowImage);
        assertNull(one.images);
        one.paint(Image.createImage(320,240).getGraphics());
        TutorialScreen unknown=new TutorialScreen(midlet.context,0,0,new Integer(99),(byte)0);
        assertTrue(unknown.messages[0].startsWith("Hello!"));
        assertNotNull(unknown.arrowImage);
        unknown.paint(Image.createImage(320,240).getGraphics());
    }
}
