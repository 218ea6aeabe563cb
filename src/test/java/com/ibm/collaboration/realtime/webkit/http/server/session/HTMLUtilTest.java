/*
 * Pins HTMLUtil's three conversions with worked strings: deHTMLize turns breaks into CRLF, strips
 * tags and decodes entities; escapeText encodes markup; filterActiveContent escapes script and
 * embed tags and encodes line breaks and tabs.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HTMLUtilTest {

   @Test
   public void deHTMLizeDropsTagsAndDecodesEntities() {
      assertEquals("a\r\nb\r\nbold", HTMLUtil.deHTMLize("a<br>b<BR><b>bold</b>"));
      assertEquals("<x> 'q' \"d\" & y", HTMLUtil.deHTMLize("&lt;x&gt;&nbsp;&apos;q&apos; &quot;d&quot; &amp; y"));
      // Decoding runs a single pass, so "&amp;lt;" gives "&lt;", not "<".
      assertEquals("&lt;", HTMLUtil.deHTMLize("&amp;lt;"));
      assertEquals("a b", HTMLUtil.deHTMLize("a&#160;b"));
   }

   @Test
   public void escapeTextEscapesAmpersandFirst() {
      assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;amp;&lt;/a&gt;",
            HTMLUtil.escapeText("<a href=\"x\">&amp;</a>"));
   }

   @Test
   public void filterActiveContentEscapesScriptAndEmbedAndLineBreaks() {
      assertEquals("<b>&lt;script>x&lt;/script>&lt;embed src=y>&lt;/embed></b>",
            HTMLUtil.filterActiveContent("<b><script>x</SCRIPT><Embed src=y></embed></b>"));
      // CRLF, LF and CR each become exactly one <br />.
      assertEquals("a<br />b<br />c<br />d&#x0009;e", HTMLUtil.filterActiveContent("a\r\nb\nc\rd\te"));
   }
}
