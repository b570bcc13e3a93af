/*
 * Bundles the engine, the session and the gift form with its phone field and Send and Back
 * commands, built once per MIDlet start. show puts an alert on the current canvas (null removes
 * it) and brings the canvas back to the display; showAlertNow also waits for that paint.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class GameContext
{
    public static final Alert NO_ALERT=new Alert();
    public final GameEngine engine;
    public final GameSession session;
    public final Command sendCommand=new Command("Send",Command.OK,1);
    /**
     * 13 characters leave room for the "+48" prefix and nine digits that GameSession.isValidPhone
     * accepts.
     */
    public final TextField phoneInput=new TextField("Phone number","",13,TextField.PHONENUMBER);
    final Form form=new Form("Gift");
    final Display display;

    public GameContext(GameMidlet midlet)
    {
        display=Display.getDisplay(midlet);
        engine=new GameEngine(midlet,display);
        session=new GameSession(this,midlet);
        form.append(phoneInput);
        form.addCommand(sendCommand);
        form.addCommand(new Command("Back",Command.BACK,1));
    }

    public void show(Alert alert)
    {
        BaseScreen.canvas.alert=alert;
        prepareInput();
        BaseScreen.canvas.repaint();
    }

    public void showAlertNow(Alert alert)
    {
        show(alert);
        // serviceRepaints blocks until the pending paint is done, so a progress alert is on screen
        // before the caller starts its work.
        BaseScreen.canvas.serviceRepaints();
    }

    public void prepareInput()
    {
        display.setCurrent(BaseScreen.canvas);
    }
}
