/*
 * Applet that hosts the equation editor. init reads colours, resource paths, an initial equation
 * and seven required server parameters. start launches one background thread whose run builds, in
 * order, the parsers, the model, the subequation palette, the view and the panels. Until the last
 * step succeeds, it paints a progress or failure message instead of the interface. The panels
 * share the model and call back into this applet for error dialogs, the MathML frame and server
 * conversions. setEquation and getEquation go through the model, so they need run to have created
 * it.
 */
package daltevex.metatex3.applet.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;

import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.gui.EditPanel;
import daltevex.metatex3.applet.editor.gui.EditorView;
import daltevex.metatex3.applet.editor.gui.ErrorDialog;
import daltevex.metatex3.applet.editor.gui.FilePanel;
import daltevex.metatex3.applet.editor.gui.FontPanel;
import daltevex.metatex3.applet.editor.gui.MathMLFrame;
import daltevex.metatex3.applet.editor.gui.SubequationsPanel;
import daltevex.metatex3.applet.util.MetaTeXApplet;
import daltevex.metatex3.servlet.AppletOperations;

/**
* EditorApplet is the main class that represents the editor,
* running as an applet. Together with editor GUI classes and
* {@link daltevex.metatex3.applet.editor.EditorModel}, it provides
* all the functionality.
* 
* @see daltevex.metatex3.applet.editor.EditorModel
* @see daltevex.metatex3.applet.editor.gui.EditorView
* @see daltevex.metatex3.applet.editor.gui.SubequationsPanel
* @see daltevex.metatex3.applet.editor.gui.FilePanel
* @see daltevex.metatex3.applet.editor.gui.EditPanel
* @see daltevex.metatex3.applet.editor.gui.FontPanel
* @see daltevex.metatex3.applet.editor.gui.MathMLFrame
*/
public class EditorApplet extends MetaTeXApplet implements Runnable
{
    /**
     * Gets the server URLs and identifiers in init, and performs the image display and
     * MathML/MetaTeX translation requests.
     */
    private AppletOperations operations = new AppletOperations(this);

    /**
     * Resource path of the subequation palette and the class used to locate it; both have
     * defaults.
     */
    private String subequationsPath;
    private String subequationsLocatorClassName;
    /**
     * Initial equation; an empty value leaves the model as it starts.
     */
    private String equation;

    private EditorModel model;
    /**
     * Created at the very end of run, so it stays null if any earlier stage fails.
     */
    private MathMLFrame mathMLFrame;
    /**
     * Holds at most one open error dialog, or null.
     */
    private ErrorDialog errorDialog;

    /**
     * Guards start so that restarting the applet does not build the editor a second time.
     */
    private boolean started;

    /**
     * While this is non-null, paint shows only this text.
     */
    private String message;

    public void init()
    {
        setForeground(getColorParameter("foreground", Color.black));
        setBackground(getColorParameter("background", Color.lightGray));
        subequationsPath = getParameter("subequations_path",
            "/daltevex/metatex3/applet/editor/subequations.txt");
        subequationsLocatorClassName = getParameter(
            "subequations_locator_class_name",
            "daltevex.metatex3.applet.editor.Locator");
        equation = getParameter("equation", "");

        // Each of the seven server parameters is mandatory; a missing one aborts init with a
        // RuntimeException that names it.
        String mmlConverterUrl = getParameter("mmlConverterUrl");
        if (mmlConverterUrl == null)
        {
            throw new RuntimeException("mmlConverterUrl applet parameter is not set");
        }
        operations.setMmlConverterUrl(mmlConverterUrl);

        String mtConverterUrl = getParameter("mtConverterUrl");
        if (mtConverterUrl == null)
        {
            throw new RuntimeException("mtConverterUrl applet parameter is not set");
        }
        operations.setMtConverterUrl(mtConverterUrl);

        String mml2MtTranslatorUrl = getParameter("mml2MtTranslatorUrl");
        if (mml2MtTranslatorUrl == null)
        {
            throw new RuntimeException("mml2MtTranslatorUrl applet parameter is not set");
        }
        operations.setMml2MtTranslatorUrl(mml2MtTranslatorUrl);

        String mt2MmlTranslatorUrl = getParameter("mt2MmlTranslatorUrl");
        if (mt2MmlTranslatorUrl == null)
        {
            throw new RuntimeException("mt2MmlTranslatorUrl applet parameter is not set");
        }
        operations.setMt2MmlTranslatorUrl(mt2MmlTranslatorUrl);

        String idChannel = getParameter("idChannel");
        if (idChannel == null)
        {
            throw new RuntimeException("idChannel applet parameter is not set");
        }
        operations.setIdChannel(idChannel);

        String idIcon = getParameter("idIcon");
        if (idIcon == null)
        {
            throw new RuntimeException("idIcon applet parameter is not set");
        }
        operations.setIdIcon(idIcon);

        String idUser = getParameter("idUser");
        if (idUser == null)
        {
            throw new RuntimeException("idUser applet parameter is not set");
        }
        operations.setIdUser(idUser);
    }

