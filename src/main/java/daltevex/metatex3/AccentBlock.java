/*
 * Stacks two child blocks on top of one another, centred horizontally and sharing one baseline, so
 * one child overlays the other. The box takes the larger width, ascent and descent of the two
 * children.
 */
package daltevex.metatex3;

import java.util.Vector;

public class AccentBlock extends Block 
{

    public AccentBlock()
       {super(2);} 
       

    
    public int getArgType(int index)
      {return (index < 2 ? BLOCK : ERROR);}
      
    
    public void sizeSelf()
       {
       width = Math.max(blocks[0].width, blocks[1].width);
       ascent = Math.max(blocks[0].ascent, blocks[1].ascent);
       descent = Math.max(blocks[0].descent, blocks[1].descent);
       for (int i = 0; i < 2; i++) 
         {
         // Centring example: a width of 10 and a child 4 wide put that child at x = 3.
         coords[i].x = (width - blocks[i].width) / 2;
         coords[i].y = ascent - blocks[i].ascent;
         }
       }
    
    public boolean testArgs(Vector args)
      {
      if (args.size() == 2) 
        return true;
      else
        return false;
      } // testArgs
      
    } // AccentBlock class
