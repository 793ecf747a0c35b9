/*
 * Escapes text for HTML display, replacing & first so entities added by later passes are not
 * escaped again, and turning newlines into <br>, spaces into &nbsp; and tabs into two of them.
 */
package daltevex.metatex3.servlet.util;

public class HtmlTextConverter
{
	public static String toHtml(String text)
	{
		int idx=0;
		while((idx=text.indexOf("&",idx))!=-1)
		{
			text=text.substring(0,idx)+"&amp;"+text.substring(idx+1);
			// Skipping past the inserted entity keeps its own characters from being matched again;
			// "a<b" becomes "a&lt;b".
			idx+=5;
		}
		idx=0;
		while((idx=text.indexOf("<",idx))!=-1)
		{
			text=text.substring(0,idx)+"&lt;"+text.substring(idx+1);
			idx+=4;
		}
		idx=0;
		while((idx=text.indexOf(">",idx))!=-1)
		{
			text=text.substring(0,idx)+"&gt;"+text.substring(idx+1);
			idx+=4;
		}
		idx=0;
		while((idx=text.indexOf("\n",idx))!=-1)
		{
			text=text.substring(0,idx)+"<br>"+text.substring(idx+1);
			idx+=4;
		}
		idx=0;
		while((idx=text.indexOf(" ",idx))!=-1)
		{
			text=text.substring(0,idx)+"&nbsp;"+text.substring(idx+1);
			idx+=6;
		}
		idx=0;
		while((idx=text.indexOf("\t",idx))!=-1)
		{
			text=text.substring(0,idx)+"&nbsp;&nbsp;"+text.substring(idx+1);
			idx+=12;
		}
		return text;
	}
}
