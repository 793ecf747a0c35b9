/*
 * Ties a SymbolProcessor to FontCache's per-style character caches: it takes the metric table for
 * its font's style and stores image bytes under that style. Both cache maps must already hold
 * arrays for the font.
 */
package daltevex.metatex3;

import java.util.Hashtable;

class CharacterProcessor extends SymbolProcessor
{
    
    protected CharacterProcessor (MetaTexFont font)
    	{
    	super(font);
    	 Hashtable metricTables[] = 
    	 	(Hashtable[]) FontCache.font2CharMetric.get(font); 
    	 metricTable = metricTables[font.getStyle()];
    	}

    protected void memorizeImageData(byte[] imageData)
        {
        byte [][] imageDatas = (byte[][]) FontCache.font2CharImageData.get(font);
        imageDatas[font.getStyle()] = imageData;
        } // memorizeImageData

} // CharacterProcessor class
