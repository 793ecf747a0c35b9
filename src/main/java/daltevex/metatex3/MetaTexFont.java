/*
 * Describes a font by family, point size and AWT style, and hands measurement to FontCache using
 * sample strings. Instances are built from "family-size" property values, and they are copied and
 * re-styled without changing the source.
 */
package daltevex.metatex3;

import java.awt.Font;
import java.util.StringTokenizer;

public class MetaTexFont 
{
    private String family;
    private int size;
    private int style;

    /**
     * Splits on '-', so "Serif-12" gives family "Serif" and size 12. If the size is missing or not
     * a number, the tokenizer or parseInt throws.
     */
    MetaTexFont(String family_size)
    {
        StringTokenizer st=new StringTokenizer(family_size,"-");
        family=st.nextToken();
        size=Integer.parseInt(st.nextToken());
        style=Font.PLAIN;
    }

    MetaTexFont(MetaTexFont f)
    {
        this.family=f.family;
        this.size=f.size;
        this.style=f.style;
    }

    /**
     * Returns a copy, so a font stored in the properties keeps its own style.
     */
    public MetaTexFont getStyled(int style)
    {
        MetaTexFont f=new MetaTexFont(this);
        f.style=style;
        return f;
    }

    public String getFamily(){return family;}
    public int getSize(){return size;}
    public int getStyle(){return style;}

    public int[] getSpaceMetric()
    {
        return FontCache.getCharMetric(this,"x");
    }

    public int[] getFontMetric()
    {
        return FontCache.getCharMetric(this,"W");
    }

    /**
     * Style is not compared, so getStyled variants equal their base font. hashCode also uses only
     * family and size, which keeps the two methods consistent.
     */
    public boolean equals(Object o)
    {
        if(o==null)return false;
        if(o instanceof MetaTexFont)
        {
            MetaTexFont f=(MetaTexFont)o;
            if(f.family.equals(family)&&f.size==size)
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        return (family+size).hashCode();
    }

    public String toString()
    {
        return "MetaTexFont[family="+family+", size="+size+", style="+style;
    }
}
