package com.ibm.collaboration.realtime.webkit.http.server.session;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * HTML Util
 * 
 * Filters out HTML from the supplied string
 *   
 */
public class HTMLUtil {
	private static final Logger logger = Logger.getLogger(HTMLUtil.class.getName());
	
    /** Convenience constant for <br> */
    static Pattern br = Pattern.compile("<br>"); //$NON-NLS-1$

    /** Convenience constant for <BR> */
    static Pattern BR = Pattern.compile("<BR>"); //$NON-NLS-1$

    /** Puts away any <> tags */
    static Pattern tags = Pattern.compile("<[^>]*>"); //$NON-NLS-1$

    /**  Revealed < */
    static Pattern lt = Pattern.compile("&lt;"); //$NON-NLS-1$

    /**  Revealed > */
    static Pattern gt = Pattern.compile("&gt;"); //$NON-NLS-1$

    /**  Revealed ' */
    static Pattern apos = Pattern.compile("&apos;"); //$NON-NLS-1$

    /**  Revealed " */ 
    static Pattern quot = Pattern.compile("&quot;"); //$NON-NLS-1$

    /**  Revealed & */ 
    static Pattern amp = Pattern.compile("&amp;"); //$NON-NLS-1$

    /**  Revealed space */ 
    static Pattern nbsp = Pattern.compile("&nbsp;"); //$NON-NLS-1$
    
    /**  Escape & */ 
    static Pattern escapeAmp = Pattern.compile("&"); //$NON-NLS-1$

    /**  Escape < */
    static Pattern escapeLt = Pattern.compile("<"); //$NON-NLS-1$
    
    /**  Escape > */
    static Pattern escapeGt = Pattern.compile(">"); //$NON-NLS-1$
    
    /**  Escape " */
    static Pattern escapeQuot = Pattern.compile("\""); //$NON-NLS-1$

    /**  
     * Private constructor.
     *
     * Prevent instantiation.
     */
    private HTMLUtil() {
    }

    /**
     * Removes HTML <> tags from the text and decodes common entities.
     *
     * @param html is the html we'd like to neutralize.
     *
     * @return Plain text.
     */
    public static String deHTMLize(String html) {
        if (logger.isLoggable(Level.FINER))
			logger.entering(HTMLUtil.class.getName(), "deHTMLize(html)", html); //$NON-NLS-1$
        
        // Turn the <br> and <BR> tags into line breaks
        String nonhtml = br.matcher(html).replaceAll("\r\n");  //$NON-NLS-1$
        nonhtml = BR.matcher(nonhtml).replaceAll("\r\n"); //$NON-NLS-1$

        nonhtml = tags.matcher(nonhtml).replaceAll(""); //$NON-NLS-1$

        nonhtml = lt.matcher(nonhtml).replaceAll("<"); //$NON-NLS-1$
        
        nonhtml = gt.matcher(nonhtml).replaceAll(">"); //$NON-NLS-1$
        
        nonhtml = apos.matcher(nonhtml).replaceAll("'"); //$NON-NLS-1$
        
        nonhtml = quot.matcher(nonhtml).replaceAll("\""); //$NON-NLS-1$
        
        nonhtml = nbsp.matcher(nonhtml).replaceAll(" "); //$NON-NLS-1$

        // Numeric non-breaking spaces become spaces too
        nonhtml = nonhtml.replaceAll("&#160;", " "); //$NON-NLS-1$ //$NON-NLS-2$

        // amp last, so no entity it reveals is decoded again
        nonhtml = amp.matcher(nonhtml).replaceAll("&"); //$NON-NLS-1$
		
        if (logger.isLoggable(Level.FINEST))
			logger.finest("Returning filtered text = " + nonhtml); //$NON-NLS-1$
        
        return nonhtml;
    }

    /**
     * Prevent text from being interpreted as HTML.
     *
     * @param html Some text which might contain HTML.  If we want to display
     * it verbatim then we will need to escape it.
     *
     * @return Escaped HTML
     */
    public static String escapeText(String html) { 
        if (logger.isLoggable(Level.FINER))
			logger.entering(HTMLUtil.class.getName(), "escapeText(html)", html); //$NON-NLS-1$
        
        String nonhtml = escapeAmp.matcher(html).replaceAll("&amp;"); //$NON-NLS-1$        
        nonhtml = escapeLt.matcher(nonhtml).replaceAll("&lt;"); //$NON-NLS-1$
        nonhtml = escapeGt.matcher(nonhtml).replaceAll("&gt;"); //$NON-NLS-1$
        nonhtml = escapeQuot.matcher(nonhtml).replaceAll("&quot;"); //$NON-NLS-1$
       
        if (logger.isLoggable(Level.FINEST))
			logger.finest("Returning filtered text = " + nonhtml); //$NON-NLS-1$
	
        return nonhtml;
    }

	/**
	 * Used to "escape" any text suspected of being unsafe. This text is 
	 * normally sent to the browser and can thus contain embedded malicious
	 * code such as <SCRIPT> or <EMBED> tags which can cause a malicious
	 * script to run. This is a simplified list of simple actions we take
	 * to sanitize the strings.
	 * 
	 *   1) Escape <SCRIPT> and </SCRIPT> block tags.
	 *   2) Escape <EMBED> and </EMBED>
	 *   3) Turn line breaks into <br /> and tabs into character references
	 * 
	 * @param html String containing suspected content
	 * 
	 * @return Sanitized HTML
	 */
	public static String filterActiveContent(String html) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(HTMLUtil.class.getName(), "filterActiveContent(html)", html); //$NON-NLS-1$
		html = html.replaceAll("(?i)<script", "&lt;script"); //$NON-NLS-1$ //$NON-NLS-2$

		html = html.replaceAll("(?i)</script", "&lt;/script"); //$NON-NLS-1$ //$NON-NLS-2$

		html = html.replaceAll("(?i)<embed", "&lt;embed"); //$NON-NLS-1$ //$NON-NLS-2$

		html = html.replaceAll("(?i)</embed", "&lt;/embed"); //$NON-NLS-1$ //$NON-NLS-2$

		html = html.replaceAll("\r\n", "<br />"); //$NON-NLS-1$ //$NON-NLS-2$

		html = html.replaceAll("\n", "<br />"); //$NON-NLS-1$ //$NON-NLS-2$

		html = html.replaceAll("\r", "<br />"); //$NON-NLS-1$ //$NON-NLS-2$

		html = html.replaceAll("\t", "&#x0009;"); //$NON-NLS-1$ //$NON-NLS-2$
		
        if (logger.isLoggable(Level.FINEST))
			logger.finest("Returning filtered text = " + html); //$NON-NLS-1$

		return html;
	}
}
