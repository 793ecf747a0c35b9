/*
 * Wraps one block under a name given as a leading text argument.
 */
package daltevex.metatex3;

import java.util.Vector;

public class TagBlock extends Block {
        public TagBlock() {
            super(1);
        }

        public int  getArgType(int n) {
            if (n == 0)      return TEXT;
            else if (n == 1) return BLOCK;
            else             return ERROR;
        }

        public boolean testArgs(Vector args) {
            if (args.size() == 2)
                return true;
            else
                return false;
        }

        public void setArgs(Vector args) {
            // The name is removed first so that only the block is allocated and passed to
            // Block.setArgs; the name is applied afterwards.
            String name = (String)args.elementAt(0);
            args.removeElementAt(0);
            allocate(args.size());

            super.setArgs(args);
            setName(name);
        }
    }
