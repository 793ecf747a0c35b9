/*
 * Wraps a Hashtable of MetaTeX settings and turns its raw string entries into typed values.
 * Construction loads the table or takes one given to it, and then runs patchProperties. That pass
 * resolves the locator class, replaces every "font..." entry with a loaded MetaTexFont and
 * rewrites "space" as an integer pixel width. The typed getters depend on that pass having run.
 */
package daltevex.metatex3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//access class for properties
//lightweight, but not multithread-safe
public class MetaTexProperties implements Cloneable
{
    private Hashtable properties;

    public Object get(Object key){return properties.get(key);}
    public void set(Object key, Object value){properties.put(key,value);}
    public boolean isTransparent()
    {
        // Only the exact string "true" turns transparency on; a missing value yields false.
        return "true".equals(get("transparent"));
    }

    public int getSpace()
    {
        // The cast relies on patchProperties, which both constructors run, having stored an
        // Integer here.
        return ((Integer)(get("space"))).intValue();
    }

    public Vector getParsers()
    {
        Vector r=new Vector();
        Enumeration keys=properties.keys();
        while(keys.hasMoreElements())
        {
            Object key=keys.nextElement();
            Object value=get(key);
            // Parser class names are listed as keys whose value is the string "parser".
            if(value.equals("parser"))
            {
                r.addElement(key);
            }
        }
        return r;
    }

    private MetaTexFont doGetFont(String scale)
    {
        return (MetaTexFont)get("font"+scale);
    }

    /**
     * Finds the font for a scale index and steps toward 0 when a key is absent. getFont(3) tries
     * "font+3", "font+2", then "font+1". getFont(-2) tries "font-2", "font-1", then "font0".
     */
    public MetaTexFont getFont(int i)
    {
        String s=String.valueOf(i);
        if(i>0)
        {
            s="+"+s;
            MetaTexFont f=doGetFont(s);
            if(f!=null)
            {
                return f;
            }
            else
            {
                return getFont(i-1);
            }
        }
        else
        {
            MetaTexFont f=doGetFont(s);
            if(f!=null)
            {
                return f;
            }
            else
            {
                return getFont(i+1);
            }
        }
    }

    MetaTexProperties(String path, String locatorClassName) 
    {
        if(path==null) path="/daltevex/metatex3/resources.txt";
        Class loader=getLoader(locatorClassName);
        properties=ResourceLoader.loadProperties(path,loader);
        patchProperties(locatorClassName);
    }

    MetaTexProperties(Hashtable properties, String locatorClassName) 
    {
        // The given table is used directly, and patchProperties modifies it in place.
        this.properties=properties;
        patchProperties(locatorClassName);
    }

    void patchProperties(String locatorClassName)
    {//read font names and create fonts
        // A "locator" property overrides the class name passed in.
        String locator=(String)(properties.get("locator"));
        Class loader=getLoader(locator==null?locatorClassName:locator);
        properties.put("loader",loader);
        Enumeration keys=properties.keys();
        while(keys.hasMoreElements())
        {
            String key=(String)(keys.nextElement());
            // Each font value must be a "family-size" string, and it is replaced in place by the
            // loaded font object.
            if(key.startsWith("font"))
            {
                String value=(String)(properties.get(key));
                MetaTexFont font=new MetaTexFont(value);
                FontCache.loadFont(font,loader);
                properties.put(key,font);
            }
        }
        double d=0.3;//compute space size from the base font metric
        Object space=properties.get("space");
        if(space!=null&&space instanceof String)
        {
            String s=(String)space;
            try
            {
                // A non-numeric string leaves the 0.3 default in place.
                d=Double.valueOf(s).doubleValue();
            }
            catch(NumberFormatException e)
            {
            }
        }
        // The factor scales the first metric value of "x" in the base font and is then rounded:
        // 0.3 times a value of 10 gives 3.0, and (int)(3.5) stores 3.
        d*=getFont(0).getSpaceMetric()[0];
        properties.put("space",new Integer((int)(d+0.5)));
    }

    Class getLoader(String locatorClassName)
    {
        try
        {
            if(locatorClassName==null) locatorClassName="daltevex.metatex3.Locator";
            // The class is instantiated, so it needs an accessible no-argument constructor. Only
            // its Class is kept, and it is used for loading resources and fonts.
            Object o=Class.forName(locatorClassName).newInstance();
            return o.getClass();
        }
        catch(Exception e)
        {
            throw new RuntimeException("failed to get loader for locator "+locatorClassName);
        }
    }

    /**
     * Object.clone copies only the reference to the table, so a clone and its original share the
     * same properties, and a change to one shows in the other.
     */
    public Object clone()
    {
        try{
        return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            //impossible
            throw new InternalError();
        }
    }
}
