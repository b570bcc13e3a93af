/*
 * Holds a dialog's text, button labels, selection and scroll offset, and draws it as a framed box
 * inset 10 px from the given area. BaseCanvas sends arrow keys to select and scroll and passes
 * fire to the session or the canvas. paint re-wraps the text on every call, clamps the scroll to
 * the wrapped line count and lays the buttons out along the bottom. The static wrap is also used
 * by BaseScreen for its help pages.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Alert
{
    public static final String[] BUTTONS_OK={"OK"};
    public static final String[] BUTTONS_YES_NO={"Yes","No"};
    public static final String[] BUTTONS_BACK={"OK","Back"};
    /**
     * GameSession.handleAlert acts only on type 0; the list form of create below uses type 4.
     */
    public int type;
    public String text;
    public String[] buttons;
    private int selected;
    private int scroll;
    private int frameColor;

    public static Alert create(GameContext context,int type,String text,String[] buttons)
    {
        Alert alert=new Alert();
        alert.type=type;
        alert.text=text;
        alert.buttons=buttons;
        // The frame colour is copied when the alert is built, so a later change to defaultSkin
        // does not recolour an existing alert.
        alert.frameColor=context.engine.defaultSkin;
        return alert;
    }

    public static Alert create(GameContext context,String text,String[] labels,int selected)
    {
        Alert alert=create(context,4,text,labels);
        alert.selected=selected;
        return alert;
    }

    public int getSelectedIndex()
    {
        return selected;
    }

    public void select(int step)
    {
        if(buttons.length>0)
        {
            // Adding the length before the modulo keeps a backward step non-negative: with 2
            // buttons, selected 0 and step -1 give (0-1+2)%2=1, which wraps to the last button.
            selected=(selected+step+buttons.length)%buttons.length;
        }
    }

    public void scroll(int step)
    {
        // Only the lower bound is kept here; paint caps the offset once the wrapped line count is
        // known.
        scroll=Math.max(0,scroll+step);
    }

    public static Vector wrap(String text,Font font,int width)
    {
        Vector lines=new Vector();
        StringBuffer line=new StringBuffer();
        int start=0;
        for(int i=0;i<=text.length();i++)
        {
            // A virtual newline after the last character flushes the final word and line.
            char c=i<text.length()?text.charAt(i):'\n';
            if(c==' '||c=='\n')
            {
                String word=text.substring(start,i);
                // A word that would push a non-empty line past width starts a new line; a single
                // word wider than width still goes on a line of its own, unsplit.
                if(line.length()>0&&font.stringWidth(line.toString()+" "+word)>width)
                {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                if(line.length()>0)
                {
                    line.append(' ');
                }
                line.append(word);
                // Each newline ends the line even when it is short, so "\n\n" yields an empty
                // entry, which is drawn as a blank line.
                if(c=='\n')
                {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                start=i+1;
            }
        }
        return lines;
    }

    public void paint(Graphics g,int width,int height)
    {
        Font font=BaseScreen.textFont;
        int lineHeight=font.getHeight();
        int x=10;
        int y=10;
        int w=width-2*x;
        int h=height-2*y;
        g.setFont(font);
        g.setColor(0x202040);
        g.fillRect(x,y,w,h);
        g.setColor(frameColor);
        g.drawRect(x,y,w,h);
        Vector lines=wrap(text,font,w-8);
        // Room is kept for one line of buttons plus 12 px: with h=220 and lineHeight=20,
        // (220-20-12)/20 gives 9 rows.
        int rows=(h-lineHeight-12)/lineHeight;
        // With 15 wrapped lines and 9 rows the offset is capped at 6, so the last page is always
        // full.
        scroll=Math.min(scroll,Math.max(0,lines.size()-rows));
        g.setColor(0xFFFFFF);
        for(int i=0;i<rows&&scroll+i<lines.size();i++)
        {
            g.drawString((String)lines.elementAt(scroll+i),x+4,y+4+i*lineHeight,Graphics.TOP|Graphics.LEFT);
        }
        int foot=y+h-lineHeight-4;
        int total=0;
        for(int i=0;i<buttons.length;i++)
        {
            total+=font.stringWidth(buttons[i])+12;
        }
        // When the labels plus 12 px each are wider than the box, only the selected label is
        // drawn, centred between '<' and '>'. Otherwise the whole group is centred, and the +6 is
        // half of the first label's padding.
        int first=total>w?selected:0;
        int last=total>w?selected:buttons.length-1;
        int bx=total>w?x+w/2-font.stringWidth(buttons[selected])/2:x+(w-total)/2+6;
        if(total>w)
        {
            g.drawString("<",x+4,foot,Graphics.TOP|Graphics.LEFT);
            g.drawString(">",x+w-4,foot,Graphics.TOP|Graphics.RIGHT);
        }
        for(int i=first;i<=last;i++)
        {
            g.setColor(i==selected?frameColor:0xFFFFFF);
            g.drawString(buttons[i],bx,foot,Graphics.TOP|Graphics.LEFT);
            bx+=font.stringWidth(buttons[i])+12;
        }
    }
}
