/*
 * Loads bitmap font pages and their metric tables from classpath resources once per font and
 * answers lookups from the cached data. loadFont must run first; it reads four style-specific
 * character pages and one symbol page, each a .gif image plus a text table. Image getters rebuild
 * the full page from its cached bytes on each call, then crop one glyph using the looked-up
 * metric.
 */
package daltevex.metatex3;

import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Caches font images and metrics loaded from bitmap font resources.
* Bitmaps are used to draw the symbols, while the metrics are used
* to place them correctly.
*/
public class FontCache
{
   /**
    * Cached symbol info for symbols with mapped names.
    */
   static Hashtable font2SymbolMetric = new Hashtable();
   /**
    * Cached symbol info for ordinary characters.
    * Holds four tables per font, one for each style.
    */
   static Hashtable font2CharMetric = new Hashtable();
   /**
    * Raw page bytes per font: a single array for symbols, and an array of four, one per style, for
    * characters.
    */
   static Hashtable font2SymbolImageData = new Hashtable();
   static Hashtable font2CharImageData = new Hashtable();

   /**
    * Fonts whose loading finished; membership is tested with Vector.contains, so it relies on the
    * font's equals.
    */
   static Vector loadedFonts = new Vector();


   static public int[] getSymbolMetric(MetaTexFont font, String symbol)
   {
      // The font must be loaded; otherwise the outer lookup yields null and the next call throws
      // NullPointerException. An unknown symbol returns null.
      Hashtable table = (Hashtable)font2SymbolMetric.get(font);
      return (int[])table.get(symbol);
   }


   static public Image getSymbolImage(MetaTexFont font, String symbol)
   {
      int[] metric = getSymbolMetric(font, symbol);
      byte[] data = (byte[])font2SymbolImageData.get(font);
      return createImage(data,  metric);
   }


   static public int[] getCharMetric(MetaTexFont font, String symbol)
   {
      Hashtable[] tables = (Hashtable[])font2CharMetric.get(font);
      // The low two style bits pick one of four tables: style 3 uses table 3, and style 6 uses
      // table 2.
      return (int[])tables[font.getStyle()&3].get(symbol);
   }


   static public Image getCharImage(MetaTexFont font, String symbol)
   {
      int[] metric = getCharMetric(font, symbol);
      byte[][] datas = (byte[][])font2CharImageData.get(font);
      return createImage(datas[font.getStyle()&3], metric);
   }


    /**
     * Crops a single character metric out of full font metric of
     * a bitmap page.
     */
    private static Image createImage(byte[] data,  int[] metric)
    {
      // metric[7] and metric[8] are the glyph's origin on the page and metric[0], metric[1] its
      // width and height, as arranged by loadFile.
      ImageProducer is = new FilteredImageSource
                             (ImageFactory.createImage(data).getSource(),
                             new CropImageFilter(metric[7], metric[8],
                                                        metric[0], metric[1]));
      return ImageFactory.createImage(is);
   }


   /**
    * Returns <code>true</code> if character
    * named symb is loaded for specified font.
    */
   static public synchronized boolean testSymbol(MetaTexFont font,
                                                 String symbol)
   {
      if (getSymbolMetric(font, symbol) != null)
         return true;
      return false;
   }


   static public synchronized void loadFont(MetaTexFont font, Class loader)
   {
      // The font is recorded only after doLoadFont returns, so a load that throws is not marked
      // and will be attempted again.
      if (!loadedFonts.contains(font))
      {
         doLoadFont(font, loader);
         loadedFonts.addElement(font);
      }
   }


    /**
     * Loads font metrics and images into cache.
     */
    private static void doLoadFont(MetaTexFont font, Class loader)
    {
      // Example: family x and size 10 give resources such as
      // /daltevex/metatex3/fonts/x-10-char-0.gif and x-10-symbol.txt.
      String baseFilename = "/daltevex/metatex3/fonts/" +
                              font.getFamily() + "-" + font.getSize();

      byte[][] array = new byte[4][];
      font2CharImageData.put(font, array);

      Hashtable[] tables = new Hashtable[4];
      for (int i=0;i<tables.length;i++)
         tables[i] = new Hashtable();
      font2CharMetric.put(font, tables);

      font2SymbolMetric.put(font, new Hashtable());

      SymbolProcessor sp = new CharacterProcessor(font.getStyled(0));
      loadFile(baseFilename + "-char-" + 0, loader, sp);
      sp = new CharacterProcessor(font.getStyled(1));
      loadFile(baseFilename + "-char-" + 1, loader, sp);
      sp = new CharacterProcessor(font.getStyled(2));
      loadFile(baseFilename + "-char-" + 2, loader, sp);
      sp = new CharacterProcessor(font.getStyled(3));
      loadFile(baseFilename + "-char-" + 3, loader, sp);
      sp = new SpecialSymbolProcessor(font);
      loadFile(baseFilename + "-symbol", loader, sp);

    } // doLoadFont()


    /**
     * Loads symbols from given files.
     */
    protected static void loadFile(String fname,
                                   Class loader,
                                   SymbolProcessor processor)
    {
      String ipath = fname + ".gif";
      String mpath = fname + ".txt";

      int lineNumber = 0;
      LineNumberReader r = null;
      InputStream in = null;
      try {
         r = new LineNumberReader(new
              InputStreamReader(ResourceLoader.getResourceStream(mpath, loader)));

         in = new BufferedInputStream(
                     ResourceLoader.getResourceStream(ipath, loader), 8);
         // the whole resource, however many reads it takes
         byte[] buffer = in.readAllBytes();
         // The whole image resource is handed over before any metric line is processed.
         processor.memorizeImageData(buffer);

         String inBuf;
         while((inBuf = r.readLine()) != null)
         {
            StringTokenizer t = new StringTokenizer(inBuf, " \t");
            String name = t.nextToken();
            int x = 0;
            int y = 0;
            // Each line needs a name and at least nine integers; extra tokens are ignored, and a
            // blank or short line throws and aborts the load.
            int[] val = new int[9];

            // first two numbers are the crop origin, stored at the end
            for( int i=0; i<9; i++)
            {
               int n = Integer.parseInt(t.nextToken());
               // Example: a line starting A 10 20 7 9 stores 10 and 20 in slots 7 and 8, and 7 and
               // 9 in slots 0 and 1.
               if (i == 0) val[7] = n;
               else if (i == 1) val[8] = n;
               else val[i-2] = n;
            }

            processor.processMetrics(name, val);
            // Counts lines already processed, so the reported number is the zero-based index of
            // the failing line.
            lineNumber++;
         }
      } catch(Exception e) {
    String m= "Failed to load font file due to: "+e+". Error at line "+ lineNumber;
    System.err.println(m);
    e.printStackTrace();
            // Any failure, including a parse error, is printed and rethrown unchecked.
            throw new RuntimeException(m);
      } finally {
         // Both streams are closed whatever happens, and errors while closing are ignored.
         try {
            if (r != null) r.close();
            if (in != null) in.close();
         } catch (IOException e) {}
      }
    } // loadFile(...)
}
