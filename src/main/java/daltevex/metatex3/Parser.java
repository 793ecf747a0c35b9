/*
 * Turns a MetaTeX source string into a tree of Block objects by recursive descent, and renders
 * such trees into images. Construction loads MetaTexProperties and registers every tag parser they
 * list. parse resets the cursor fields and descends through parse(int) and parseTag, which share
 * buf, pos, line and col, so these calls must run one at a time on an instance. Tags are resolved
 * first by registered TagParsers, then by symbols in the base font, then by a Block class found by
 * name.
 */
package daltevex.metatex3;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

//parser class for MetaTeX3; the parse state is kept in fields,
//so one parser must not be used by several threads at once
public class Parser implements Cloneable {

    //current position in buf, the first non-parsed character
    private String buf;
    /**
     * Length of buf, cached at each parse; a position at or past it means end of input.
     */
    private int len;
    /**
     * pos indexes buf; line and col start at 1 for each parse, and only next updates them.
     */
    private int pos,line,col;

    /**
     * Maps tag names to TagParsers. Registering the same name again replaces the earlier parser.
     */
    private Hashtable tags=new Hashtable();

    private MetaTexProperties props;
    public MetaTexProperties getProperties()
    {
        return props;
    }

    /**
     * 32-bit ARGB layout with alpha in the top byte. filterImage uses it so that a pixel value of
     * 0 is fully transparent.
     */
    private static ColorModel dcm=new DirectColorModel(32,0x00ff0000,0x0000ff00,0x000000ff,0xff000000);

    public Parser()
    {
        // A null path and locator fall back to the bundled resources.txt and the default locator
        // class.
        this((String)null,null);
    }

    public Parser(String path, String locatorClassName)
    {
        init(path,locatorClassName);
    }

    public Parser(Hashtable props)
    {
        init(props,null);
    }

    public Parser(Hashtable props, String fontLocatorClassName)
    {
        init(props,fontLocatorClassName);
    }

    private void init(Hashtable properties, String fontLocatorClassName) 
    {
        props=new MetaTexProperties(properties,fontLocatorClassName);
        registerParsers();        
    }

    private void init(String path, String locatorClassName) 
    {
        props=new MetaTexProperties(path,locatorClassName);
        registerParsers();
    }

    private void registerParsers()
    {
        //read and create parsers
        Vector parsers=props.getParsers();
        for(int i=0;i<parsers.size();i++)
        {
            // A class that fails to load aborts construction with a RuntimeException.
            registerTagParser((String)parsers.elementAt(i));
        }
    }

    //create image of the block
    public Image createBlockImage(Block b)
    {
        return createBlockImage(b,props.isTransparent());
    }

    private static Image createBlockImage(Block b, boolean trans)
    {        
        // an empty block is 0 by 0, which no image can be: its image is one pixel
        Dimension sz=new Dimension(Math.max(b.getSize().width,1),Math.max(b.getSize().height,1));
        Image image=ImageFactory.createImage(sz.width,sz.height);
        Graphics g=image.getGraphics();
        g.setColor(b.getBackground());
        g.fillRect(0,0,sz.width,sz.height);
        g.setColor(Color.black);
        // Reads the top-left pixel after the fill and before painting, so it holds the background
        // exactly as the image stores it.
        int[] bgpix=grabImage(image,1,1);
        b.paint(g);
        // Opaque images are returned as painted. Otherwise every pixel still equal to the
        // background loses its alpha, so 0xffffffff becomes 0x00ffffff, and a new image is built
        // with the default ARGB model.
        if(!trans)return image; else
        {
            int[] pix=grabImage(image,sz.width,sz.height);
            for(int i=0;i<sz.width*sz.height;i++)
            {
                if(pix[i]==bgpix[0]) pix[i]=pix[i]&0x00ffffff;
            }
            return ImageFactory.createImage(new MemoryImageSource(
                sz.width,sz.height,pix,0,sz.width));
        }
    }