    public synchronized void start()
    {
        if (!started)
        {
            // start is synchronized, so two calls cannot both see started as false.
            new Thread(this).start();
            started = true;
        }
    }

    /**
     * Each stage catches its own failure, shows it with its stack trace and returns, leaving the
     * later fields null.
     */
    public synchronized void run()
    {
        showMessage("creating parser...");
        final Parser parser, subEqParser;
        try
        {
            // The subequation parser is configured from an extra resource; both parsers get the
            // editor's tag parsers registered.
            parser = ParserFactory.getParser();
            subEqParser = ParserFactory.getSubEqParser();
        }
        catch (Exception e)
        {
            showMessage("failed to create parser due to " + toString(e));
            return;
        }

        showMessage("creating editor model...");
        try
        {
            model = new EditorModel(parser);
        }
        catch (Exception e)
        {
            showMessage("failed to create editor model due to " + toString(e));
            return;
        }

        // Without an equation the model keeps the empty equation it starts with.
        if (equation.length() > 0)
        {
            showMessage("setting initial equation...");
            try
            {
                // This is parsed before the palette and view exist, so a bad initial equation
                // stops loading entirely.
                setEquation(equation);
            }
            catch (Exception e)
            {
                showMessage("failed to set equation due to " + toString(e));
                e.printStackTrace();
                return;
            }
        }

        showMessage("loading subequations...");
        final SubEqFile file;
        try
        {
            file = new SubEqFile(subequationsPath, subequationsLocatorClassName);
        }
        catch (Exception e)
        {
            showMessage("failed to load subequations due to " + toString(e));
            return;
        }

        showMessage("creating Editor View...");
        final ScrollPane viewPane;
        final EditorView editorView;
        try
        {
            viewPane = new ScrollPane();
            // The view receives the scroll pane it lives in and is then added to it.
            editorView = new EditorView(model, viewPane);
            viewPane.add(editorView);
        }
        catch (Exception e)
        {
            showMessage("failed to create Editor View due to " + toString(e));
            return;
        }

        showMessage("parsing subequations...");
        final SubequationsPanel subequationsPanel;
        try
        {
            // Needs the view and the loaded file; init parses the palette entries with
            // subEqParser.
            subequationsPanel = new SubequationsPanel(model, editorView, file, subEqParser);
            subequationsPanel.init();
        }
        catch (Exception e)
        {
            showMessage("failed to parse subequations due to " + toString(e));
            return;
        }

        showMessage("preparing GUI...");
        try
        {
            final FilePanel filePanel = new FilePanel(model, this);
            filePanel.init();

            final EditPanel editPanel = new EditPanel(model, editorView, this);
            editPanel.init();

            final FontPanel fontPanel = new FontPanel(model, editorView, this);
            fontPanel.init();

            final Panel p = new Panel();

            // The view goes in the centre and the file panel at the bottom. The top panel holds
            // the edit and font panels above the subequation palette.
            setLayout(new BorderLayout());

            add(viewPane, BorderLayout.CENTER);
            add(p, BorderLayout.NORTH);
            add(filePanel, BorderLayout.SOUTH);

            p.setLayout(new BorderLayout());
            final Panel np = new Panel(new FlowLayout(FlowLayout.LEFT));
            np.add(editPanel);
            np.add(fontPanel);
            p.add(np, BorderLayout.NORTH);
            p.add(subequationsPanel, BorderLayout.SOUTH);

            mathMLFrame = new MathMLFrame(this);
        }
        catch (Exception e)
        {
            showMessage("failed to prepare GUI due to " + toString(e));
            return;
        }

        // Lays out the components added by this thread before the message is cleared.
        validate();

        // Clearing the message lets paint fall through to super.paint, which draws the components.
        showMessage(null);
    }

