package com.dorrotor.license;

/** One product snippet of a licence file: its header, three body lines and closing line. */
class ProdSnippetInfo
{
	/**
	 * All lines start empty; written starts false.
	 */
	protected String headerLine = "";
	protected String secondLine = "";
	protected String thirdLine = "";
	protected String fourthLine = "";
	protected String closingLine = "";
	protected boolean written = false;
}
