/*
 * Drives the page factory over a UTF-8 text file with a canvas that records text instead of
 * drawing it. Paging forward must show every character exactly once, and paging back must
 * reproduce each page and its begin offset. A start offset set near the middle of the file must
 * page back to exactly the bytes before it. Lines overrides only the two Canvas calls whose effect
 * is checked: drawColor empties the list, so after each drawContentsToBmp the list holds just that
 * page's lines.
 */
package com.obnerel.reader.pageturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.reader.AppTestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryTest extends AppTestBase {
	/** Keeps the lines of the page drawn last. */
	static class Lines extends Canvas {
		/**
		 * Text of each drawText call in order; emptied whenever the page background is painted.
		 */
		List<String> lines = new ArrayList<String>();

		@Override
		public void drawColor(int color) {
			// The test takes a background fill as the start of a new page, so only the last page's
			// lines survive.
			lines.clear();
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			lines.add(text);
		}
	}

	/** Paragraphs longer than a page, empty lines, CRLF, a surrogate pair; a start inside a character. */
	@Test
	public void pagesForwardAndBackShowTheTextOnceAndStopAtBothEnds() throws Exception {
		// The CRLF and the empty line after the heading check that both \r and \n are dropped from
		// the drawn text.
		StringBuilder text = new StringBuilder("第一章　渡口\r\n\r\n");
		// Sixty sentences with no line breaks between most of them make paragraphs longer than one
		// page; i = 0, 15, 30 and 45 add a blank line.
		for (int i = 0; i < 60; i++)
			text.append("青石镇坐落在两座矮山之间，溪水从镇中穿过 word").append(i).append(i % 15 == 0 ? "\n\n" : "");
		// The emoji is a surrogate pair in Java and four bytes in UTF-8, so a line break must not
		// split it.
		text.append("\n尾声😀。");
		byte[] bytes = text.toString().getBytes("UTF-8");
		File file = new File(app.getFilesDir(), "book.txt");
		FileUtil.saveAsFile(text.toString(), file.getPath());
		BookPageFactory f = new BookPageFactory(app, 320, 470);
		Lines canvas = new Lines();
		f.setCanvas(canvas);
		f.openbook(file.getPath());
		f.setEndPost(0);
		f.drawContentsToBmp();

		List<List<String>> pages = new ArrayList<List<String>>();
		List<Integer> begins = new ArrayList<Integer>();
		StringBuilder shown = new StringBuilder();
		do {
			pages.add(new ArrayList<String>(canvas.lines));
			begins.add(f.getBeginPos());
			shown.append(join(canvas.lines));
			f.getNextPageContents();
			f.drawContentsToBmp();
		} while (!f.isLastPage());
		assertTrue(pages.size() > 3);
		// The concatenated lines equal the file with all line breaks removed, so nothing is lost
		// or repeated across page breaks.
		assertEquals(text.toString().replace("\r", "").replace("\n", ""), shown.toString());
		assertEquals(pages.get(pages.size() - 1), canvas.lines);

		// Paging back from the last page must land on each recorded begin offset and redraw the
		// same lines.
		for (int i = pages.size() - 2; i >= 0; i--) {
			f.getPrePageContents();
			assertFalse(f.isFirstPage());
			f.drawContentsToBmp();
			assertEquals(begins.get(i).intValue(), f.getBeginPos());
			assertEquals(pages.get(i), canvas.lines);
		}
		f.getPrePageContents();
		assertTrue(f.isFirstPage());

		// bytes.length / 2 + 1 can fall inside a three-byte character; the check below decodes
		// bytes 0 to getBeginPos, so it holds only if the factory starts on a character boundary.
		f.setEndPost(bytes.length / 2 + 1);
		f.drawContentsToBmp();
		int start = f.getBeginPos();
		String before = "";
		// Pages are prepended because paging runs backwards.
		for (f.getPrePageContents(); !f.isFirstPage(); f.getPrePageContents()) {
			f.drawContentsToBmp();
			before = join(canvas.lines) + before;
		}
		assertEquals(new String(bytes, 0, start, "UTF-8").replace("\r", "").replace("\n", ""), before);
	}

	private static String join(List<String> lines) {
		StringBuilder s = new StringBuilder();
		for (String line : lines)
			s.append(line);
		return s.toString();
	}
}
