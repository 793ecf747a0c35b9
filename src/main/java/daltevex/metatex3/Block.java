/*
 * Base node of a layout tree for typeset formulas: each block owns child blocks and their offsets,
 * and it measures and paints itself from them. getSize measures the children first, copies their
 * edge flags, lays the block out with sizeSelf and sets its edge gaps, then caches the result so a
 * tree is measured once. setProperties and setScale must come earlier, because fonts and spacing
 * are read from props. A plain Block places its children in a row on one baseline, while
 * subclasses override argument handling, sizing and paintSelf; paint draws the children before the
 * block's own marks.
 */
package daltevex.metatex3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Vector;

public class Block implements Cloneable
{
    
/**
 * Only a plain Block, never a subclass, counts as text here, and only if it has children and each
 * of them is text; the check recurses down the tree.
 */
public boolean isText() 
   {
   if (this.getClass().equals (Block.class))
      {
      if (blocks.length == 0) return false;                
      for (int i = 0; i < blocks.length; i++)
         {
         if (!blocks[i].isText()) return false;
         } // for
      return true;
      } // if
   else
      return false;
   } // isText

  /**
   * Argument kinds returned by getArgType: a raw string, a parsed child block, or no argument at
   * that index.
   */
  public static final int TEXT  = 0;
  public static final int BLOCK = 1;
  public static final int ERROR = -1;

  protected int width = 0;
  protected int ascent = 0;
  protected int descent = 0;
  /**
   * Gaps wanted to the left and right of this block when it sits in a row; ltext and rtext mark
   * whether each edge is text, which decides in sizeSelf how neighbouring gaps combine.
   */
  protected int lspace = 0;
  protected int rspace = 0;
  protected boolean ltext = false;
  protected boolean rtext = false;
  /**
   * ERROR means no style has been set yet; getFontStyle then reports plain.
   */
  protected int style = ERROR;
  protected int scale = 0; // уровень экспонентовости - 
  						   // определяет размер шрифта
  protected Color background = Color.white;
  
  // координаты в строке с текстом 
  private int start;
  /**
   * Span of this block in the source text, as set by setStart and setEnd; contains and getLength
   * work on it.
   */
  private int end;
  
  /**
   * Parallel arrays: coords[i] is the top-left offset of blocks[i] inside this block, and allocate
   * always makes them the same length.
   */
  protected Block[] blocks;
  protected Point[] coords;
  
  protected MetaTexProperties props;

  protected String name = "";
  
  protected static Toolkit toolkit = Toolkit.getDefaultToolkit();

  /**
   * Cached result of getSize; it is private and never cleared here, so later calls return it even
   * after children or scale change.
   */
  private Dimension size;

  /**
   * Soft-delete flag, set by remove and cleared recursively by restore; deleted children stay in
   * the arrays.
   */
  private boolean deleted;


  public Block()
     {this(0);}

  public Block(int n)
    {allocate(n);}// constructor

  /**
   * Replaces both arrays with new ones of length n, dropping any earlier children; every offset
   * starts at (0, 0).
   */
  protected void allocate(int n)
     {
      blocks = new Block[n];
      coords = new Point[n];
      for (int i = 0; i < n; i++)
      	 coords[i] = new Point();
     } // allocate

  public Block[] getChildren() { return blocks; }

  public Point[] getChildrenCoords() { return coords; }
  
  public int getLspace() { return lspace; }

  public int getRspace() { return rspace; }

  public boolean getLtext() { return ltext; }

  public boolean getRtext() { return rtext; }

  public void setStart (int start)
  	{
  	this.start = start;
  	}

  public int getStart ()
  	{
  	return start;
  	}

  public void setEnd (int end)
  	{
  	this.end = end;
  	}

  public int getEnd ()
  	{
  	return end;
  	}
  	
  public int getLength()
  	{
  	return end - start;
  	}
  	
  /**
   * Containment is inclusive at both ends, so a block contains itself and any block with an equal
   * span.
   */
  public boolean contains (Block b)
  	{
  	if (end >= b.getEnd() && start <= b.getStart()) return true;
  	else return false;
  	}

  public Color getBackground() {return background;}

  public void setBackground(Color color)
  	{
     // The new colour is pushed recursively to all non-null children, replacing whatever they had.
     background = color;
     for (int i = 0; i < blocks.length; i++) 
       if (blocks[i] != null) blocks[i].setBackground(color);
    } // setBackground
      

  public int getInternalStyle() {return style;}
  
  public int getFontStyle() {return style == ERROR ? Font.PLAIN : style;}

