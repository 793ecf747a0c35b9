package daltevex.metatex3;

/**
 * The characters the font pages hold and the editor takes from the keyboard: printable ASCII
 * without the space, from '!' to '~'.
 */
public class SupportedChars
{
    /**
     * Holds 94 characters; index i is '!' + i.
     */
    public static char[] CHARS = new char['~' - '!' + 1];

    static
    {
        for (int i = 0; i < CHARS.length; i++)
            CHARS[i] = (char)('!' + i);
    }
}
