package com.sollario.readersdk.components.objects;

/**
 * A page the reader saved, with the edition it came from.
 */
public class SavedReaderPage extends ReaderPage {

	private static final long serialVersionUID = 1L;

	public String name;
	public String editionName;
	public String editionGuid;
	public String publicationGuid;
	public String publicationName;
	public int pageNumber = -1;
	public boolean isEncrypted;

	public SavedReaderPage() {
	}
}