    //make white pixels of img transparent, map other colors between fgcolor (black) and bgcolor (white)
    public static Image filterImage(Image img, int imgWidth, int imgHeight, Color bgcolor, Color fgcolor)
    {
        // Each channel is interpolated linearly: 0 maps to the foreground value and 255 to the
        // background value.
        int br=bgcolor.getRed(),bg=bgcolor.getGreen(),bb=bgcolor.getBlue();
        int fr=fgcolor.getRed(),fg=fgcolor.getGreen(),fb=fgcolor.getBlue();
        int[] pix=grabImage(img,imgWidth,imgHeight);
        for(int i=0;i<imgWidth*imgHeight;i++)
        {
            // Alpha is ignored in the white test, so any pixel with RGB 0xffffff becomes fully
            // transparent.
            if((pix[i]&0x00ffffff)!=0x00ffffff)
            {
                int alpha=(pix[i]&0xff000000)>>>24,
                red=(pix[i]&0x00ff0000)>>16,
                green=(pix[i]&0x0000ff00)>>8,
                blue=(pix[i]&0x000000ff);
                // With fg (0,0,255) and a white bg, a black pixel gets red 0*255/255+0=0 and blue
                // 0*0/255+255=255, so it turns blue. Grey 128 gives red and green 128 and blue
                // 255.
                red=red*(br-fr)/255+fr;
                green=green*(bg-fg)/255+fg;
                blue=blue*(bb-fb)/255+fb;
                // Non-white pixels come out fully opaque, whatever alpha they had.
                pix[i]=0xff000000|(red<<16)|(green<<8)|blue;
            }
            else
            {
                pix[i]=0; //fully transparent pixel
            }
        }
        ImageProducer ip= new MemoryImageSource(imgWidth,imgHeight,dcm,pix,0,imgWidth);
        return ImageFactory.createImage(ip);
    }

    public static int[] grabImage(Image image, int width, int height)
    {
        // Pixels come back row by row, with width values per row, as default ARGB ints.
        int[] pix=new int[width*height];
        PixelGrabber pg=new PixelGrabber(image,0,0,width,height,pix,0,width);
        try
        {
            // Waits for delivery of the pixels, and an interrupt is turned into an unchecked
            // exception.
            pg.grabPixels();
        }
        catch(InterruptedException e)
        {
            throw new RuntimeException("interrupted while grabbing pixels");
        }
        return pix;
    }

    //get character at curPos or -1 if EOF
    private int cur()
    {
        if(pos<len)return buf.charAt(pos);
        else return -1;
    }

    private boolean eof()
    {
        if(pos>=len) return true;
        return false;
    }

    //place curPos to next position and return new current char
    private int next()
    {
        // Line and column follow the character just entered, so after a newline the cursor is at
        // col 1 of the next line.
        pos++;
        if(pos<len)
        {
            int ch;
            //fix line and col:
            ch=buf.charAt(pos);
            if(ch=='\n')
            {
                col=1;
                line++;
            }
            else if(ch=='\t')
            {
                col+=8;
            }
            else
            {
                col++;
            }
            return ch;
        }
        else
        {
            // pos is clamped to len, so further calls keep returning -1.
            pos=len;
            return -1;
        }
    }

    //skip spaces, return current script character
    private int skip()
    {
        int ch=cur();
        // Only space, tab and newline are skipped; a carriage return is an ordinary character.
        while(!eof()&&(ch==' '||ch=='\t'||ch=='\n'))
        {
            ch=next();
        }
        return cur();
    }

    //parse a string
    public Block parse(String str) throws ParseException
    {
        // Resets the cursor so the same parser can be reused for successive strings.
        buf=str;
        len=buf.length();
        pos=0;
        col=1;
        line=1;
        // The root is sized only after the whole tree is built, and it spans the full input.
        Block ans=parse(-1);
        ans.sizeSelf();
        ans.setStart(0);
        ans.setEnd(len);
        return ans;
    }