  /**
   * The first call stores the style as given. Later calls OR the bits together only when both the
   * old and the new style are non-plain, so bold then italic gives bold|italic, a plain request
   * never clears bold, and a block already set to plain stays plain. Children receive the raw
   * requested style and apply the same rule themselves.
   */
  public void setFontStyle(int style)
     {
     if (this.style == ERROR)
       {this.style = style; }
     else
       if ((this.style != Font.PLAIN) && (style != Font.PLAIN))
          {this.style = this.style | style; }
      for (int i = 0; i < blocks.length; i++) 
        if (blocks[i] != null) blocks[i].setFontStyle(style);
    } // setFontStyle

  protected MetaTexFont getFont()
    {return props.getFont(scale).getStyled(getFontStyle());}

  /**
   * Depth-first search that returns this block or the first matching descendant in child order, or
   * null if there is none.
   */
  public Block getBlockByName(String blockName)
    {
     if (blockName.equals(name)) // если это текущий
        {
        return this;
        } // if
     for (int i = 0; i < blocks.length; i++) 
      {
      if (blocks[i] != null) 
         {
         Block res = blocks[i].getBlockByName(blockName);         
         if (res != null) return res;
         } // if
      } // for
    // ничего нет
    return null;
    } // getBlockByName 


  public final int getWidth()
     {return width;}

  public final int getHeight()
     {return ascent + descent;}

  public final int getAscent()
     {return ascent;}
     
     

  /**
   * Raises the ascent by entry 2 of the base-scale font's metric array minus half that font's
   * size; needs props to be set.
   */
  public final int getShiftedAscent()
    {
    MetaTexFont font = props.getFont(0);
    int[] metric = font.getFontMetric();
    int shift = metric[2] - font.getSize() / 2;
    return ascent + shift;
    }// getShiftedAscent

  public final int getDescent()
     {return descent;}

  public String getName()
     {return name;} // getName

  public void setName(String newName)
     {name = newName;}

  public int getArgType(int index) {return ERROR;}

  public Object getProperty(String name)
    {return props.get(name);}

  public void setProperties(MetaTexProperties properties)
    {this.props = properties;}
    
  public int getScale() {return scale;}
  
  /**
   * The scale cascades through the whole subtree, so every descendant ends at this value unless it
   * is set again later.
   */
  public void setScale(int value) {scale = value; setChildrenScale(value);}
  
  protected void setChildrenScale(int value)
     {
     for (int i = 0; i < blocks.length; i++)
        {
        if (blocks[i] != null)
         {blocks[i].setScale(value); }
        } // for
     } // setChildrenScale
     
  /**
   * Children are measured first because sizeSelf reads their widths and ascents, and setBorders
   * and setSpaces copy their edge flags and gaps.
   */
  public Dimension getSize()
     {
     if (size == null)
       {
       for (int i = 0; i < blocks.length; i++)
             {
             if (blocks[i] != null) {blocks[i].getSize(); }
            }        
       setBorders();
       sizeSelf();
       setSpaces();    
       size = new Dimension (width, getHeight());       
       } // if
     return size;
     } // getSize  

  public boolean isDeleted()
    {return deleted;}

  public void setDeleted(boolean v)
    {deleted = v;}

  /**
   * Marks only the first slot that holds this exact instance, compared by identity; the array
   * itself is left unchanged.
   */
  public void remove(Block b)
     {
     for (int i = 0; i < blocks.length; i++)
        if (blocks[i] == b)
       {blocks[i].setDeleted(true); break;}
     } // remove

  /**
   * Null and deleted children both count as absent, so a block with no children is empty.
   */
  public boolean isEmpty()
    {
     for (int i = 0; i < blocks.length; i++)
        if (blocks[i] != null && !blocks[i].isDeleted())
      {return false;}
     return true;
     } // isEmpty

  public void restore()
     {
     setDeleted(false);
     for (int i = 0; i < blocks.length; i++)
         {if (blocks[i] != null) {blocks[i].restore(); }}
     } // restore


  /**
   * The graphics origin is moved to each child's offset and moved back afterwards, so each child
   * paints in its own coordinates; paintSelf runs last, on top of the children.
   */
  public void paint(Graphics g)
     {
      for (int i = 0; i < blocks.length; i++)
         {
         if (blocks[i] != null)
            {
            Point loc = coords[i];
            g.translate(loc.x, loc.y);
			blocks[i].paint(g);
            g.translate(-loc.x, -loc.y);
            } // if
         } // for
      paintSelf(g);
     } // paint

  protected void paintSelf (Graphics g)
  	{};

  public void setArgs(Vector args)
     {
      // Copies only as many arguments as there are slots, and extra arguments are ignored. A
      // non-Block argument, such as a string, leaves its slot as it was. The current scale is then
      // pushed to the new children.
      int count = Math.min(args.size(), blocks.length);
      for (int i = 0; i < count; i++)
      	{
      	if (args.elementAt(i) instanceof Block)
      		blocks[i] = (Block) args.elementAt(i);
      	}
      setChildrenScale(scale);
     } // setArgs

