/*
 * Stacks a main block and a label with a horizontal brace or bracket between them, placed above or
 * below the main block. parseTag picks the shape from the tag's suffix and the side from the
 * "over" prefix. The label is drawn one scale smaller. sizeSelf keeps the main block's baseline as
 * this block's baseline, and paintSelf draws in the BRACE_WIDTH+2 band between the children.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

    public class WideBraceBlock extends Block implements TagParser {

        private static String HANDLED_TAGS[] = new String[]{"overbrace", "underbrace", "overbracket", "underbracket"};

        public String[] getHandledTags() { return HANDLED_TAGS; }

        public Block parseTag(String name) {
            // Example: "underbracket" gives over false and type BRACKET.
            boolean over = name.startsWith("over");
            int     type;
            if (name.endsWith("brace"))
                type = BRACE;
            else if (name.endsWith("bracket"))
                type = BRACKET;
            else
                throw new IllegalArgumentException(name+" is not supported by "+getClass().getName());
            return new WideBraceBlock(type, over);
        }

        public static final int BRACE    = 0;
        public static final int BRACKET  = 1;

        private static int BRACE_WIDTH = 8;
        /**
         * The minimum width of 18 leaves room for the brace's end and centre curves, each
         * BRACE_WIDTH/2 = 4 wide.
         */
        private static int MIN_WIDTH  = 2*BRACE_WIDTH+2;

        private int     type;
        private boolean over;
        private char lbrace;
        private char rbrace;

        public int     getType() { return type; }
        public boolean isOver()  { return over; }

        private int lwidth = 0;
        private int rwidth = 0;

        /**
         * Allocates no children; the blocks that parseTag returns use the two-argument
         * constructor.
         */
        public WideBraceBlock() {
        }

        public WideBraceBlock(int type, boolean over) {
            super(2);
            this.type = type;
            this.over = over;
        }

        public int getArgType(int n) {
            return n < 2 ? BLOCK : ERROR;
        }

        public boolean testArgs(Vector args) {
            if (args.size() == 2)
                return true;
            else
                return false;
        }

        public void sizeSelf() {
            width = Math.max(blocks[0].width, blocks[1].width);
            if (width < MIN_WIDTH)
                width = MIN_WIDTH;
            int height = blocks[0].getHeight()+blocks[1].getHeight()+BRACE_WIDTH+2;
            // Example: over, with a main block 20 high with ascent 15 and a label 10 high, gives
            // total height 40, ascent 35 and descent 5, with the main block at y 20.
            ascent  = blocks[0].ascent + (over ? blocks[1].getHeight()+BRACE_WIDTH+2 : 0);
            descent = height - ascent;
            coords[0].x = (width-blocks[0].width)/2;
            coords[0].y =      over ? blocks[1].getHeight()+BRACE_WIDTH+2 : 0;
            coords[1].x = (width-blocks[1].width)/2;
            coords[1].y =      over ?                             0       : blocks[0].getHeight()+BRACE_WIDTH+2;

        }

        public void paintSelf(Graphics g) {
            // j is the top of the band, one pixel below whichever child is drawn above it.
            int j = blocks[over ? 1 : 0].getHeight()+1;
            if (type == BRACKET) {
                g.drawLine(0,       j,               0,        j+BRACE_WIDTH);
                g.drawLine(width-1, j,               width-1,  j+BRACE_WIDTH);
                // The bracket's horizontal edge lies on the side away from the main block, so its
                // ends point toward it.
                g.drawLine(0,       j+(over ? 0 : BRACE_WIDTH), width-1,  j+(over ? 0 : BRACE_WIDTH));
            } else if (type == BRACE) {
                int r = BRACE_WIDTH/2;
                // The origin moves to the middle of the band so the curves and lines are drawn
                // around y 0; the translation is undone afterwards.
                g.translate(0, j+r);
                MetaTexGraphics mg = new MetaTexGraphics(g);
                if (over) {
                    mg.drawQuater(2, r,                 r-1, r);
                    mg.drawQuater(4, width/2-r+1, -r+1, r);
                    mg.drawQuater(3, width/2+r-1, -r+1, r);
                    mg.drawQuater(1, width-r,          r-1, r);
                } else {
                    mg.drawQuater(3, r,                -r+1, r);
                    mg.drawQuater(1, width/2-r+1,  r-1, r);
                    mg.drawQuater(2, width/2+r-1,  r-1, r);
                    mg.drawQuater(4, width-r,         -r+1, r);
                }
		// Straight segments join the end curves to the centre curves, running between r and
		// width/2-r and between width/2+r and width-r.
		g.drawLine(width/2-r, 0, r, 0);
		g.drawLine(width/2+r, 0, width-r, 0);

                g.translate(0, -j-r);
            }
        }

        protected void setChildrenScale(int newScale) {
            blocks[0].setScale(newScale);
            blocks[1].setScale(newScale-1);
        }

    }
