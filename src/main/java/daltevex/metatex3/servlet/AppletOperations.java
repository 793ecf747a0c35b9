/*
 * Client-side helper that sends text to configured server URLs over hand-built HTTP/1.1 POST
 * requests, then returns or shows the result. The URL and ID setters must be called before the
 * matching operation, since each operation reads its field directly. The translate methods POST
 * the text and unwrap an OK: or ERROR: reply. The picture methods POST the text to get a cookie,
 * then open a GET URL carrying that cookie in a new browser window through the applet context.
 * getReplyForPost does the socket work for all of them.
 */
package daltevex.metatex3.servlet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class AppletOperations {
    private Applet applet;

    private String mmlConverterUrl;
    private String mtConverterUrl;
    private String mml2MtTranslatorUrl;
    private String mt2MmlTranslatorUrl;

    private String idChannel;
    private String idIcon;
    private String idUser;

    public AppletOperations() {}

    public AppletOperations(Applet applet) {
        this.applet = applet;
    }

    public void setMt2MmlTranslatorUrl(String mt2MmlTranslatorUrl) {
        this.mt2MmlTranslatorUrl = mt2MmlTranslatorUrl;
    }

    public void setMml2MtTranslatorUrl(String mml2MtTranslatorUrl) {
        this.mml2MtTranslatorUrl = mml2MtTranslatorUrl;
    }

    public void setMmlConverterUrl(String mmlConverterUrl) {
        this.mmlConverterUrl = mmlConverterUrl;
    }

    public void setMtConverterUrl(String mtConverterUrl) {
        this.mtConverterUrl = mtConverterUrl;
    }

    public void setIdChannel(String idChannel) {
        this.idChannel = idChannel;
    }

    public void setIdIcon(String idIcon) {
        this.idIcon = idIcon;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    /**
     * Returns the text after the OK: prefix. An ERROR: reply becomes an exception carrying the
     * server's message, and any other reply is printed to standard output before failing.
     */
    public String translateMml2Mt(String mmlText) throws Exception {
        try {
            String query = "mmlText=" + URLEncoder.encode(mmlText);
            String reply = getReplyForPost(mml2MtTranslatorUrl, query);
            if (reply.startsWith("OK:")) {
                return reply.substring("OK:".length());
            } else if (reply.startsWith("ERROR:")) {
                throw new Exception(reply.substring("ERROR:".length()));
            } else {
                System.out.println(reply);
                throw new Exception("server returned unexpected response");
            }
        } catch (Exception e) {
            
            // Logs and rethrows the same exception, including the ones thrown just above, so
            // callers still see the original type.
            System.err.println("translate mml2mt3 due to " + e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same protocol as translateMml2Mt, with the text sent as the mtText parameter to the other
     * translator URL.
     */
    public String translateMt2Mml(String mtText) throws Exception {
        try {
            String query = "mtText=" + URLEncoder.encode(mtText);
            String reply = getReplyForPost(mt2MmlTranslatorUrl, query);
            if (reply.startsWith("OK:")) {
                return reply.substring("OK:".length());
            } else if (reply.startsWith("ERROR:")) {
                throw new Exception(reply.substring("ERROR:".length()));
            } else {
                System.out.println(reply);
                throw new Exception("server returned unexpected response");
            }
        } catch (Exception e) {

            System.err.println("translation mt2mml failed due to " + e);
            e.printStackTrace();
            throw e;
        }
    }

    public void showPictureFromMml(String text) throws Exception {
        showPictureFromText(text, mmlConverterUrl);
    }

    public void showPictureFromMt(String text) throws Exception {
        showPictureFromText(text, mtConverterUrl);
    }

    /**
     * Needs the applet given to the constructor, because the document is opened through its applet
     * context; the no-argument constructor leaves it null.
     */
    private void showPictureFromText(String text, String converterUrl) throws Exception
    {
        try
        {
            String query;
            query  = "operation=getCookieFromText";
            query += "&text=" + URLEncoder.encode(text);
            // The whole reply body is used as the cookie and is inserted into the next URL as
            // returned, without encoding.
            String cookie = getReplyForPost(converterUrl, query);

            query  = "?operation=getImageFromCookie";
            query += "&cookie=" + cookie;
            // Parameter names come from the Constant class; the values are the IDs set earlier
            // through the setters.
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
     * Opens a plain socket to the URL's host, on port 80 unless the URL names one, writes the
     * request by hand and reads back only Content-Length bytes of body. The reply is decoded with
     * the platform default charset. A stream that ends before the blank line leaves the length at
     * 0 and yields an empty string.
     */
    public static String getReplyForPost(String urlString, String query) throws Exception {
        URL url = new URL(urlString);
        int port = 80;
        if (url.getPort() != -1) {
            port = url.getPort();
        }
        Socket sock = new Socket(url.getHost(), port);
        try {
            sock.setSoTimeout(10000000);
            DataInputStream inStream = new DataInputStream(sock.getInputStream());
            DataOutputStream outStream = new DataOutputStream(sock.getOutputStream());
            // The appended CRLF is part of the body, so it is added before Content-length is
            // computed from the query's length.
            query += "\r\n";
            String header = "POST " + url.getFile() + " " + "HTTP/1.1\r\n"
                    + "Host:" + url.getHost() + ":" + port + "\r\n"
                    + "Content-type: application/x-www-form-urlencoded\r\n"
                    + "Content-length: " + query.length() + "\r\n"
                    + "\r\n";
            outStream.writeBytes(header);
            outStream.writeBytes(query);

            int ch;
            int contentLength = 0;
            StringBuffer sb = new StringBuffer();

            // headers end at the first "\r\n\r\n"
            int correctRead = 0;
            // Tracks runs of alternating CR (13) and LF (10); four in a row mark the end of the
            // headers.
            int expectedCode = 13;
            while ((ch = inStream.read()) >= 0) {
                sb.append((char) ch);
                if (ch == expectedCode) {
                    correctRead++;
                    if (correctRead == 4) {
                        contentLength = getContentLength(sb.toString());
                        break;
                    }
                
                    if (expectedCode == 13) {
                        expectedCode = 10;
                    } else {
                        expectedCode = 13;
                    }
                } else {
                    correctRead = 0;
                }
            }

            if (contentLength < 0) {
                throw new Exception("invalid content length: " + contentLength);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte b[] = new byte[4096];
            int remaining = contentLength;
            while (remaining > 0) {
                // Reads at most the bytes still owed, so nothing past the body is consumed; an
                // early end of stream returns what has arrived.
                int read = inStream.read(b, 0, Math.min(b.length, remaining));
                if (read < 0) break;
                body.write(b, 0, read);
                remaining -= read;
            }
            String response = new String(body.toByteArray());
            inStream.close();
            outStream.close();
            return response;
        } finally {
            sock.close();
        }
    }

    /**
     * Splits the headers on whitespace, finds the first token equal to Content-Length: ignoring
     * case, and parses the token after it; if there is no such header, it throws a
     * RuntimeException.
     */
    private static int getContentLength(String response) {
        StringTokenizer t = new StringTokenizer(response);
        String s;
        do {
            if (!t.hasMoreTokens())
                throw new RuntimeException("AppletOperations.getContentLength: failed to get content length");
            s = t.nextToken();
        } while (!s.equalsIgnoreCase("Content-Length:"));
        return Integer.parseInt(t.nextToken());
    }
}
