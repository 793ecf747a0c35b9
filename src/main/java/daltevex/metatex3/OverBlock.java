/*
 * Implements the \over tag, which draws a small mark such as an arrow, a tilde or dots above a
 * single body block. The parser gets a fresh instance through parseTag and passes the symbol name
 * as a text argument and the body as a block argument to setArgs. sizeSelf then reserves a strip
 * above the body, sized from the font's "x" metric, and paintSelf draws the mark in that strip.
 * The body's spacing values are passed through unchanged.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

public class OverBlock extends Block implements TagParser
{
    public static final int UNKNOWN=0;
    public static final int LEFTARROW=1;
    public static final int RIGHTARROW=2;
    public static final int TILDE=3;
    public static final int SINGLELINE=4;
    public static final int DOUBLELINE=5;
    public static final int LEFTRIGHTARROW=6;
    public static final int CDOT=7;
    public static final int DCDOT=8;
    public static final int TCDOT=9;

    private static String HANDLED_TAG="over";

    /**
     * Set by setArgs. A name it does not recognise leaves UNKNOWN, which paints nothing.
     */
    private int symType;
    public int getSymbolType(){return symType;}

    public OverBlock()
    {
        super(2);
    }

    public String[] getHandledTags()
    {
        return new String[]{HANDLED_TAG};
    }

    public Block parseTag(String name)
    {
        if(name.equals(HANDLED_TAG))
        {
            return new OverBlock();
        }
        else
        {
            throw new IllegalArgumentException("tag "+name+" is not supported by "+getClass().getName());
        }
    }

    //returns type of n-th argument: 0 - string, 1 - block, -1 - unsupported
    public int getArgType(int n)
    {
        if(n==0)
            return TEXT;
        else if(n<2)
            return BLOCK;
        else //default behaviour
            return ERROR;
    }

    //n-th element of vector v is a String for string arguments or a Block for block arguments
    //Returns true if these args is valid input
    public boolean testArgs(Vector v)
    {
        if(v.size()==2) return true; else return false;
    }

    public void setArgs(Vector v)
    {
        // Whitespace around the name is ignored, so "{ tilde }" matches.
        String symName=((String)v.elementAt(0)).trim();
        symType=UNKNOWN;
        if(symName.equals("rightarrow"))
        {
            symType=RIGHTARROW;
        }
        else if(symName.equals("leftarrow"))
        {
            symType=LEFTARROW;
        }
        else if(symName.equals("leftrightarrow"))
        {
            symType=LEFTRIGHTARROW;
        }
        else if(symName.equals("tilde"))
        {
            symType=TILDE;
        }
        else if(symName.equals("cdot") || symName.equals("dot"))
        {
            symType=CDOT;
        }
        else if(symName.equals("dcdot"))
        {
            symType=DCDOT;
        }
        else if(symName.equals("tcdot"))
        {
            symType=TCDOT;
        }
        // Only the body occupies a child slot; the symbol is drawn directly.
        blocks[0]=(Block)v.elementAt(1);
    }

    private int symw,symhh;

    private int radius;


//overriders of Block and internal functions
    public void sizeSelf()
    {
        //symbol size
        if(symType==TILDE)
        {
            // The tilde width is the body plus 3 pixels on each side, at least 12. For width 12,
            // radius=1+(int)(12/2.83)=5 and dh=5-(int)(7.07)/2=2, so the body sits 5 pixels lower.
            int dw=3;
            width=Math.max(12,blocks[0].width+2*dw);
            radius=1+(int)(width/(2*Math.sqrt(2)));
            int dh=(radius-(int)(radius*Math.sqrt(2))/2);
            coords[0].x=dw;
            coords[0].y=dh*2+1;
            ascent=blocks[0].ascent+dh*2+1;
            descent=blocks[0].descent;
        }
        else
        {
            MetaTexFont font=getFont();
            int[] metric=font.getSpaceMetric();
            // Dots get no side margin, so the block is exactly as wide as the body. Arrows get
            // half the first "x" metric on each side, at least 3.
            if(symType==CDOT||symType==DCDOT||symType==TCDOT)
                symw=0;
            else
                symw=Math.max(3,metric[0]/2);
            // The mark strip is 2*symhh+1 pixels tall. With an "x" metric of {8,10}, symhh=2 and
            // symw=4, so the body moves to (4,5) and the block grows 8 wider and 5 taller.
            symhh=Math.max(2,metric[1]/4);
            ascent=symhh*2+blocks[0].ascent+1;
            descent=blocks[0].descent;
            width=blocks[0].width+2*symw;
            coords[0].x=symw;
            coords[0].y=symhh*2+1;
        }
        // Spacing and text-edge values come from the body, so neighbours treat the over block like
        // its content.
        lspace=blocks[0].lspace;
        rspace=blocks[0].rspace;
        ltext=blocks[0].ltext;
        rtext=blocks[0].rtext;
    }

    public void paintSelf(Graphics g)
    {
        switch(symType)
        {
        // Arrows run along y=symhh+2, the middle of the strip. Their head strokes span from y=2 to
        // y=2*symhh+2 over symw pixels.
        case LEFTARROW:
            g.drawLine(1,symhh+2,width-1,symhh+2);
            g.drawLine(1,symhh+2,1+symw,2);
            g.drawLine(1,symhh+2,1+symw,symhh*2+2);
            break;

        case CDOT:
            drawDot(g);
            break;

        case DCDOT:
            // The translations add up to zero, leaving two dots 4 pixels apart and the origin
            // restored.
            g.translate(-2,0);
            drawDot(g);
            g.translate(4,0);
            drawDot(g);
            g.translate(-2,0);
            break;

        case TCDOT:
            // Dots land at -4, +4 and finally the centre, and the origin ends where it started.
            g.translate(-4,0);
            drawDot(g);
            g.translate(8,0);
            drawDot(g);
            g.translate(-4,0);
            drawDot(g);
            break;

        case TILDE:
        //draw tilde
        {
            // The tilde is four drawQuaver2 segments. Each is stepped right by radius minus
            // getQuaverWidth, and the last two are dropped by getQuaverWidth.
            MetaTexGraphics mg=new MetaTexGraphics(g);
            mg.drawQuaver2(2,2,0,radius);
            int w=radius-mg.getQuaverWidth();
            int h=mg.getQuaverWidth();
            mg.drawQuaver2(1,w,0,radius);
            mg.drawQuaver2(3,2*w,h,radius);
            mg.drawQuaver2(4,3*w-1,h,radius);
        }
        break;

        case SINGLELINE:
        g.drawLine(1,symhh+2,width-1,symhh+2);
            break;

        case RIGHTARROW:
            g.drawLine(1,symhh+2,width-1,symhh+2);
            g.drawLine(width-1-symw,2,width-1,symhh+2);
            g.drawLine(width-1-symw,2*symhh+2,width-1,symhh+2);
        break;

        case LEFTRIGHTARROW:
            g.drawLine(1,symhh+2,width-1,symhh+2);
            g.drawLine(width-1-symw,2,width-1,symhh+2);
            g.drawLine(width-1-symw,2*symhh+2,width-1,symhh+2);
            g.drawLine(1,symhh+2,1+symw,2);
            g.drawLine(1,symhh+2,1+symw,2*symhh+2);
        break;

        default:
        break;

        }
    }

    private void drawDot(Graphics g)
    {
        // Draws a 2-pixel oval centred horizontally near the top of the strip and sets its middle
        // pixel.
        g.drawOval((width-2)/2,3,2,2);
        g.drawLine(width/2,4,width/2,4);
    }
}
