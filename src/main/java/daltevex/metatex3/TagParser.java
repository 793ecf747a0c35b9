package daltevex.metatex3;

/**
 * Creates the blocks of the tags it handles; Parser.registerTagParser makes one instance by class
 * name and routes each name of getHandledTags to it.
 */
public interface TagParser
{
    public String[] getHandledTags();

    /**
     * Called with one of the names from getHandledTags; ReactionBlock throws for any other.
     */
    public Block parseTag(String name);
}
