/*
 * Serves two roles in tables. Made with a type code, it is a bare marker: ENDROW ends a row, and
 * other codes carry a line orientation in the high nibble and a style in the low nibble. Made with
 * no arguments, it is a block named "cell" that holds one child plus an alignment letter.
 */
package daltevex.metatex3;

import java.util.Vector;

public class CellBlock extends Block
  {

  public static int ENDROW = 0;
  public static int VERTICAL = 0x10;
  public static int HORIZONTAL = 0x20;

  public static int SOLID = 0;
  public static int DASHED = 1;

  int type;
  /**
   * Grid position filled in by ArrayBlock for markers other than ENDROW.
   */
  int row;
  int col;

  public static int CENTER = 0;
  public static int LEFT = 1;
  public static int RIGHT = 2;

  private int align;

  public int getAlign() 
  	{
  	return align;
  	} // getAlign
  
  /**
   * Orientation sits in bits 4 to 7 and style in bits 0 to 3, so HORIZONTAL | DASHED is 0x21.
   */
  public int getLineOrientation() {return type & 0xF0;}
  public int getLineStyle() {return type & 0xF;}
  public int getType() {return type;}

  
  public CellBlock() {super(); name = "cell";}

  public CellBlock(int type) {super(); this.type = type;}

  public int getArgType(int index)
     {return (index == 0 ? TEXT : (index == 1 ? BLOCK : ERROR));} 


  public void setArgs(Vector args) 
    {
    if ("cell".equals(name))
       {
       String alignSpec = (String) args.elementAt(0);
       // An empty spec or 'l' means left, 'c' centre and 'r' right; any other letter keeps the
       // current alignment, which starts as CENTER (0).
       if (alignSpec.length() == 0 || alignSpec.charAt(0) == 'l')
          align = LEFT;
       else if (alignSpec.charAt(0) == 'c')
          align = CENTER;
       else if (alignSpec.charAt(0) == 'r')
          align = RIGHT;
       // This changes the caller's vector, leaving only the content for super.setArgs.
       args.removeElementAt(0); // убрать оформление ячейки из аргументов
       allocate(1); // и довавить дочерний блок с собственно текстом ячейки
       } // if
    super.setArgs(args);
    } // setArgs 


  public boolean testArgs (Vector args)
  	{
  	// Only a "cell" checks its count: exactly an alignment spec and the content.
  	if ("cell".equals(name))
  	   {
  	   if (args.size() == 2)
  	   	{return true;}
  	   else
  	   	{return false;}
  	   }
  	else
  	   return true;
  	} // testArgs
  } // CellBlock class
