package daltevex.metatex3.servlet.docproc;

import javax.servlet.ServletException;

/**
 * Exception thrown while processing document
 */
public class DocumentProcessException extends ServletException {
	private int errorOffset;
	private String document;

	/**
	 * Returns error offset
	 */
	public int getErrorOffset() {
		return errorOffset;
	}

	/**
	 * Returns document that caused the error
	 */
	public String getDocument() {
		return document;
	}

	/**
	 * constructs DocumentProcessException with given message and
	 * document that caused error.
	 * @param message an error message
	 * @param document a document text that caused the error
	 * @param errorOffset offset in <code>document</code> that caused the error
	 */
	public DocumentProcessException(String message, String document, int errorOffset) {
		super(message);
		// Both values are kept as given: nothing ties errorOffset to the length of document, and a
		// null document is accepted.
		this.document=document;
		this.errorOffset = errorOffset;
	}
}
