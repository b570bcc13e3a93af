/*
 * Drives the game clock. start launches a thread that queues a tick on the UI thread through
 * Display.callSerially every 50 ms while running is true. Each tick stamps the current canvas's
 * time, lets it and its panel update, and asks for a repaint. postEvent maps numeric codes either
 * to a canvas token or to shutting the MIDlet down.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class GameEngine implements Runnable
{
    public int defaultSkin=0xE0A000;
    /**
     * The flag is volatile because destroyApp clears it on another thread, and the loop must see
     * that.
     */
    volatile boolean running;
    private final GameMidlet midlet;
    private final Display display;
    private final Runnable tick=new Runnable()
    {
        public void run()
        {
            BaseCanvas canvas=BaseScreen.canvas;
            // Ticks already queued when the engine stops return without touching the canvas.
            if(!running)
            {
                return;
            }
            canvas.currentTime=getTime();
            canvas.updateState();
            if(canvas.panel!=null)
            {
                canvas.panel.update();
            }
            canvas.repaint();
        }
    };

    public GameEngine(GameMidlet midlet,Display display)
    {
        this.midlet=midlet;
        this.display=display;
    }

    public long getTime()
    {
        return System.currentTimeMillis();
    }

    public Image loadImage(String name)
    {
        try
        {
            // Images come from "/name.png" on the classpath; any failure gives null, which callers
            // such as BaseScreen.paint check for.
            return Image.createImage("/"+name+".png");
        }catch(Exception e)
        {
            return null;
        }
    }

    public void setScreen(BaseCanvas canvas)
    {
        BaseScreen.canvas=canvas;
        display.setCurrent(canvas);
    }

    public void start()
    {
        running=true;
        new Thread(this).start();
    }

    public void run()
    {
        while(running)
        {
            // callSerially runs the tick on the event thread, so state updates never overlap with
            // key handling or paint.
            display.callSerially(tick);
            try
            {
                Thread.sleep(50);
            }catch(InterruptedException e)
            {
                return;
            }
        }
    }

    public void postEvent(int code,Object token)
    {
        switch(code)
        {
            // 17 hands the token to the canvas; 4 and 10 end the application, and destroyApp stops
            // this loop.
            case 17:
                BaseScreen.canvas.handleToken(token);
                break;
            case 4:
            case 10:
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                break;
        }
    }
}
