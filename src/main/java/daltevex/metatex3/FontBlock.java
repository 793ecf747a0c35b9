/*
 * Wraps one child block and changes how it looks: a color block takes hex text and a child and
 * paints the child in that color, while a style block takes only a child and passes a style down
 * to it. parseTag maps tag names to these blocks or to numeric TextBlocks, and the stored name
 * later picks underline or overline drawing. A null color marks the style form throughout.
 */
package daltevex.metatex3;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

/**
* Singe argument block that set properties of its argument.
*/
public class FontBlock extends Block implements TagParser
{
   private static String[] HANDLED_TAGS = new String[]{";", ":", ",",
                                                       "!", "italic",
                                                       "bold", "plain",
                                                       "underline",
                                                       "overline",
                                                       "color"
                                                      };
   private Color color;

   // style
   public static final int UNDERLINE = 4;
   /**
    * Together with UNDERLINE, uses bits 4 and 8, clear of the AWT Font style values 0, 1 and 2.
    */
   public static final int OVERLINE = 8;


   public Color getColor()
   {
      return color;
   }


   /**
    * Creates font color setting block.
    */
   public FontBlock()
   {
      this(Color.black);
   }

   public FontBlock(int s)
   {
      // A null color selects the single-argument style form in getArgType, setArgs and testArgs.
      this((Color)null);
      style = s;
   }

   /**
    * Creates simple font setting block.
    */
   public FontBlock(Color color)
   {
      super(1);
      this.color = color;
   }

   public String[] getHandledTags()
   {
      return HANDLED_TAGS;
   }

   public Block parseTag(String tagname)
   {
      FontBlock fb = null;

      if (tagname.equals("!"))
         return new TextBlock(-0.3);
      if (tagname.equals(","))
         return new TextBlock(0.2);
      if (tagname.equals(":"))
         return new TextBlock(0.5);
      if (tagname.equals(";"))
         return new TextBlock(1.0);
      // Unknown tags give null rather than an exception.
      if (tagname.equals("plain"))
         fb = new FontBlock(Font.PLAIN);
      else if (tagname.equals("bold"))
         fb = new FontBlock(Font.BOLD);
      else if (tagname.equals("italic"))
         fb = new FontBlock(Font.ITALIC);
      else if (tagname.equals("underline"))
         fb = new FontBlock(UNDERLINE);
      else if (tagname.equals("overline"))
         fb = new FontBlock(OVERLINE);
      else if (tagname.equals("color"))
         fb = new FontBlock();
      else
         return null;

      // The name must be set, since sizeSelf, paintSelf and setFontStyle branch on it.
      fb.setName(tagname);
      return fb;
   }

   //BLOCK'S METHODS

   public int getArgType(int i)
   {
      if (this.color == null)
         return (i < 1 ? BLOCK : ERROR);
      else
         return (i == 0) ? TEXT
                         : ((i == 1) ? BLOCK : ERROR);
   }

   /**
    * Sets argument and color.
    */
   public void setArgs(Vector args)
   {
      this.blocks[0] = (Block)args.elementAt((color == null) ? 0 : 1);
      if (this.color == null)
         this.blocks[0].setFontStyle(this.style);
      else
         {
            try
            {
               // Example: text ff0000 gives red; text that does not parse leaves the color as set
               // by the constructor.
               this.color = Color.decode("#" + (String)args.elementAt(0));
            }
            catch (NumberFormatException wtf)
            {}
         }
   }

   public boolean testArgs(Vector args)
   {
      if (args.size() == ((this.color == null) ? 1 : 2))
         return true;
      return false;
   }

   public void sizeSelf()
   {
      this.width   = blocks[0].width;
      this.ascent  = blocks[0].ascent;
      this.descent = blocks[0].descent;
      // Underline adds 2 pixels below the child for the line drawn at the bottom row; overline
      // adds 2 above and moves the child down by 2.
      if ("underline".equals(getName()))
        descent += 2;
      else
         if ("overline".equals(getName()))
         {
            ascent += 2;
            coords[0].y = 2;
         }
   }

   /**
    * Takes the child's spacing values as the wrapper's own.
    */
   protected void setSpaces()
   {
      this.lspace = blocks[0].lspace;
      this.rspace = blocks[0].rspace;
      this.ltext = blocks[0].ltext;
      this.rtext = blocks[0].rtext;
   }

   public boolean isText()
   {
      return blocks[0].isText();
   }

   public void paint(Graphics g)
   {
      // Saves the caller's color and restores it after painting so siblings are not tinted; style
      // blocks leave the color as is.
      Color oldColor = g.getColor();

      if (color != null)
         g.setColor(color);
      super.paint(g);
      g.setColor(oldColor);
   }

   public void paintSelf(Graphics g)
   {
      if ("underline".equals(getName()))
         g.drawLine(0, getHeight()-1, width-1, getHeight()-1);
      else
         if ("overline".equals(getName()))
            g.drawLine(0, 1, width-1, 1);
   }


   public void setFontStyle(int style)
   {
      // A plain block ignores styles pushed from an enclosing block, so its content keeps the
      // style it was given.
      if (!this.getName().equals("plain"))
         super.setFontStyle(style);
   }
}