    /**
     * If loading failed, mathMLFrame is null here.
     */
    public synchronized void stop()
    {
        if (mathMLFrame != null)
        {
            mathMLFrame.hide();
        }
        if (errorDialog != null)
        {
            errorDialog.hide();
        }
    }

    public void destroy()
    {
        if (mathMLFrame != null)
        {
            mathMLFrame.dispose();
        }
        if (errorDialog != null)
        {
            errorDialog.dispose();
        }
    }

    public void showMathMLFrame()
    {
        // Requires run to have finished, since mathMLFrame is created last.
        mathMLFrame.show();
    }

    public void showError(String message, Frame parent)
    {
        // Only one error dialog is kept; an open one is hidden and disposed before the new one
        // replaces it.
        if (errorDialog != null)
        {
            errorDialog.hide();
            errorDialog.dispose();
        }
        errorDialog = new ErrorDialog(message, parent, this);
    }

    public void showError(String message)
    {
        // Climbs the container hierarchy to the enclosing Frame, which becomes the dialog's owner.
        Container p = getParent();
        while (!(p instanceof Frame))
        {
            p = p.getParent();
        }
        showError(message, (Frame)p);
    }

    public void forgetErrorDialog()
    {
        // Clears the reference, so stop, destroy and the next showError leave that dialog alone.
        errorDialog = null;
    }

    public void setEquation(String equation)
        throws ParseException
    {
        // The model parses the string, and any ParseException reaches the caller.
        model.setEquationString(equation);
    }

    public String getEquation()
    {
        return model.getEquationString();
    }

    private void showMessage(String message)
    {
        // Yielding gives the painting thread a chance to draw the message while run keeps working.
        this.message = message;
        repaint();
        Thread.yield();
    }

    private String toString(Throwable e)
    {
        // Adds the stack trace so the shown message tells where the failure happened.
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w, true));
        return e + "\n" + w.toString();
    }

    public void paint(Graphics g)
    {
        if (message != null)
        {
            // Clears the whole area and centres the text horizontally. The baseline h + (height -
            // h) / 2 puts it near the vertical centre; for example, height 100 and h 16 give 58.
            g.setColor(getBackground());
            g.fillRect(0, 0, getSize().width, getSize().height);
            FontMetrics fm = g.getFontMetrics();
            int w = fm.stringWidth(message);
            int h = fm.getHeight();
            g.setColor(getForeground());
            g.drawString(message, (getSize().width - w) / 2,
                h + (getSize().height - h) / 2);
        }
        else
        {
            super.paint(g);
        }
    }

    private String getParameter(String name, String defValue)
    {
        // defValue is used only when the parameter is absent.
        return getParameter(name) != null ? getParameter(name) : defValue;
    }

    public Color getColorParameter(String name, Color defValue)
    {
        String value = getParameter(name);
        if (value == null)
        {
            return defValue;
        }
        else
        {
            try
            {
                // Expects six hex digits "rrggbb"; for example, "ff8000" gives (255, 128, 0). A
                // shorter value, non-hex digits or a leading "#" all fall back to defValue through
                // the catch.
                int r = Integer.parseInt(value.substring(0, 2), 16);
                int g = Integer.parseInt(value.substring(2, 4), 16);
                int b = Integer.parseInt(value.substring(4, 6), 16);
                return new Color(r, g, b);
            }
            catch (Exception e)
            {
                return defValue;
            }
        }
    }

    /**
     * This and the next three methods hand the text to operations unchanged and let its exceptions
     * reach the caller.
     */
    public void showMetaTexAsGif(String equation)
        throws Exception
    {
        operations.showPictureFromMt(equation);
    }

    public void showMathMLAsGif(String equation)
        throws Exception
    {
        operations.showPictureFromMml(equation);
    }

    public String translateMathML2MetaTex(String mathMLEquation)
        throws Exception
    {
        return operations.translateMml2Mt(mathMLEquation);
    }

    public String translateMetaTex2MathML(String mtText)
        throws Exception
    {
        return operations.translateMt2Mml(mtText);
    }
}
