/*
 * Base for help panels drawn over the canvas. A panel pages through messages, word-wrapping the
 * current one into a framed box with an optional title image, an optional looping animation and a
 * skip label. The subclass fills the fields in setupHelp and moves the panel with start and
 * moveTo. begin installs it as the canvas panel, after which the canvas forwards keys here and the
 * engine tick calls update. A dirty flag records moves and page turns until update reads and
 * clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
{
    public static final Font textFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    /**
     * The shared current canvas, set by GameEngine.setScreen. Screens, GameContext and GameSession
     * all reach the canvas through it.
     */
    public static BaseCanvas canvas;
    protected final GameContext context;
    protected final GameEngine assets;
    protected int x;
    protected int y;
    protected boolean visible;
    protected int skin;
    protected Image titleImage;
    protected int textOffset;
    protected boolean active;
    protected Image arrowImage;
    protected Image[] images;
    protected int[][] frames;
    protected int rowHeight;
    protected int selectedIndex;
    protected char bulletChar;
    protected String skipLabel;
    protected int backgroundColor;
    protected Font font;
    protected int wrapWidth;
    protected int margin;
    protected String[] messages;
    protected boolean[] messageShown;
    protected int messageIndex;
    private boolean arrived;
    private boolean dirty;

    public BaseScreen(GameContext context,int x,int y,Object data,boolean visible,int skin)
    {
        this.context=context;
        this.x=x;
        this.y=y;
        this.visible=visible;
        this.skin=skin;
        assets=context.engine;
        // setupHelp runs inside this constructor, before the subclass constructor body and its
        // field initializers, so it can rely only on the arguments and on the fields set above.
        setupHelp(data);
    }

    protected abstract void setupHelp(Object data);

    public abstract void start(boolean slideIn,int distance);

    public void begin()
    {
        canvas.panel=this;
        dirty=true;
    }

    public boolean isShown()
    {
        return canvas.panel==this;
    }

    public void moveTo(int x,BaseCanvas canvas)
    {
        this.x=x;
        dirty=true;
        canvas.repaint();
    }

    public void onArrive()
    {
        arrived=true;
    }

    public boolean update()
    {
        // The flag is read and cleared in one step, so each change is reported to a single update
        // call.
        boolean result=dirty;
        dirty=false;
        return result;
    }

    public void onKey(int eventType,int keyCode)
    {
        // Until onArrive has run, and for anything but a press, keys do nothing.
        if(!active||!arrived||eventType!=0)
        {
            return;
        }
        // Fire turns to the next page while one remains. On the last page fire, or either soft
        // code (-6, -7) on any page, clears arrived and calls start(false,0). With two pages: fire
        // moves to index 1, and a second fire leaves.
        if(keyCode==-5&&messageIndex<messages.length-1)
        {
            messageIndex++;
            dirty=true;
        }else if(keyCode==-5||keyCode==-6||keyCode==-7)
        {
            arrived=false;
            start(false,0);
        }
    }

    public void paint(Graphics g)
    {
        if(!visible)
        {
            return;
        }
        Vector lines=Alert.wrap(messages[messageIndex],font,wrapWidth);
        int width=wrapWidth+2*margin;
        // The box grows with the wrapped text: textOffset on top, one font height per line, and
        // rowHeight at the bottom for the footer.
        int height=textOffset+lines.size()*font.getHeight()+rowHeight;
        g.setColor(backgroundColor);
        g.fillRect(x,y,width,height);
        g.setColor(skin);
        g.drawRect(x,y,width,height);
        if(titleImage!=null)
        {
            g.drawImage(titleImage,x+width/2,y,Graphics.TOP|Graphics.HCENTER);
        }
        if(images!=null)
        {
            // The third column of each frame is its duration. The canvas time modulo their sum
            // picks the frame: durations 200 and 300 give a period of 500, and time 1234 leaves
            // 234, which passes frame 0 and lands in frame 1. At least one frame with a positive
            // total is needed.
            int period=0;
            for(int i=0;i<frames.length;i++)
            {
                period+=frames[i][2];
            }
            int time=(int)(canvas.currentTime%period);
            int i=0;
            while(time>=frames[i][2])
            {
                time-=frames[i][2];
                i++;
            }
            if(images[i]!=null)
            {
                g.drawImage(images[i],x+frames[i][0],y+frames[i][1],Graphics.TOP|Graphics.LEFT);
            }
        }
        g.setFont(font);
        for(int i=0;i<lines.size();i++)
        {
            // selectedIndex counts wrapped lines, not messages; that line is drawn in the skin
            // colour behind bulletChar.
            g.setColor(i==selectedIndex?skin:0xFFFFFF);
            g.drawString(i==selectedIndex?bulletChar+" "+lines.elementAt(i):(String)lines.elementAt(i),x+margin,y+textOffset+i*font.getHeight(),Graphics.TOP|Graphics.LEFT);
        }
        // Once the current page is marked as shown, the skip label and arrow are left out.
        if(messageShown!=null&&messageShown[messageIndex])
        {
            return;
        }
        int foot=y+height-rowHeight/2;
        g.setColor(0xFFFFFF);
        g.drawString(skipLabel,x+margin,foot,Graphics.BASELINE|Graphics.LEFT);
        // The arrow appears only while later pages remain.
        if(arrowImage!=null&&messageIndex<messages.length-1)
        {
            g.drawImage(arrowImage,x+width-margin,foot,Graphics.VCENTER|Graphics.RIGHT);
        }
    }
}
