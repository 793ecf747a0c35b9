/*
 * Answers the getZipFile operation by packing the files built by the base handler's parse into one
 * zip archive. The archive is named by a digest of the text, so a later request for the same text
 * finds the stored archive and skips parsing.
 */
package daltevex.metatex3.servlet.docproc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import daltevex.metatex3.servlet.util.CachedText2ImageConverter;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

/**
 * Handler for <code>getZipFile</code> operation
 */
public class GetZipFileHandler extends DocumentProcessHandler implements Constant {

	public GetZipFileHandler(Text2ImageConverter converter) {
		super(converter);
	}
	
	/**
	 * returns array containing one element: "getZipFile"
	 */
	public String[] getOperations() {
		return new String[] {GET_ZIP_FILE};
	}

	public String getFileName(String text) {
		// The .zip suffix keeps this name apart from the preview folder, which uses the bare
		// digest of the same text.
		return CachedText2ImageConverter.getDigest(text)+".zip";
	}

	public void storeFiles(File rootFile, Map files) throws IOException {
		// rootFile is the temporary name from handle, which renames it to the final name only if
		// this method returns normally.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(rootFile));
		try {
			for (Iterator i=files.keySet().iterator(); i.hasNext(); ) {
				String fn = (String)i.next();
				byte[] data = (byte[])files.get(fn);
				// Each map key becomes an entry name, so index.html and the imageN.gif files sit
				// at the archive root in HashMap order.
				ZipEntry ze=new ZipEntry(fn);
				out.putNextEntry(ze);
				out.write(data);
			}
			out.flush();
		} finally {
			out.close();
		}
	}
}
