/*
 * Main menu canvas that draws four entries centred, 30 px apart from y=60. onFinished opens the
 * help panel for index 0 at (40,40), passing the canvas width to start.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MainScreen extends GameScreen
{
    private static final String[] names={"Play","Menu","Gift","Exit"};

    public MainScreen(GameContext context)
    {
        super(context,new int[]{0,1,2,4});
    }

    protected void paintScreen(Graphics g)
    {
        g.setFont(BaseScreen.textFont);
        for(int i=0;i<names.length;i++)
        {
            g.setColor(i==sequenceIndex?context.engine.defaultSkin:0xFFFFFF);
            // The entry at sequenceIndex is drawn in the skin colour between '>' and '<'.
            g.drawString(i==sequenceIndex?"> "+names[i]+" <":names[i],areaWidth/2,60+i*30,Graphics.TOP|Graphics.HCENTER);
        }
    }

    public void onFinished()
    {
        new TutorialScreen(context,40,40,new Integer(0),(byte)0).start(true,areaWidth);
    }
}