    //parse one argument, it is either charater or {string}
    //if terminator =-1 it means EOF of script
    //otherwise it is some another character like }
    private Block parse(int terminator) throws ParseException
    {
        // start becomes the start of the wrapping Block when this group holds other than one
        // element.
        int start=pos,scriptsStart;
        Vector line=new Vector(1,5);
        while(true)
        {

            int ch=skip();

            if(ch==terminator) //note: if ch==-1 and terminator==-1 then we break it here
            {
                break;
            }
            else if(ch=='{')
            {
                // Recurses until the matching }, which is still the current character on return.
                // An unclosed group reaches end of input and throws in the inner call.
                next();
                line.addElement(parse('}'));
                next(); //skip }
            }
            else if(ch=='\\')
            {//tag
                line.addElement(parseTag());
            }
            else if(ch=='_'||ch=='^')
            {//upper or lower script
                scriptsStart=pos;
                // Index 0 is the superscript (^) and 1 the subscript (_).
                int idx=(ch=='^'?0:1);
                next();
                ch=skip();
                Block block;
                if(ch=='{')
                {
                    next();//skip {
                    block=parse('}');
                }
                else if(ch==-1)
                {
                    throw new ParseException("end of input reached",pos);
                }
                else
                {
                    // A single character script.
                    block=new TextBlock(props,(char)ch);
                }
                // This one call consumes either the } of a braced script or the single script
                // character.
                next();//skip } or the script character
                ScriptsBlock script;
                // A script that directly follows a ScriptsBlock attaches to it, so in "x_1^2" both
                // scripts share one ScriptsBlock whose var is x.
                if(line.size()>0&&line.elementAt(line.size()-1) instanceof ScriptsBlock)
                {
                    script=(ScriptsBlock)line.elementAt(line.size()-1);
                }
                else
                {
                    script=new ScriptsBlock();
                    script.setProperties(props);
                    // The preceding element becomes var; a script with nothing before it gets
                    // TextBlock(props,0.0) instead.
                    if(line.size()>0)
                        script.var=(Block)line.elementAt(line.size()-1);
                    else
                        script.var=new TextBlock(props,0.0);
                    script.setStart(scriptsStart);
                    line.addElement(script);
                }
                // The end moves forward with each attached script, and the scale is copied from
                // var.
                script.setEnd(pos);
                script.setScale(script.var.scale);
                if(idx==0)
                    script.addUpper(block);
                else
                    script.addLower(block);
            }
            else if(ch==-1)
            {
                throw new ParseException("end of input reached",pos);
            }
            else
            {
                // Any other character becomes a one-character text block. This includes a stray }
                // when no group is open.
                Block b=new TextBlock(props,(char)ch);
                b.setStart(pos);
                b.setEnd(pos+1);
                line.addElement(b);
                next(); //skip the character
            }//char TextBlock
        }

        // A single element is returned as it is. Zero elements or several are wrapped, so "ab"
        // yields a two-child Block and "{}" yields an empty one.
        if(line.size()!=1)
        {
            Block block=new Block(line.size());
            block.setArgs(line);
            block.setProperties(props);
            block.setStart(start);
            block.setEnd(pos);
            return block;
        }
        return (Block)line.elementAt(0);
    }

    //parse tag like "\tag{arg1}{arg2}..."
    private Block parseTag() throws ParseException
    {
        Block block;
        //current symbol is \, next symbol is first character of name of tag
        int start=pos;
        int ch=next();
        if(Character.isLetter((char)ch))
        {
            String name="";
            // The name is the longest run of letters after the backslash, so "\fracx" reads
            // "fracx".
            while(Character.isLetter((char)ch))
            {
                name+=(char)ch;
                ch=next();
            }
            //try external loader
            try
            {
                // The registered tag parser is tried first. Next comes a base-font symbol of that
                // name, which returns at once without reading arguments. Last comes a Block class
                // found by name.
                block=getExternalBlock(name);
            }
            catch(Exception e1)
            {
                if(FontCache.testSymbol(props.getFont(0),name))
                {
                    Block textBlock=new TextBlock(props,name);
                    textBlock.setStart(start);
                    textBlock.setEnd(pos);
                    return textBlock;
                }
                else
                //try native loader
                {
                    try
                    {
                        block=getNativeBlock(name);
                    }
                    catch(Exception e)
                    {
                        throw new ParseException(e.getMessage(),pos);
                    }
                }
            }
            block.setProperties(props);
            //block is ready
            Vector args=new Vector();
            //ch is a following character after the tag;
            //parse arguments here
            int n=0;
            // Arguments are consecutive {..} groups with whitespace allowed between them, and the
            // first other character ends the list.
            while(true)
            {
                ch=skip();
                if(ch!='{')
                {
                    break;
                }
                else
                {
                    // The block decides, position by position, whether an argument is raw text or
                    // a parsed subtree.
                    int type=block.getArgType(n);
                    if(type==Block.TEXT)
                    {
                        String text="";
                        boolean escape=false;
                        ch=next();
                        // In text arguments a backslash makes the next character literal and is
                        // itself dropped, so "a\}b" yields "a}b".
                        while(ch!=-1&&(escape||ch!='}'))
                        {
                            if(ch=='\\'&&!escape)
                            {
                                escape=true;
                            }
                            else
                            {
                                text+=(char)ch;
                                escape=false;
                            }
                            ch=next();
                        }
                        if(ch==-1)
                            throw new ParseException("unclosed param of tag \\"+name,pos);
                        args.addElement(text);
                    }
                    else if(type==Block.BLOCK)
                    {
                        next();//skip {
                        args.addElement(parse('}'));
                    }
                    else
                    {
                        throw new ParseException("bad params of tag \\"+name,pos);
                    }
                }
                // Consumes the closing } of either kind of argument.
                next();//skip }
                n++;
            }

            // All arguments are read before any are checked, and the check must pass before
            // setArgs runs.
            if(!block.testArgs(args))
            {
                throw new ParseException("bad params of tag \\"+name,pos);
            }
            block.setStart(start);
            block.setEnd(pos);
            block.setArgs(args);
        }
        else
        {
            //one character tag
            if(ch=='\\'||ch=='_'||ch=='^'||ch=='{'||ch=='}')
            {
                //one of reserved single-character name of tag
                block=new TextBlock(props,(char)ch);
            }
            else
            {
                //try to create external such block
                String name=(new Character((char)ch)).toString();
                // Any other single character is looked up only among registered tag parsers. A
                // trailing backslash also ends up here and is reported as an unknown tag.
                try
                {
                    block=getExternalBlock(name);
                    block.setProperties(props);
                }
                catch(Exception e)
                {
                    throw new ParseException("unknown tag \\"+(char)ch,pos);
                }
            }
            // Consumes the tag character, so pos ends just past it.
            next(); //now ch  is the first character after symbol
            block.setStart(start);
            block.setEnd(pos);
        }
        return block;
    }

