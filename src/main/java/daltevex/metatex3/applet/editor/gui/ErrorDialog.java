/*
 * Shows a modal error dialog of fixed size, with the message in the center, an error icon on the
 * left and an OK button below. The constructor centers the dialog on screen and shows it. Because
 * the dialog is modal, show blocks until the user dismisses it. Both OK and the close box dispose
 * of the dialog, and once it is closed the applet is told to forget it.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import daltevex.metatex3.applet.editor.EditorApplet;

public class ErrorDialog extends Dialog {

	public ErrorDialog(String message, Frame owner, final EditorApplet applet) {
		super(owner, "MetaTeX editor error", true);
		setResizable(false);
		setLayout(new BorderLayout());
		Label l = new Label(message, Label.CENTER) {
			// A short message is widened to at least 200 pixels so the dialog does not get too
			// narrow. A longer message keeps its own width.
			int minWidth = 200;
			
			public Dimension getPreferredSize() {
				Dimension old = super.getPreferredSize();
				if (old.width < minWidth) {
					return new Dimension(minWidth, old.height);
				} else {
					return old;
				}
			}
		};
		add(l, BorderLayout.CENTER);

        final Image img = applet.getImage("error.gif");
		
		Canvas errorCanvas = new Canvas() {
			
			final int ident = 5;
			
			// Reports the icon size plus 10, which gives the 5-pixel margin on each side that
			// paint uses.
			public Dimension getSize() {
				return new Dimension(img.getWidth(this) + 10,
									 img.getHeight(this) + 10);
			}
			
			public void paint(Graphics g) {
				g.drawImage(img, ident, ident, this);
			}
			
		};
		
		add(errorCanvas, BorderLayout.WEST);
		Button okButton = new Button("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
				dispose();
			}
		});
		// A GridBagLayout with one default cell centers the OK button at its natural size.
		Panel p = new Panel(new GridBagLayout());
		p.add(okButton);
		add(p, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Disposing here closes the window, which in turn fires windowClosed below.
				dispose();	
			}
			
			public void windowClosed(WindowEvent e) {
				applet.forgetErrorDialog();
			}
		});

		// pack must run first so that getSize returns the laid-out size used for centering.
		pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 300 by 100 dialog on a 1280 by 1024 screen is placed at (490, 462).
		setLocation((screenSize.width - getSize().width) / 2, 
					(screenSize.height - getSize().height) / 2);
		show();
	}
	
}
