package daltevex.metatex3.servlet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Client side of the converter and translator servlets, sending form posts and opening rendered
 * pictures through the applet context.
 */
public class AppletOperations
{
    private Applet applet;
    private String mmlConverterUrl, mtConverterUrl, mml2MtTranslatorUrl, mt2MmlTranslatorUrl;
    private String idChannel, idIcon;

    public AppletOperations()
    {
    }

    /**
     * The applet is needed only by the picture methods; with the no-argument constructor they fail
     * on a null applet.
     */
    public AppletOperations(Applet applet)
    {
        this.applet = applet;
    }


    public void setMt2MmlTranslatorUrl(String url)
    {
        mt2MmlTranslatorUrl = url;
    }

    public void setMml2MtTranslatorUrl(String url)
    {
        mml2MtTranslatorUrl = url;
    }

    public void setMmlConverterUrl(String url)
    {
        mmlConverterUrl = url;
    }

    public void setMtConverterUrl(String url)
    {
        mtConverterUrl = url;
    }

    public void setIdChannel(String id)
    {
        idChannel = id;
    }

    public void setIdIcon(String id)
    {
        idIcon = id;
    }

    /**
     * Returns the text after the OK prefix; an ERROR reply becomes an exception carrying the
     * server message, and any other reply is printed and rejected.
     */
    public String translateMml2Mt(String mml) throws Exception
    {
        try
        {
            String query = "mmlText=" + URLEncoder.encode(mml);
            String reply = getReplyForPost(mml2MtTranslatorUrl, query);

			String prefix = daltevex.metatex3.servlet.mml2mt.Constant.OK_PREFIX;
            if (reply.startsWith(prefix)) return reply.substring(prefix.length());

			prefix = daltevex.metatex3.servlet.mml2mt.Constant.ERROR_PREFIX;
			if (reply.startsWith(prefix))
			{
				String mes = reply.substring(prefix.length());
				throw new Exception(mes);
			}

            System.out.println(reply);
            throw new Exception("server returned unexpected response");
        }
        catch(Exception ex)
        {
            System.err.println("translate mml2mt3 due to " + ex);
            ex.printStackTrace();
            // The exception is logged here and still rethrown, so callers must handle it too.
            throw ex;
        }
    }

    /**
     * Uses the same reply protocol as translateMml2Mt, with the prefixes written out as literals
     * rather than taken from Constant.
     */
    public String translateMt2Mml(String mt) throws Exception
    {
        try
        {
            String query = "mtText=" + URLEncoder.encode(mt);
            String reply = getReplyForPost(mt2MmlTranslatorUrl, query);

			String prefix = "OK:";
            if (reply.startsWith(prefix)) return reply.substring(prefix.length());

			prefix = "ERROR:";
			if (reply.startsWith(prefix)) throw new Exception(reply.substring(prefix.length()));

            System.out.println(reply);
            throw new Exception("server returned unexpected response");
        }
        catch(Exception ex)
        {
            System.err.println("translation mt2mml failed due to " + ex);
            ex.printStackTrace();
            throw ex;
        }
    }

    public void showPictureFromMml(String mml) throws Exception
    {
        showPictureFromText(mml, mmlConverterUrl);
    }

    public void showPictureFromMt(String mt) throws Exception
    {
        showPictureFromText(mt, mtConverterUrl);
    }

    /**
     * Two steps: a POST turns the text into a cookie, then a GET URL built from that cookie is
     * opened in a new browser window.
     */
    private void showPictureFromText(String text, String converterUrl) throws Exception
    {
        try
        {
            String query;
            query  = "operation=getCookieFromText";
            query += "&text=" + URLEncoder.encode(text);
            String cookie = getReplyForPost(converterUrl, query);

            query  = "?operation=getImageFromCookie";
            // The cookie is the whole reply body and goes into the URL unencoded, so it must be
            // URL-safe as sent.
            query += "&cookie=" + cookie;
            query += '&' + daltevex.metatex3.servlet.text2image.Constant.IDCHANNEL + '=' + idChannel;
            query += '&' + daltevex.metatex3.servlet.text2image.Constant.IDICON + '=' + idIcon;


            URL docUrl = new URL(converterUrl + query);
            AppletContext context = applet.getAppletContext();
            context.showDocument(docUrl, "_blank");

        }
        catch(Exception ex)
        {
            System.err.println("failed to show picture due to " + ex);
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Hand-written HTTP/1.1 POST over a raw socket; the body is read only up to the Content-Length
     * header value.
     */
    public static String getReplyForPost(String urlStr, String postString) throws Exception
    {
            URL url = new URL(urlStr);
            int port = 80;
            // getPort() returns -1 when the URL has no explicit port, so the HTTP default is used
            // then.
            if (url.getPort() != -1) port = url.getPort();
            Socket sock = new Socket(url.getHost(), port);
            sock.setSoTimeout(10000000);
            DataInputStream in = new DataInputStream(sock.getInputStream());
            DataOutputStream out = new DataOutputStream(sock.getOutputStream());

            // The trailing CRLF is counted in Content-length, for example "a=b" gives 5.
            postString = postString + "\r\n";

            // Content-length counts characters, which matches the bytes sent because writeBytes
            // writes one byte per char.
            String header = "POST " + url.getFile() + " HTTP/1.1\r\n" +
                            "Host:" + url.getHost() + ":" + port + "\r\n" +
                            "Content-type: application/x-www-form-urlencoded\r\n" +
                            "Content-length: " + postString.length() + "\r\n" +
                            "\r\n";

            out.writeBytes(header);
            out.writeBytes(postString);

            int contentLength = 0;
            StringBuffer getString = new StringBuffer();
            // read the response header up to the blank line (\r\n\r\n)
            int n1 = 0, n2 = '\r';
            while(true)
            {
                int r = in.read();

                if (r < 0) break;
                getString.append((char)r);

                // A mismatch resets the count but not n2, so a match is found only when a \r
                // arrives while \r is expected.
                if (r != n2)
                {
                    n1 = 0;
                    continue;
                }

                if (++n1 == 4)
                {
                    // If the stream ends before the blank line, contentLength stays 0 and an empty
                    // string is returned.
                    contentLength = getContentLength(getString.toString());
                    break;
                }

                if (n2 == '\r') {n2 = '\n'; continue;}
                n2 = '\r';

            }

            byte [] bytes = new byte [contentLength];
            int offset = 0;
            while (offset < bytes.length)
            {
                int count = in.read(bytes, offset, bytes.length - offset);
                // End of stream before the full length leaves the remaining bytes as zeros in the
                // result.
                if (count < 0) break;
                offset += count;
            }
            String ans = new String(bytes);


            in.close();
            out.close();
            sock.close();

            return ans;
    }


    /**
     * Takes the token after the first "Content-Length:" (in any case); it throws if the header has
     * none, and parseInt throws if no number follows.
     */
    private static int getContentLength(String header)
    {
         StringTokenizer tok = new StringTokenizer(header);

         while(true)
         {
             if (!tok.hasMoreTokens()) throw new RuntimeException
                                           ("AppletOperations.getContentLength: failed to get content length");
             String word = tok.nextToken();
             if (word.equalsIgnoreCase("Content-Length:")) break;
         }

         return Integer.parseInt(tok.nextToken());
    }

}