  public boolean testArgs(Vector args)
     {return true;}

  protected void setBorders()
    {
    // Only a plain Block takes text-edge flags, from its first and last children; subclasses keep
    // the defaults unless they set the flags themselves.
    if (!this.getClass().equals(Block.class)) return;
    if (blocks.length == 0) return;
    if ((blocks[0]) != null)
       ltext = blocks[0].ltext;
    if (blocks[blocks.length - 1] != null)
       rtext = blocks[blocks.length - 1].rtext;
    } // setBorders
  
  
  protected void setSpaces()
     {
    // A plain Block takes its outer gaps from its first and last children. Any other block splits
    // the "space" property between its sides, with the odd pixel going right: space 5 gives lspace
    // 2 and rspace 3. A missing or non-Integer property, or unset props, leaves both at 0.
    if (this.getClass().equals(Block.class))
       {
       if (blocks.length == 0) return;
       if ((blocks[0]) != null) lspace = blocks[0].lspace;
       if (blocks[blocks.length - 1] != null)
          rspace = blocks[blocks.length - 1].rspace;
       } // if
    else
      {
      int space;
      try
        {space = ((Integer)getProperty("space")).intValue();
        rspace = space - (lspace = space / 2); }
      catch (Exception e) {rspace = lspace = 0;}
      }
    } // setSpaces


    protected void sizeSelf()
       {
       // Default row layout: each child's top is set to ascent minus its own ascent, which puts
       // all children on one baseline. Every slot must hold a child.
       descent = ascent = 0;
       for (int i = 0; i < blocks.length; i++)
          {
          ascent = Math.max(ascent, blocks[i].ascent);
          descent = Math.max(descent, blocks[i].descent);
          } // for
       // горизонтальный размер
       boolean leftText = false;
       boolean rightText = false;
       int x = 0;
       int maxX = 0;
       int minX = 0;
       for (int i = 0; i < blocks.length; i++)
          {
          // текстовая ли граница у левого соседа
          if (i > 0) leftText = blocks[i - 1].rtext;
          // теперь с правой
          rightText = blocks[i].ltext; 
          // When both touching edges are text, or neither is, both gaps are added; when only one
          // is text, only the gap of the non-text side counts. The first child gets no leading
          // gap, so with rspace 2 and lspace 3 after a child 10 wide, the second child lands at 15
          // in the matching case.
          if (leftText && rightText)
             {
             x += blocks[i - 1].rspace + blocks[i].lspace;
             } // if, both text
          else
            {// одна или ни одной из частей нет
            if (i > 0) // для первого блока лево пропускается
               {
               if (!leftText) x += blocks[i - 1].rspace;
               if (!rightText) x += blocks[i].lspace;
               } // if
            } // else
           // Negative gaps can push a child left of 0; minX records the furthest such overhang.
           if (x < minX) minX = x;
           coords[i].x = x;
           coords[i].y = ascent - blocks[i].ascent;
           x += blocks[i].width;
           if (x > maxX) maxX = x;
         } // for
       width = maxX;
       // With minX = -3, every child moves 3 to the right and the width grows by 3.
       if (minX < 0) //левый размер выходит за пределы текущего
          {
          // все координаты нужно сдвинуть вправо
          // а width, естественно, увеличить на эту велечину
          for (int i = 0; i < blocks.length; i++)
             {coords[i].x -= minX;}
          width -= minX;
          } // if
    } // sizeSelf
    
    public Object clone()
    	{
    	try
    	   {
    	   // super.clone shares the blocks and coords arrays with the original, so the clone gets
    	   // arrays of its own before the loop below fills them.
    	   Block block = (Block) super.clone();
    	   block.blocks = new Block[blocks.length];
    	   block.coords = new Point[coords.length];
    	   // The clone gets its own Color and its own properties object from props.clone; the
    	   // cached size and the source span are copied as they stand by super.clone.
    	   block.background = new Color(background.getRGB());
           // the empty script slots of a ScriptsBlock have no properties, and some blocks leave a
           // slot null
           if (props != null) block.props = (MetaTexProperties) props.clone();
    	   // клонировать подчиненные блоки
    	   for (int i = 0; i < blocks.length; i++)
    	   	  {
    	   	  // Children are cloned recursively and null slots stay null; every slot gets a new
    	   	  // Point.
    	   	  if (blocks[i] != null) block.blocks[i] = (Block) blocks[i].clone();
    	   	  // клонировать координаты (Point)
    	   	  block.coords[i] = new Point(coords[i].x, coords[i].y);
    	   	  } // for
    	   return block;
    	   } // try
    	catch (CloneNotSupportedException e)
           {
           // не должно быть
           throw new RuntimeException(e.getMessage());
           } // catch
    	} // clone
    
    public String toString()
      {
      return "Block[" + start + ", " + end + "]";
      }

    } // Block
