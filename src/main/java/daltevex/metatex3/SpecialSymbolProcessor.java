/*
 * A SymbolProcessor whose metric table and image bytes live in FontCache maps keyed by its font.
 */
package daltevex.metatex3;

import java.util.Hashtable;

class SpecialSymbolProcessor extends SymbolProcessor {

    protected SpecialSymbolProcessor(MetaTexFont font) {
        super(font);
        metricTable = (Hashtable)FontCache.font2SymbolMetric.get(font);
    }

    protected void memorizeImageData(byte[] imageData) {
        FontCache.font2SymbolImageData.put(font, imageData);
    }


}
