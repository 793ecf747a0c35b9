/*
 * Answers the preview operation by writing the parsed files into a folder named by the text's
 * digest. The redirect in handle then points at that folder, which holds index.html and the images
 * it refers to.
 */
package daltevex.metatex3.servlet.docproc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import daltevex.metatex3.servlet.util.CachedText2ImageConverter;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

/**
 * handler for <code>preview</code> operation
 */
public class PreviewHandler extends DocumentProcessHandler implements Constant {

	public PreviewHandler(Text2ImageConverter converter) {
		super(converter);
	}
	
	/** 
	 * returns array containing one element: "preview"
	 */
	public String[] getOperations() {
		return new String[] {PREVIEW};
	}

	public String getFileName(String text) {
		return CachedText2ImageConverter.getDigest(text);
	}

	public void storeFiles(File rootFile, Map files) throws IOException {
		// handle deleted the temporary file under this name, so the name is free to become the
		// folder that is later renamed.
		rootFile.mkdir();
		for (Iterator i=files.keySet().iterator(); i.hasNext(); ) {
			String fn = (String)i.next();
			byte[] data = (byte[])files.get(fn);
			File f = new File(rootFile,fn);
			// Each stream is closed in finally before the next file is opened, so a failed write
			// leaves no file open.
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
		}
	}
}
