/*
 * Lays out a table of child blocks. Unnamed CellBlocks mixed into the flat child list act as
 * separators, and an ENDROW one, as made by parseTag for an endrow tag, starts a new row. sizeSelf
 * maps each ordinary child to a "row-col" key and sums row heights with vertical padding. It
 * stacks rows from y = 1 and places columns left to right, each separated from the next by its
 * widest cell plus 5. It then shifts each cell inside its column by its alignment, and centres the
 * table vertically on the baseline.
 */
package daltevex.metatex3;

import java.util.Hashtable;
import java.util.Vector;

public class ArrayBlock extends Block implements TagParser
{
  /**
   * The single tag this parser claims; parseTag accepts any name that ends with it, such as a
   * backslash-prefixed form.
   */
  private static String[] handledTags = {"endrow"};

  public String[] getHandledTags() {return handledTags;}

  public Block parseTag(String name)
     {
     // имя нам может прийти как \\endrow, но однозначно заканчиваться
     // на endrow
     if (name.endsWith("endrow"))
        {
        // The marker has no content; it is made with the type constructor, so its name stays empty
        // and sizeSelf treats it as a separator.
        return new CellBlock(CellBlock.ENDROW);
        }
     else
        throw new IllegalArgumentException(name + " is not supported by " + getClass().getName());
     }// parseTag

  private static final int vspace = 1;
  private static final int hspace = 1;
  private static final int DASH = 3;

  private int wcell;

  public int getArgType(int index) {return BLOCK;}

  /**
   * The child count comes only from the argument list, so both arrays are sized to it before
   * Block.setArgs fills them; the default constructor leaves them zero-length, and every child
   * would be dropped.
   */
  public void setArgs(Vector args)
     {allocate(args.size()); super.setArgs(args);}

  /**
   * Any non-empty argument list is accepted; an empty table is rejected.
   */
  public boolean testArgs(Vector args)
    {if (args.size() > 0) return true; else return false;} // testArgs

  public void sizeSelf()
       {
       Hashtable cells = new Hashtable();
       Hashtable heights = new Hashtable();
       int row = 0;
       int col = 0;
       int cols = 0;
       wcell = 0;
       for (int i = 0; i < blocks.length; i++)
          {
          // Only unnamed CellBlocks are separators; a CellBlock named "cell" is real content and
          // takes a grid slot like any other child.
          if (blocks[i] instanceof CellBlock && !"cell".equals(blocks[i].getName()))
            {
            CellBlock cell = (CellBlock) blocks[i];
            // A row ends only if it already holds a cell, so leading or repeated endrow markers
            // never create empty rows; cols keeps the widest row seen.
            if (cell.type == CellBlock.ENDROW)
              {
              if (cols < col) cols = col;
              if (col > 0)
                 {
                 row++;
                 col = 0;
                 }
              }
            else
              {
              // Other marker types take no grid slot; they only record the position at which they
              // occur.
              cell.col = col;
              cell.row = row;
              }
            }
          else
            {
            // Cells are keyed by a "row-col" string; the third child of row 1 becomes "1-2",
            // mapped to its index in blocks.
            cells.put(row + "-" + col, new Integer(i));
            col++;
            }
          }// for: строки-столбцы
         // A trailing row with no endrow still counts: for children a, b, endrow, c, d, e, the
         // rows count is 2 and cols is 3.
         int rows = row + (col > 0 ? 1 : 0);
         if (cols < col) cols = col;
         int height = 0;
         for (int i = 0; i < rows; i++)
            {
            int mh = 0;
            for (int j = 0; j < cols; j++)
               {
               Integer idx = (Integer) cells.get(i + "-" + j);
               if (idx != null) mh = Math.max(blocks[idx.intValue()].getHeight(), mh);
               }
             // Each row is as tall as its tallest cell plus vspace above and below; slots missing
             // from a short row are skipped.
             mh += 2 * vspace;
             heights.put(new Integer(i), new Integer(mh));
            height += mh;
            } // for: по строкам
         wcell += 2 * hspace;
         width = wcell * cols + cols + 1;
         // The total height is split so the table's middle sits on the baseline; an odd height
         // puts the extra pixel in the descent.
         ascent = height / 2;
         descent = height - ascent;

          // Each cell's top is placed at its row's top, with no vertical centring inside the row.
          int y = 1;
          for (row = 0; row < rows; row++)
             {
              int x = 1;
              for (col = 0; col < cols; col++)
                 {
                  Integer idx = (Integer) cells.get(row + "-" + col);
                  if (idx != null) coords[idx.intValue()].y = y;
                  x += wcell + 1;
                 }
              if (row == rows) break;
              int h = ((Integer) heights.get(new Integer(row))).intValue();
              y += h;
             } // for: heights
          // Column 0 starts at x = 1. Each later column starts 5 past the end of the widest cell
          // in the column before it, because maxw is refreshed only after a column is placed:
          // widths 10 and 7 give starts 1, 16 and 28.
          int x = 1;
          int maxw = getColumnWidth(0, rows, cells);
          for (row = 0; row < rows; row++)
              {
               Integer idx = (Integer) cells.get(row + "-" + 0);
               if (idx != null) coords[idx.intValue()].x = x;
              }
          for (col = 1; col < cols; col++)
             {
              x += maxw + 5;
              for (row = 0; row < rows; row++)
                 {
                  Integer idx = (Integer) cells.get(row + "-" + col);
                  if (idx != null) coords[idx.intValue()].x = x;
                 }
              maxw = getColumnWidth(col, rows, cells);
             }
          // Alignment pass: a cell is centred in its column by default, so a cell 4 wide in a
          // column 10 wide shifts by 3; a CellBlock's LEFT or RIGHT alignment overrides this.
          for (col = 0; col < cols; col++)
             {
              maxw = getColumnWidth(col, rows, cells);
              int shift = 0;
              for (row = 0; row < rows; row++)
                 {
                  Integer idx = (Integer) cells.get(row + "-" + col);
                  if (idx != null)
                   {
                   int i = idx.intValue();
                   shift = (maxw - blocks[i].width) / 2;
                   if (blocks[i] instanceof CellBlock)
                    {
                    CellBlock cb = (CellBlock) blocks[i];
                    if (cb.getAlign() == CellBlock.LEFT)
                       shift = 0;
                    else if (cb.getAlign() == CellBlock.RIGHT)
                       shift = maxw - blocks[i].width;
                    } // if
                   coords[i].x += shift;
                   } // if
                 }
             } // for: по столбцам
           // The width is the sum of the column widths, plus 5 between each pair, plus 1; columns
           // 10 and 7 give 10 + 7 + 5 + 1 = 23.
           int cwidth = 0;
           for (col = 0; col < cols; col++)
             {
              maxw = getColumnWidth(col, rows, cells);
              cwidth += maxw;
             } // for: по столбцам
           cwidth += 5 * (cols - 1);
           width = cwidth + 1;
        } // sizeSelf

  // вычисляет максимальную ширину столбца col
  private int getColumnWidth(int col, int rows, Hashtable cells)
      {
      // Rows with no cell in this column are skipped, so a column with no cells yields 0.
      int maxw = 0;
      for (int row = 0; row < rows; row++)
         {
          Integer idx = (Integer) cells.get (row + "-" + col);
          if (idx != null)
              {
              int i = idx.intValue ();
              if (blocks [i].width > maxw) maxw = blocks[i].width;
            }
         }
      return maxw;
      } // getColumnWidth

  } // ArrayBlock class
