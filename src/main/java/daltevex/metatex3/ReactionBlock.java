/*
 * Lays out a horizontal arrow with one block centred above it and one below, the arrow style
 * chosen by a text argument. setArgs receives the arrow name and the two blocks, and both children
 * are drawn one scale smaller. sizeSelf derives the arrowhead size from the font's space metric,
 * reserves extra height for the stacked double-arrow styles and places the children. paintSelf
 * then draws the arrow around the line y = ascent.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

public class ReactionBlock extends Block implements TagParser {
    private static String HANDLED_TAG = "reaction";

    public String[] getHandledTags() {
        return new String[]{ HANDLED_TAG };
    }

    /**
     * Works as a factory: the tag name is checked against the single handled tag, and a fresh
     * block is returned for the parser to fill.
     */
    public Block parseTag(String name) {
        if (name.equals(HANDLED_TAG))
            return new ReactionBlock();
        else
            throw new IllegalArgumentException(name+" is not supported by "+getClass().getName());
    }

    public String getArrowName() { return arrowName; }

    private String arrowName;
    private int arrw, arrhh; // arrow head size, derived from the font's space metric

    public ReactionBlock() {
        super(3);
    }

    public int getArgType(int n) {
        if (n == 0)
            return TEXT;
        else if (n == 1 || n == 2)
            return BLOCK;
        else
            return ERROR;
    }

    public boolean testArgs(Vector args) {
        if (args.size() == 3)
            return true;
        else
            return false;
    }

    /**
     * Argument 0 is the arrow name string and arguments 1 and 2 are the upper and lower blocks,
     * matching getArgType; testArgs has already required exactly three.
     */
    public void setArgs(Vector args) {
        arrowName = (String)args.elementAt(0);
        blocks[0] = (Block)args.elementAt(1);
        blocks[1] = (Block)args.elementAt(2);
    }


    protected void setChildrenScale(int newScale) {
        blocks[0].setScale(newScale-1);
        blocks[1].setScale(newScale-1);
    }

    public void sizeSelf() {
        int space[] = getFont().getSpaceMetric();

        // Example: a space metric 10 wide and 16 high gives arrw 5 and arrhh 4. The minimums of 3
        // and 2 keep the head visible in tiny fonts.
        arrw  = Math.max(3, space[0]/2);
        arrhh = Math.max(2, space[1]/4);

        // The two stacked styles draw lines at ascent±arrhh with heads reaching ±2*arrhh, so they
        // reserve twice the vertical room of single arrows.
        if (arrowName.equals("lrarrow") || arrowName.equals("rlarrow")) {
            ascent  = Math.max(1+blocks[0].getHeight(), 4*arrhh);
            descent = Math.max(1+blocks[1].getHeight(), 4*arrhh);
            width   = Math.max(blocks[0].width, blocks[1].width);
        } else {
            ascent  = Math.max(1+blocks[0].getHeight(), 2*arrhh);
            descent = Math.max(1+blocks[1].getHeight(), 2*arrhh);
            width   = Math.max(blocks[0].width, blocks[1].width);
        }

        // Non-empty labels get four spaces of padding. With both labels empty the arrow still gets
        // three spaces, e.g. 30 pixels for a 10-pixel space.
        if (width != 0) {
            width += 4*space[0];
        } else {
            width = 3*space[0];
        }

        coords[0].x = (width-blocks[0].width)/2;
        coords[0].y = 0;
        coords[1].x = (width-blocks[1].width)/2;
        // The lower block starts two pixels below the arrow line.
        coords[1].y = ascent+2;
    }



    public void paintSelf(Graphics gg) {
        // A name that matches none of the styles, or a null name, draws nothing.
        if (arrowName != null) {

            if (arrowName.equals("rightarrow")) {
                gg.drawLine(0, ascent, width-1, ascent);
                gg.drawLine(width-1, ascent, width-1-arrw, ascent-arrhh);
                gg.drawLine(width-1, ascent, width-1-arrw, ascent+arrhh);
            }
            if (arrowName.equals("leftarrow")) {
                gg.drawLine(0, ascent, width-1, ascent);
                gg.drawLine(0, ascent, arrw, ascent-arrhh);
                gg.drawLine(0, ascent, arrw, ascent+arrhh);
            }
            if (arrowName.equals("leftrightarrow")) {
                gg.drawLine(0, ascent, width-1, ascent);
                gg.drawLine(width-1, ascent, width-1-arrw, ascent-arrhh);
                gg.drawLine(width-1, ascent, width-1-arrw, ascent+arrhh);
                gg.drawLine(0, ascent, arrw, ascent-arrhh);
                gg.drawLine(0, ascent, arrw, ascent+arrhh);
            }

            // The upper line points right and the lower line points left; rlarrow below mirrors
            // this.
            if (arrowName.equals("lrarrow")) {
                gg.drawLine(0,       ascent-arrhh, width-1,       ascent-arrhh);
                gg.drawLine(width-1, ascent-arrhh, width-1-arrw,  ascent-2*arrhh);
                gg.drawLine(width-1, ascent-arrhh, width-1-arrw,  ascent);
                gg.drawLine(0,       ascent+arrhh, width-1,       ascent+arrhh);
                gg.drawLine(0,       ascent+arrhh, arrw,          ascent+2*arrhh);
                gg.drawLine(0,       ascent+arrhh, arrw,          ascent);
            }

            if (arrowName.equals("rlarrow")) {
                gg.drawLine(0,       ascent-arrhh,       width-1, ascent-arrhh);
                gg.drawLine(0,       ascent-arrhh,       arrw,    ascent-2*arrhh);
                gg.drawLine(0,       ascent-arrhh,       arrw,    ascent);

                gg.drawLine(0,       ascent+arrhh,       width-1, ascent+arrhh);
                gg.drawLine(width-1-arrw, ascent+2*arrhh,       width-1, ascent+arrhh);
                gg.drawLine(width-1-arrw, ascent,       width-1, ascent+arrhh);
            }

        }

    }



}
