/*
 * Paginates a generated text file with BookPageFactory, once written in GBK with CRLF line endings
 * and once in UTF-8 with LF. The checks are that pages tile the book's buffer with no gap or
 * overlap, turning back reproduces the forward pages, a progress-bar jump lands on the same page,
 * and a larger font needs more pages. open writes the file, sets a 480x800 page with font size 20
 * and opens the file. forward resets both offsets to 0 and records each page as "begin-end" until
 * islastPage, so the lists can be compared as strings.
 */
package com.jalnerex.readtxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnerex.readtxt.helper.LibraryBook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's native graphics mode measures text with real fonts instead of stubs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds 40 paragraphs, each indented with two ideographic spaces. Paragraph i repeats the
	 * verse (i % 7) + 1 times, so lengths vary from 1 to 7 repeats, and paragraphs 0, 9, 18, 27
	 * and 36 end with a blank line.
	 */
	static String text() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			sb.append("\u3000\u3000第").append(i).append("段：");
			for (int k = 0; k <= i % 7; k++) {
				sb.append("春江潮水连海平，海上明月共潮生。Reading on, ");
			}
			sb.append(i % 9 == 0 ? "\n\n" : "\n");
		}
		return sb.toString();
	}

	static File write(File file, String charset, String newline) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// Every "\n" becomes the given newline, so with CRLF a blank line is two CRLF pairs.
		out.write(text().replace("\n", newline).getBytes(charset));
		out.close();
		return file;
	}

	private BookPageFactory open(String charset, String newline) throws IOException {
		File file = write(folder.newFile(charset + ".txt"), charset, newline);
		BookPageFactory factory = new BookPageFactory(480, 800);
		factory.setM_fontSize(20, 5);
		factory.openLocalbook(new LibraryBook(-1, charset, file.getPath()), RuntimeEnvironment.getApplication(), null);
		return factory;
	}

	/** Every page from the first, as "begin-end", the way the reader turns them. */
	private List<String> forward(BookPageFactory factory, StringBuilder text) throws IOException {
		// Zeroing both offsets and then calling currentPage lays out the first page from the start
		// of the book.
		factory.setM_mbBufBegin(0);
		factory.setM_mbBufEnd(0);
		factory.currentPage();
		List<String> pages = new ArrayList<String>();
		while (!factory.islastPage()) {
			pages.add(factory.getM_mbBufBegin() + "-" + factory.getM_mbBufEnd());
			text.append(factory.getText());
			factory.nextPage();
		}
		return pages;
	}

	@Test
	public void gbkAndUtf8PagesFollowEachOtherForwardAndBack() throws IOException {
		for (String[] book : new String[][] { { "GBK", "\r\n" }, { "UTF-8", "\n" } }) {
			BookPageFactory factory = open(book[0], book[1]);
			StringBuilder read = new StringBuilder();
			List<String> pages = forward(factory, read);
			assertTrue(pages.size() > 5);
			// The joined page texts must equal the whole file text, newlines included, so no
			// characters are dropped or repeated across page breaks.
			assertEquals(text().replace("\n", book[1]), read.toString());
			int end = 0;
			for (String page : pages) {
				// Each page must begin where the previous page ended, and the first page must
				// begin at 0.
				assertEquals(end, Integer.parseInt(page.split("-")[0]));
				end = Integer.parseInt(page.split("-")[1]);
			}
			assertEquals(factory.getM_mbBufLen(), end);

			// Held in an array so the anonymous listener can set it; the loop stops on the first
			// prePage call that reports pageBegin.
			final boolean[] atStart = { false };
			List<String> back = new ArrayList<String>();
			back.add(factory.getM_mbBufBegin() + "-" + factory.getM_mbBufEnd());
			while (true) {
				factory.prePage(new PageBeginListener() {
					@Override
					public void pageBegin() {
						atStart[0] = true;
					}
				});
				if (atStart[0]) {
					break;
				}
				// Inserting at index 0 rebuilds the pages in forward order for the comparison with
				// pages.
				back.add(0, factory.getM_mbBufBegin() + "-" + factory.getM_mbBufEnd());
			}
			assertEquals(pages, back);
			assertTrue(factory.getFirstLineText().startsWith("第0段"));
		}
	}

	@Test
	public void progressJumpLandsOnThePageAndBiggerFontNeedsMorePages() throws IOException {
		BookPageFactory factory = open("UTF-8", "\n");
		List<String> pages = forward(factory, new StringBuilder());
		for (String page : pages) {
			int begin = Integer.parseInt(page.split("-")[0]);
			factory.setM_mbBufBegin(begin);
			factory.setM_mbBufEnd(begin);
			factory.currentPage();
			// ReadProgressFragment's bar, then ReadFragment.jumpTo from it
			int bar = (int) (factory.getProgress() * 100);
			// The long literal keeps len * bar from overflowing int; for example, progress 12.345
			// gives bar 1234, and with len 50000 the jump is 50000 * 1234 / 10000 = 6170.
			int jump = (int) (factory.getM_mbBufLen() * bar / 10000L);
			factory.setM_mbBufBegin(jump);
			factory.setM_mbBufEnd(jump);
			// Calling prePage and then nextPage moves the rough offset onto a page boundary, and
			// the begin offset found there is laid out as the current page.
			factory.prePage(null);
			factory.nextPage();
			jump = factory.getM_mbBufBegin();
			factory.setM_mbBufBegin(jump);
			factory.setM_mbBufEnd(jump);
			factory.currentPage();
			assertEquals(page, factory.getM_mbBufBegin() + "-" + factory.getM_mbBufEnd());
		}

		// A 30 px font fits less text per page, so the same book must take more pages.
		factory.setM_fontSize(30, 5);
		assertTrue(forward(factory, new StringBuilder()).size() > pages.size());
	}
}
