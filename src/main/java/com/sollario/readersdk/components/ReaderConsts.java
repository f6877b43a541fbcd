/*
 * Holds fixed values the reader shares: int codes for results and requests, string keys for
 * argument and bundle entries, popover-origin labels and download-type names. The nested classes
 * only group the constants, so each is read as ReaderConsts.Group.NAME without any instance.
 */
package com.sollario.readersdk.components;

public class ReaderConsts {
	
	public class ReaderRelated {
		
		/**
		 * Each result code is a distinct int so a receiver can tell which action it came from; a
		 * new code must not reuse an existing value.
		 */
		public static final int SAVED_RESULT = 1985;
		
		public static final int ARCHIVE_RESULT = 1987;
		
		public static final int SEARCH_RESULT = 1988;
		
		public static final int PAGES_RESULT = 1989;
		
		public static final int BOOKMARK_RESULT = 1990;
		
		public static final int SECTIONS = 2000;
		
		/**
		 * Key strings must match exactly between the side that stores a value and the side that
		 * reads it.
		 */
		public static final String ARGS_EDITION = "edition";
		
		public static final String ARGS_EDITION_PAGE = "editionPage";
		
		public static final String ARGS_ISFROMSEARCH = "isfromsearch";
		
		public static final String READER_BUNDLE_PAGECOUNT = "pageCount";
		
		public static final String READER_BUNDLE_ENAME = "EDITIONNAME";
		
		public static final String READER_BUNDLE_PAGENUM = "PAGENUMBER";
		
		public static final String READER_BUNDLE_PUBGUID = "PUBLICATIONGUID";
		
		public static final String READER_BUNDLE_EGUID = "eGuid";
		
		public static final String READER_BUNDLE_PUBNAME = "PUBLICATIONNAME";
		
		public static final String READER_BUNDLE_EDATE = "editionDate";
		
		public static final String READER_BUNDLE_SECTIONS = "sections";
		
		public static final String READER_BUNDLE_SAVED_PAGE = "savedPage";
	}
	
	public class PopoverOrigins {
		
		public static final String POPOVERORIGIN_CLICK = "Article Click";
		
		public static final String POPOVERORIGIN_NEXT = "Next Article";
		
		public static final String POPOVERORIGIN_PREVIOUS = "Previous Article";
		
	}
	
	public class DownloadDatabase {
		
		public static final String DOWNLOADTYPE_BACKUP = "backup";
		
		public static final String DOWNLOADTYPE_MANAGER = "downloadmanager";
		
		public static final String BACKUPDL_FILECOUNT = "backupDLFileCount";
	}
	
	public class Requests {
		
		public static final int REQUEST_INTERNAL_URI = 785;
	}
	
	public static final String PDF_PREVIEW = "preview";
	
	public static final String PDF_PREVIEW_ALT = "image";
}
