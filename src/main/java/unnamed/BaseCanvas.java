/*
 * Base for the full-screen canvases. paint clears to black, lets the subclass draw, then draws the
 * help panel and the alert on top. Key events go only to the top one of alert, panel or the
 * subclass's onKey. Subclasses override the empty hooks: GameSession calls onSendResult and
 * onDataFetched, and the engine tick sets currentTime and calls updateState.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas implements CommandListener
{
    public GameContext context;
    public long currentTime;
    public boolean shown;
    public BaseScreen panel;
    public Alert alert;
    protected int areaWidth;
    protected int areaHeight;

    public BaseCanvas(GameContext context,int width,int height)
    {
        this.context=context;
        areaWidth=width;
        areaHeight=height;
        setFullScreenMode(true);
    }

    protected void showNotify()
    {
        shown=true;
    }

    protected void hideNotify()
    {
        shown=false;
    }

    protected void paintScreen(Graphics g)
    {
    }

    protected final void paint(Graphics g)
    {
        g.setColor(0);
        // The whole surface is cleared every frame, so nothing is left from the previous frame
        // where the subclass draws nothing.
        g.fillRect(0,0,getWidth(),getHeight());
        // The order of these calls is the stacking order: screen, then panel, then alert.
        paintScreen(g);
        if(panel!=null)
        {
            panel.paint(g);
        }
        if(alert!=null)
        {
            alert.paint(g,areaWidth,areaHeight);
        }
    }

    protected void keyPressed(int keyCode)
    {
        key(0,keyCode);
    }

    protected void keyReleased(int keyCode)
    {
        key(1,keyCode);
    }

    protected void keyRepeated(int keyCode)
    {
        key(2,keyCode);
    }

    /**
     * eventType is 0 for a press, 1 for a release and 2 for a repeat. While a panel or the
     * subclass is in front, it receives all three.
     */
    private void key(int eventType,int keyCode)
    {
        if(alert!=null)
        {
            // Releases are ignored for alerts, so each press and release pair acts once, while
            // held keys repeat scrolling and selection.
            if(eventType!=1)
            {
                switch(keyCode)
                {
                    // These are the codes that PhoneTest names UP, DOWN, LEFT, RIGHT and FIRE.
                    case -1:
                    case -2:
                        alert.scroll(keyCode==-1?-1:1);
                        break;
                    case -3:
                    case -4:
                        alert.select(keyCode==-3?-1:1);
                        break;
                    case -5:
                        // Fire acts only on a real press, not on a repeat. The session sees the
                        // alert first, and the canvas handler runs only when the session declines
                        // it (any type other than 0).
                        if(eventType==0&&!context.session.handleAlert(alert))
                        {
                            handleAlertAction(alert);
                        }
                        break;
                }
            }
        }else if(panel!=null)
        {
            panel.onKey(eventType,keyCode);
        }else
        {
            onKey(eventType,keyCode);
        }
        // A repaint is asked for after every key event, even one that changed nothing.
        repaint();
    }

    public void commandAction(Command command,Displayable displayable)
    {
        onCommand(command);
    }

    public boolean handleToken(Object token)
    {
        // The token is compared by identity. Clearing panel hands keys back to onKey;
        // GameEngine.postEvent routes event 17 here.
        if(token==TutorialScreen.lockToken)
        {
            panel=null;
            return true;
        }
        return false;
    }

    public boolean onKey(int eventType,int keyCode)
    {
        return false;
    }

    public boolean updateState()
    {
        return false;
    }

    public void onSendResult(boolean success)
    {
    }

    public void onDataFetched(byte[] data)
    {
    }

    public void handleAlertAction(Object token)
    {
    }

    public void onCommand(Command command)
    {
    }
}
