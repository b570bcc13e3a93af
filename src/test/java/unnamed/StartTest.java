/*
 * Checks the start-up flow: the rules dialog on a first start and later ones, the four main
 * entries with their wrapping mark, the exit question and the info menu. Tests call start more
 * than once, relying on acceptance being kept from one start to the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules at the first start and later, the main entries, the info menu. */
public class StartTest extends PhoneTest
{
    @Test
    public void firstStartAcceptsTheRulesOnce() throws Exception
    {
        start();
        Alert rules=waitForDialog("Pressing the 'OK' button");
        assertArrayEquals(new String[]{"OK"},rules.buttons);
        press(FIRE);
        waitForMainEntries();
        // After accepting, a new start shows no rules, so DOWN moves the mark and no alert
        // remains.
        start();
        press(DOWN);
        waitFor("the mark to move",() -> screen().sequenceIndex==1);
        assertNull(BaseScreen.canvas.alert);
    }

    @Test
    public void rulesNeverAcceptedAskAgainAndExitEnds() throws Exception
    {
        start();
        waitForDialog("Pressing the 'OK' button");
        // Starting again without pressing OK brings the three-button wording.
        start();
        Alert rules=waitForDialog("Pressing the 'I accept'");
        assertArrayEquals(new String[]{"I Accept ","Regulations","Exit"},rules.buttons);
        // LEFT then FIRE picks Exit, ending the game unaccepted.
        press(LEFT,FIRE);
        waitForEnd();
        start();
        waitForDialog("Pressing the 'I accept'");
        press(FIRE);
        waitForMainEntries();
        assertTrue(session().rulesAccepted);
    }

    @Test
    public void mainEntriesWrapAndExitAsks() throws Exception
    {
        startAccepted();
        // UP from the first entry wraps to index 3; DOWN wraps back to 0.
        press(UP);
        waitFor("the mark on exit",() -> screen().sequenceIndex==3);
        press(DOWN);
        waitFor("the mark on play",() -> screen().sequenceIndex==0);
        press(UP,FIRE);
        Alert question=waitForDialog("Close the application?");
        assertArrayEquals(new String[]{"No!","Yes"},question.buttons);
        press(FIRE);
        waitForMainEntries();
        // The mark stays on exit after No!, so FIRE asks again.
        press(FIRE);
        waitForDialog("Close the application?");
        press(RIGHT,FIRE);
        waitForEnd();
    }

    @Test
    public void infoMenuClosesAndGreatGameEnds() throws Exception
    {
        startAccepted();
        press(DOWN,FIRE);
        Alert menu=waitForDialog("Game version 1.2");
        assertEquals(4,menu.type);
        assertArrayEquals(new String[]{"Gift","Great game!","Close","The new version","Regulations"},menu.buttons);
        assertEquals(0,menu.getSelectedIndex());
        // Two steps right from Gift reach Close, back to the main entries; one step reaches Great
        // game!, which ends the game.
        press(RIGHT,RIGHT,FIRE);
        waitForMainEntries();
        press(FIRE);
        waitForDialog("Game version 1.2");
        press(RIGHT,FIRE);
        waitForEnd();
    }
}
