package daltevex.metatex3;

import java.util.Hashtable;

/**
 * Takes one bitmap page of a font and its metrics lines from FontCache.loadFile; subclasses pick
 * the cache slot of the page and the metric table.
 */
abstract class SymbolProcessor
{
    protected MetaTexFont font;
    /**
     * A subclass must assign this before processMetrics runs. A repeated name replaces the earlier
     * metric.
     */
    protected Hashtable metricTable;

    protected SymbolProcessor(MetaTexFont font)
    {
        this.font = font;
    }

    protected abstract void memorizeImageData(byte[] imageData);

    protected void processMetrics(String name, int[] metric)
    {
        metricTable.put(name, metric);
    }
}