    private Block getNativeBlock(String name) throws Exception
    {
        //by convention, native block names should start from lowercase character
        if(Character.isUpperCase(name.charAt(0)))
        {
            throw new IllegalArgumentException("wrong name "+name+". block names should start from lower case characters");
        }
        // "frac" maps to daltevex.metatex3.FracBlock. The class must be a Block with an accessible
        // no-argument constructor.
        String clName="daltevex.metatex3.";
        clName+=name.substring(0,1).toUpperCase();
        clName+=name.substring(1);
        clName+="Block";
        return (Block)Class.forName(clName).newInstance();
    }

    //returns block or throws exception
    private Block getExternalBlock(String name)
    {
        // An unregistered name throws, and parseTag treats that as the signal to try the next
        // lookup.
        TagParser parser=(TagParser)tags.get(name);
        if(parser==null)
        {
            throw new IllegalArgumentException("Parser for tag "+name+" is not registered");
        }
        return parser.parseTag(name);
    }

    public void registerTagParser(String name) 
    {        
        TagParser parser;
        try 
        {
            // Any Throwable, including class-loading errors, is printed to stderr and rethrown as
            // a RuntimeException.
            parser=(TagParser)Class.forName(name).newInstance();
        } 
        catch (Throwable e) 
        {
            String m="failed to load tag parser "+name+" due to "+e;
            System.err.println(m);
            e.printStackTrace();
            throw new RuntimeException(m);
        }
        // One parser may claim several tag names.
        String[] handledTags=parser.getHandledTags();
        for(int i=0;i<handledTags.length;i++)
        {
            tags.put(handledTags[i],parser);
        }
    }

    static String toString(int x)
    {
        // Renders x as exactly 8 lowercase hex digits, zero-padded and unsigned, so 255 gives
        // "000000ff" and -1 gives "ffffffff".
        String res="";
        for(int i=0;i<8;i++)
        {
            int d=(x&0xf);
            x=(x>>>4);
            res=Character.forDigit(d,16)+res;
        }
        return res;
    }

    public static void main(String[] args) throws Exception
    {
        String s="aa\\frac{a}{hello}";
        Parser parser=new Parser();
        Block b=parser.parse(s);
        final Image img=parser.createBlockImage(b);
        Canvas c=new Canvas(){
            public void paint(Graphics g)
            {
                // Aligns baselines. The shared baseline sits at the larger of the text ascent and
                // the block's shifted ascent, and the image is lowered by the difference so its
                // own baseline lands there.
                int fa=Math.max(g.getFontMetrics().getAscent(),b.getShiftedAscent());
                g.drawImage(img,0,fa-b.getShiftedAscent(),this);
                // The sample text follows the image on the same baseline.
                g.drawString("hello",img.getWidth(this),fa);
            }

            public Dimension getSize()
            {
                return new Dimension(200,200);
            }
        };
        Frame f=new Frame("MetaTeX debug");
        f.setLayout(new GridBagLayout());
        GridBagConstraints gbc=new GridBagConstraints();
        gbc.insets=new Insets(20,20,20,20);
        f.add(c,gbc);
        f.pack();
        f.setVisible(true);        
    }
}
