/*
 * The first startApp builds the context, shows the main screen and starts the engine; later calls
 * do nothing. destroyApp only stops the engine loop.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    GameContext context;

    protected void startApp()
    {
        if(context==null)
        {
            context=new GameContext(this);
            context.engine.setScreen(new MainScreen(context));
            context.engine.start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        context.engine.running=false;
    }
}
