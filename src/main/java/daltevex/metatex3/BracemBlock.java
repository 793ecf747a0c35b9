/*
 * Wraps one child block in a pair of delimiters given by a two-character string: parentheses,
 * square or curly brackets, '|', the corner marks 'c', 'C', 'f', 'F', or blank. When the child is
 * text and the pair is exactly "(" and ")", the parentheses are laid out as text glyphs through an
 * inner three-part Block. Otherwise sizeSelf makes the delimiters twice the child's larger half in
 * height, and paintSelf draws them with lines and curve pieces. paintSelf reads the delimiter
 * widths and the small-child flag that sizeSelf stores, so sizing must come first.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

public class BracemBlock extends Block
  {
  public char getLBrace() 
    {
    return lbrace;
    } // getLBrace
    
  public char getRBrace() 
    {
    return rbrace;
    } // getRBrace

  /**
   * Base delimiter width in pixels; parentheses lose 2 of it unless the child is narrow.
   */
  private static int BRACE_WIDTH = 8;
  private char lbrace;
  private char rbrace;
  private int lwidth;
  private int rwidth;
  /**
   * Set by sizeSelf when the child is under 6 pixels wide; it widens parentheses and drops their
   * drawing inset.
   */
  private boolean smallChild;

  /**
   * The inner row built in the text-parentheses case; paintSelf paints it in place of drawn
   * delimiters.
   */
  private TextBlock lBraceBlock;
  private TextBlock rBraceBlock;
  private Block b;

  public BracemBlock() 
  	{
  	// One slot only, for the wrapped child; the delimiter characters live in lbrace and rbrace,
  	// not in a child block.
  	super(1);
  	}

  public int getArgType(int index)
     {return (index == 0 ? TEXT : (index == 1 ? BLOCK : ERROR));}

  public boolean testArgs(Vector args)
     {if (args.size() == 2) 
        return true;
     else
        return false;
     } // testArgs 

  public void setArgs(Vector args)
     {
      // Argument 0 is the delimiter string and argument 1 the child. A missing character becomes a
      // blank delimiter, so "(" alone gives '(' and ' '.
      blocks[0] = (Block) args.elementAt(1);
      String arg = (String) args.elementAt(0);
      lbrace = arg.length() < 1 ? ' ' : arg.charAt(0);
      rbrace = arg.length() < 2 ? ' ' : arg.charAt(1);
     } // setArgs


  public void sizeSelf() 
     {
      smallChild = blocks[0].width < 6; //чиста эмпирически

      if (blocks[0].isText() && lbrace == '(' && rbrace == ')')
   	   {
   	   // круглые скобки вокруг текста рисуются как текстовые символы
   	   try
   	      {
   	      lBraceBlock = new TextBlock(props, '(');
   	      rBraceBlock = new TextBlock(props, ')');
	   	  b = new Block(3);
	   	  Vector parts = new Vector();
          parts.addElement(lBraceBlock);
          parts.addElement(blocks[0]);
          parts.addElement(rBraceBlock);
          b.setArgs(parts);
          b.setProperties(props);
          b.setScale(scale);
	   	  b.getSize();
	   	  width = b.getWidth();
	   	  ascent = b.ascent;
	   	  descent = b.descent;
	   	  // The child's own offset is copied from the inner row's middle slot, so it matches where
	   	  // the text layout puts it. Any failure above is printed and leaves the size fields as
	   	  // they were.
	   	  coords[0].x = b.coords[1].x;
	   	  coords[0].y = b.coords[1].y;
         } // try
         catch (Exception e)
           {e.printStackTrace();}
   	   } // if
   	  else
   	   {
   	    // The delimiters are symmetric about the baseline: a child with ascent 10 and descent 4
   	    // gives height 20, ascent 10 and descent 10, so the child sits at y = 0.
   	    int height = Math.max(blocks[0].ascent, blocks[0].descent) * 2;
        lwidth = braceWidth(lbrace, height);
        rwidth = braceWidth(rbrace, height);
        width = blocks[0].width + lwidth + rwidth;
        ascent = height / 2;
        descent = height - ascent;
        coords[0].x = lwidth;
        coords[0].y = ascent - blocks[0].ascent;
       } // else
    } // sizeSelf


  /**
   * Parentheses are 6 wide, or 8 around a narrow child; square and curly brackets are 8; corner
   * marks are a fifth of the height, so 20 gives 4; '|' is 3 and a blank is 1. Any other character
   * gets 0 and drawBrace draws nothing for it.
   */
  private int braceWidth(char brace, int height)
     {
	  if (brace == '(' || brace == ')')
	     {
		 return BRACE_WIDTH - ( smallChild ? 0 : 2);
	     }
	  else if (brace == '[' || brace == ']')
	     {
	     return BRACE_WIDTH;
         }
	  else if (brace == '{' || brace == '}')
	     {
		 return BRACE_WIDTH;
         }
	  else if (brace == 'f' || brace == 'c')
         {
	     return (int) (height * 0.2);
         }
	  else if (brace == 'F' || brace == 'C')
         {
	     return (int) (height * 0.2);
         }
	  else if (brace == '|')
         {
	     return 3;
         }
	  else if (brace == ' ')
	     {
	     return 1;
 	     }
	 else
	    {
	    return 0;
	    } // else
    } // braceWidth

  public void paintSelf(Graphics g) 
   {
    if (blocks[0].isText() && lbrace == '(' && rbrace == ')')
   	  {
   	  b.paint(g);
   	  } // if
    else
      {
      int x1 = 0;
      int x2 = lwidth + blocks[0].width;
      // The drawn height is always even, so y works out to 0 and each delimiter spans the full
      // block height.
      int y = ascent - getHeight() / 2;
      drawBrace(g, lbrace, x1, y, lwidth, getHeight());
      drawBrace(g, rbrace, x2, y, rwidth, getHeight());
      } // else
   } // paintSelf

  private void drawBrace(Graphics g, char brace, int x, int y, int w, int h)
     {
	  MetaTexGraphics mg = new MetaTexGraphics(g);
	  // Shapes are drawn in a frame moved to the delimiter's own column, in local coordinates from
	  // 0 to w and 0 to h; the move is undone at the end.
	  g.translate(x, y);
	  if (brace == '(')
	     {
		 // A parenthesis is two drawQuaver pieces, one at the top and one at the bottom, with
		 // radius twice BRACE_WIDTH, joined by a vertical line that stops getQuaverHeight short of
		 // each end; d shifts the whole shape unless the child is narrow.
		 int d = smallChild ? 0 : 1;
	     int r = 2 * BRACE_WIDTH;
		 mg.drawQuaver(2, d, 0, r);
		 g.drawLine(1 + d, mg.getQuaverHeight(),
                      1 + d, h - mg.getQuaverHeight());
		 mg.drawQuaver(3, d, h - mg.getQuaverHeight(), r);
	     }
	  else if (brace == ')')
	     {
		 int d = smallChild ? 0 : -3;
		 int r = 2 * BRACE_WIDTH;
	     mg.drawQuaver(1, 2 + d, 0, r);
		 g.drawLine(d + mg.getQuaverWidth(), mg.getQuaverHeight(),
                      d + mg.getQuaverWidth(), h - mg.getQuaverHeight());
		 mg.drawQuaver(4, 2 + d, h - mg.getQuaverHeight(), r);
         }
	 else if (brace == '{' || brace == '}')
	     {
	     // Curly braces use r = 4, with four drawQuater pieces at the top, either side of the
	     // middle h / 2, and at the bottom, joined by two vertical lines at x = r.
	     int r = BRACE_WIDTH / 2;
		 if (brace == '{')
		    {
		    mg.drawQuater(2, 2 * r - 1, r, r);
		    mg.drawQuater(4, 1, h / 2 - r + 1, r);

            mg.drawQuater(1, 1, h / 2 + r - 1, r);
		    mg.drawQuater(3, 2 * r - 1, h - r, r);
		    }
         else
            {
            mg.drawQuater(1, 1, r, r);
		    mg.drawQuater(3, 2 * r - 1, h / 2 - r + 1, r);

            mg.drawQuater(2, 2 * r - 1, h / 2 + r - 1, r);
		    mg.drawQuater(4, 1, h - r - 1, r);
            } // else
		  g.drawLine(r,r, r, h / 2 - r);
		  g.drawLine(r,h - r - 1, r, h / 2 + r);
	   } // if
	 else if (brace == '[' || brace == ']')
	    {
		// Square brackets are a vertical stroke at the outer edge with serifs reaching to the
		// middle of the width, inset 1 pixel from the top and bottom.
		if (brace == '[')
		   {
		   g.drawLine(1, 1, w / 2, 1);
		   g.drawLine(1, h - 2, w / 2, h - 2);
		   g.drawLine(1, 1, 1, h-2);
		   }
		if (brace == ']')
		   {
		   g.drawLine(w - 2, 1, w / 2, 1);
		   g.drawLine(w - 2, h - 2, w / 2, h - 2);
           g.drawLine(w - 2, 1, w - 2, h - 2);
		   }
		} // else
	  else if (brace == '|')
		g.drawLine(1,0, 1, h);
	  else if (brace == 'c' || brace == 'C' ||
	           brace == 'f' || brace == 'F')
	      {
		  // A lower-case letter puts the vertical stroke on the right and an upper-case one on the
		  // left; 'f' and 'F' put the horizontal stroke at the bottom, 'c' and 'C' at the top.
		  int px = Character.isLowerCase(brace) ? w - 2 : 1;
	      int py = Character.toLowerCase(brace) == 'f' ? h - 2 : 1;
	      g.drawLine(px, 1, px, h - 2);
	      g.drawLine(1, py, w - 2, py);
		  } // else
	  g.translate(-x, -y);
     } // drawBrace

   } // BracemBlock
