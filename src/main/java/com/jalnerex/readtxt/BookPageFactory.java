package com.jalnerex.readtxt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Pages a book's text file (GBK or UTF-8) by byte offsets: m_mbBufBegin and m_mbBufEnd bound the
 * page on screen. Lines are broken greedily to the page width, each paragraph from its start, so a
 * page laid out forward from a line start is the same page the previous one ends at.
 */
public class BookPageFactory {

	// A paragraph longer than this is cut at the first character start after each multiple of it,
	// so laying out backwards never reads more than two blocks.
	private static final int BLOCK = 8192;
	private static final int MSG_FLASH = 0;// ReadFragment.MSG_FLASH: redraw the page

	private RandomAccessFile m_book_file;
	private MappedByteBuffer m_mbBuf;
	private int m_mbBufLen = 0;
	private int m_mbBufStart = 0;// first byte after a byte order mark
	private int m_mbBufBegin = 0;
	private int m_mbBufEnd = 0;
	private boolean m_utf8 = true;
	private Charset m_charset = Charset.forName("UTF-8");
	private LibraryBook m_book;
	private Handler m_handler;

	private Vector<String> m_lines = new Vector<String>();
	private boolean m_islastPage = false;

	private final int mWidth;
	private final int mHeight;
	private final float marginWidth;
	private final float marginHeight;
	private final float mStatusSize;
	private float mVisibleWidth;
	private int mLineCount;
	private int m_fontSize;
	private int m_lineSpace;
	private int m_textColor = Color.rgb(28, 28, 28);
	private int m_backColor = Color.WHITE;
	private Bitmap m_book_bg = null;
	private final Paint mPaint;
	private final Paint mStatusPaint;

	private boolean m_showTitle = false;
	private String m_title = "";
	private boolean m_showProgress = false;
	private boolean m_showElectric = false;
	private int m_battery = -1;

	public BookPageFactory(int width, int height) {
		mWidth = width;
		mHeight = height;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		marginWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
		mStatusSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);
		// the title and the status line each get a band of twice their text size
		marginHeight = mStatusSize * 2;
		mVisibleWidth = mWidth - marginWidth * 2;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStatusPaint.setTextSize(mStatusSize);
		setM_fontSize(25, 15);
	}

	/**
	 * Opens the book's text: a local book's own path, a store book's cached text
	 * (Const.BOOKPATH + id + Const.TXT). The page starts at the book's saved offset.
	 */
	public void openLocalbook(LibraryBook book, Context context, Handler handler) throws IOException {
		closeBook();
		m_book = book;
		m_handler = handler;
		String path = book.getType() == LibraryBook.TYPE_NET ? Const.BOOKPATH + book.getId() + Const.TXT : book.getPath();
		File file = new File(path);
		m_book_file = new RandomAccessFile(file, "r");
		m_mbBufLen = (int) Math.min(file.length(), Integer.MAX_VALUE);
		m_mbBuf = m_book_file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, m_mbBufLen);
		findCharset();
		m_mbBufBegin = (int) Math.max(0, Math.min(book.getRead(), m_mbBufLen));
		m_mbBufEnd = m_mbBufBegin;
		currentPage();
	}

	public void closeBook() {
		m_lines.clear();
		m_mbBuf = null;
		m_mbBufLen = 0;
		m_mbBufStart = 0;
		m_mbBufBegin = 0;
		m_mbBufEnd = 0;
		m_islastPage = false;
		if (m_book_file != null) {
			try {
				m_book_file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_book_file = null;
		}
	}

	/**
	 * The opened store book is bought: it is marked paid and the reader is asked to redraw.
	 */
	public void buyBook() {
		if (m_book instanceof ResourseBook) {
			((ResourseBook) m_book).setHaspay(2);
		}
		if (m_handler != null) {
			m_handler.sendEmptyMessage(MSG_FLASH);
		}
	}

	// ---- charset and characters ----

	private void findCharset() {
		m_mbBufStart = 0;
		if (m_mbBufLen >= 3 && byteAt(0) == 0xEF && byteAt(1) == 0xBB && byteAt(2) == 0xBF) {
			m_mbBufStart = 3;
			m_utf8 = true;
		} else {
			m_utf8 = isUtf8(Math.min(m_mbBufLen, 64 * 1024));
		}
		m_charset = Charset.forName(m_utf8 ? "UTF-8" : "GBK");
	}

	/** Whether the first n bytes are valid UTF-8 (a sequence cut off by n itself is allowed). */
	private boolean isUtf8(int n) {
		int i = 0;
		while (i < n) {
			int b = byteAt(i);
			int more;
			if (b < 0x80) {
				more = 0;
			} else if (b >= 0xC2 && b <= 0xDF) {
				more = 1;
			} else if (b >= 0xE0 && b <= 0xEF) {
				more = 2;
			} else if (b >= 0xF0 && b <= 0xF4) {
				more = 3;
			} else {
				return false;
			}
			for (int k = 1; k <= more; k++) {
				if (i + k >= n) {
					return i + k < m_mbBufLen;
				}
				if ((byteAt(i + k) & 0xC0) != 0x80) {
					return false;
				}
			}
			i += more + 1;
		}
		return true;
	}

	private int byteAt(int pos) {
		return m_mbBuf.get(pos) & 0xff;
	}

	/** Byte length of the character at pos; a broken sequence counts one byte. */
	private int charLen(int pos, int limit) {
		int b = byteAt(pos);
		if (b < 0x80) {
			return 1;
		}
		if (m_utf8) {
			int n = b >= 0xC2 && b <= 0xDF ? 2 : b >= 0xE0 && b <= 0xEF ? 3 : b >= 0xF0 && b <= 0xF4 ? 4 : 1;
			if (pos + n > limit) {
				return 1;
			}
			for (int k = 1; k < n; k++) {
				if ((byteAt(pos + k) & 0xC0) != 0x80) {
					return 1;
				}
			}
			return n;
		}
		if (b >= 0x81 && b <= 0xFE && pos + 1 < limit) {
			int t = byteAt(pos + 1);
			if (t >= 0x40 && t <= 0xFE && t != 0x7F) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Whether a character surely starts at pos without reading from further back: in UTF-8 any
	 * byte that is not a continuation byte; in GBK the byte after one below 0x80, which is either
	 * a character of its own or the last byte of one.
	 */
	private boolean isSync(int pos) {
		if (pos <= m_mbBufStart) {
			return true;
		}
		return m_utf8 ? (byteAt(pos) & 0xC0) != 0x80 : byteAt(pos - 1) < 0x80;
	}

	/** The start of the character that holds pos. */
	private int align(int pos) {
		if (pos <= m_mbBufStart) {
			return m_mbBufStart;
		}
		if (pos >= m_mbBufLen) {
			return m_mbBufLen;
		}
		int s = pos;
		while (s > m_mbBufStart && pos - s < BLOCK && !isSync(s)) {
			s--;
		}
		while (s < pos) {
			int n = charLen(s, m_mbBufLen);
			if (s + n > pos) {
				return s;
			}
			s += n;
		}
		return pos;
	}

	// ---- paragraphs ----

	private boolean isBreakAfter(int j) {
		int b = byteAt(j);
		return b == '\n' || (b == '\r' && (j + 1 >= m_mbBufLen || byteAt(j + 1) != '\n'));
	}

	/** The first character start in block k (k >= 1), or -1. */
	private int blockSync(int k) {
		int end = (int) Math.min((long) (k + 1) * BLOCK, m_mbBufLen);
		for (int i = k * BLOCK; i < end; i++) {
			if (isSync(i)) {
				return i;
			}
		}
		return -1;
	}

	/** The start of the paragraph that holds the byte at pos. */
	private int paraStart(int pos) {
		int floor = m_mbBufStart;
		for (int k = pos / BLOCK; k >= 1; k--) {
			int s = blockSync(k);
			if (s != -1 && s <= pos) {
				floor = Math.max(floor, s);
				break;
			}
		}
		for (int j = pos - 1; j >= floor; j--) {
			if (isBreakAfter(j)) {
				return j + 1;
			}
		}
		return floor;
	}

	/** The end of the paragraph that holds the byte at pos (after its line break). */
	private int paraEnd(int pos) {
		int limit = m_mbBufLen;
		for (long k = Math.max(1, pos / BLOCK); k * BLOCK < m_mbBufLen; k++) {
			int s = blockSync((int) k);
			if (s > pos) {
				limit = s;
				break;
			}
		}
		for (int j = pos; j < limit; j++) {
			if (isBreakAfter(j)) {
				return j + 1;
			}
		}
		return limit;
	}

	/** Appends the characters of [from, to) without line break characters. */
	private void decode(int from, int to, StringBuilder out) {
		byte[] bytes = new byte[4];
		int pos = from;
		while (pos < to) {
			int n = charLen(pos, to);
			int b = byteAt(pos);
			if (b == '\r' || b == '\n') {
				// dropped
			} else if (n == 1 && b < 0x80) {
				out.append((char) b);
			} else {
				for (int k = 0; k < n; k++) {
					bytes[k] = m_mbBuf.get(pos + k);
				}
				out.append(new String(bytes, 0, n, m_charset));
			}
			pos += n;
		}
	}

	/**
	 * Lays out the line that starts at from in the paragraph that ends at pe: puts its text in out
	 * and returns where the next line starts.
	 */
	private int layoutLine(int from, int pe, StringBuilder out) {
		int te = pe;
		if (te > from && byteAt(te - 1) == '\n') {
			te--;
		}
		if (te > from && byteAt(te - 1) == '\r') {
			te--;
		}
		int max = (int) (mVisibleWidth / Math.max(1f, m_fontSize / 4f)) + 4;
		while (true) {
			out.setLength(0);
			int[] starts = new int[max * 2 + 1];
			int pos = from;
			while (pos < te && out.length() < max) {
				int before = out.length();
				int n = charLen(pos, te);
				decode(pos, pos + n, out);
				for (int i = before; i < out.length(); i++) {
					starts[i] = pos;
				}
				pos += n;
			}
			starts[out.length()] = pos;
			int count = mPaint.breakText(out, 0, out.length(), true, mVisibleWidth, null);
			if (count < out.length()) {
				if (count > 0 && Character.isLowSurrogate(out.charAt(count))) {
					count--;
				}
				if (count <= 0) {
					count = Character.isHighSurrogate(out.charAt(0)) && out.length() > 1 ? 2 : 1;
				}
				out.setLength(count);
				return starts[count];
			}
			if (pos >= te) {
				return pe;
			}
			max *= 2;
		}
	}

	// ---- pages ----

	/** Lays out the page from m_mbBufEnd forward. */
	private void pageDown() {
		m_lines.clear();
		StringBuilder line = new StringBuilder();
		int pos = align(m_mbBufEnd);
		while (m_lines.size() < mLineCount && pos < m_mbBufLen) {
			int pe = paraEnd(pos);
			while (m_lines.size() < mLineCount && pos < pe) {
				pos = layoutLine(pos, pe, line);
				m_lines.add(line.toString());
			}
		}
		m_mbBufEnd = pos;
	}

	/** Lays out the page that ends at m_mbBufBegin: the lines just before it. */
	private void pageUp() {
		int end = m_mbBufBegin;
		Vector<String> lines = new Vector<String>();
		Vector<Integer> starts = new Vector<Integer>();
		StringBuilder line = new StringBuilder();
		while (lines.size() < mLineCount && end > m_mbBufStart) {
			int ps = paraStart(end - 1);
			int pe = paraEnd(ps);
			int at = 0;
			int pos = ps;
			while (pos < end) {
				int next = layoutLine(pos, pe, line);
				if (next > end) {
					// end is no line start (a jump): the line is cut there
					line.setLength(0);
					decode(pos, end, line);
					next = end;
				}
				lines.add(at, line.toString());
				starts.add(at, pos);
				at++;
				pos = next;
			}
			end = ps;
		}
		while (lines.size() > mLineCount) {
			lines.remove(0);
			starts.remove(0);
		}
		m_mbBufEnd = m_mbBufBegin;
		m_mbBufBegin = starts.isEmpty() ? m_mbBufStart : starts.get(0);
		m_lines = lines;
	}

	/** The start of the line that holds pos. */
	private int lineStart(int pos) {
		int ps = paraStart(pos);
		int pe = paraEnd(ps);
		StringBuilder line = new StringBuilder();
		int start = ps;
		while (start < pos) {
			int next = layoutLine(start, pe, line);
			if (next > pos) {
				break;
			}
			start = next;
		}
		return start;
	}

	/** Lays out the page again from m_mbBufBegin, moved back to the start of its line. */
	public void currentPage() throws IOException {
		m_islastPage = false;
		if (m_mbBuf == null) {
			m_lines.clear();
			return;
		}
		int begin = align(m_mbBufBegin);
		if (begin >= m_mbBufLen && m_mbBufLen > m_mbBufStart) {
			m_mbBufBegin = m_mbBufLen;
			pageUp();
			return;
		}
		m_mbBufBegin = begin < m_mbBufLen ? lineStart(begin) : begin;
		m_mbBufEnd = m_mbBufBegin;
		pageDown();
	}

	/** The page after this one; at the end of the book the page stays and islastPage() says so. */
	public void nextPage() throws IOException {
		if (m_mbBuf == null || m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
			return;
		}
		m_islastPage = false;
		m_mbBufEnd = align(m_mbBufEnd);
		m_mbBufBegin = m_mbBufEnd;
		pageDown();
	}

	/** The page before this one; at the start of the book the page stays and the listener is told. */
	public void prePage(PageBeginListener listener) throws IOException {
		if (m_mbBuf == null || align(m_mbBufBegin) <= m_mbBufStart) {
			if (listener != null) {
				listener.pageBegin();
			}
			return;
		}
		m_islastPage = false;
		m_mbBufBegin = align(m_mbBufBegin);
		pageUp();
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	/**
	 * Where the page starts, in percent of the book. The reader's bar shows it as
	 * (int) (progress * 100) on 0..10000 and jumps to m_mbBufLen * bar / 10000: rounding up to the
	 * next bar step keeps that jump on this page's first line.
	 */
	public float getProgress() {
		if (m_mbBufLen == 0) {
			return 0f;
		}
		long bar = ((long) m_mbBufBegin * 10000 + m_mbBufLen - 1) / m_mbBufLen;
		return (bar + 0.5f) / 100f;
	}

	/** The page's first line that is not blank (a bookmark's word). */
	public String getFirstLineText() {
		for (String line : m_lines) {
			String word = line.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
			if (word.length() > 0) {
				return word;
			}
		}
		return "";
	}

	/** The page's text as in the book (read aloud). */
	public String getText() {
		if (m_mbBuf == null || m_mbBufEnd <= m_mbBufBegin) {
			return "";
		}
		byte[] bytes = new byte[m_mbBufEnd - m_mbBufBegin];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = m_mbBuf.get(m_mbBufBegin + i);
		}
		return new String(bytes, m_charset);
	}

	// ---- drawing ----

	public void onDraw(Canvas c) {
		if (m_book_bg == null) {
			c.drawColor(m_backColor);
		} else {
			c.drawBitmap(m_book_bg, null, new Rect(0, 0, mWidth, mHeight), null);
		}
		mPaint.setColor(m_textColor);
		float y = marginHeight;
		for (String line : m_lines) {
			y += m_fontSize;
			c.drawText(line, marginWidth, y, mPaint);
			y += m_lineSpace;
		}

		mStatusPaint.setColor(m_textColor);
		mStatusPaint.setAlpha(160);
		float baseline = mHeight - (marginHeight - mStatusSize) / 2 - mStatusPaint.descent();
		if (m_showTitle && m_title != null) {
			c.drawText(m_title, marginWidth, (marginHeight + mStatusSize) / 2, mStatusPaint);
		}
		if (m_showProgress) {
			String progress = String.format(Locale.US, "%.2f%%", m_mbBufEnd >= m_mbBufLen ? 100f
					: (float) Math.floor(getProgress() * 100) / 100f);
			c.drawText(progress, mWidth - marginWidth - mStatusPaint.measureText(progress), baseline, mStatusPaint);
		}
		if (m_showElectric) {
			float h = mStatusSize * 0.8f;
			float w = h * 2;
			float top = baseline - h;
			mStatusPaint.setStyle(Paint.Style.STROKE);
			c.drawRect(marginWidth, top, marginWidth + w, baseline, mStatusPaint);
			mStatusPaint.setStyle(Paint.Style.FILL);
			c.drawRect(marginWidth + w, top + h / 4, marginWidth + w + h / 5, baseline - h / 4, mStatusPaint);
			if (m_battery >= 0) {
				c.drawRect(marginWidth + 2, top + 2, marginWidth + 2 + (w - 4) * Math.min(m_battery, 100) / 100f,
						baseline - 2, mStatusPaint);
			}
			String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
			c.drawText(time, marginWidth + w + h, baseline, mStatusPaint);
		}
	}

	// ---- settings ----

	/** Text size in sp and line spacing in dp, as the reader's settings hold them. */
	public void setM_fontSize(int size, int spacing) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		m_fontSize = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, dm));
		m_lineSpace = Math.max(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, dm));
		mPaint.setTextSize(m_fontSize);
		float visibleHeight = mHeight - marginHeight * 2;
		mLineCount = Math.max(1, (int) ((visibleHeight + m_lineSpace) / (m_fontSize + m_lineSpace)));
	}

	public void setM_textColor(int color) {
		m_textColor = color;
	}

	public void setBgBitmap(Bitmap bg) {
		m_book_bg = bg;
	}

	public void setBgcolor(int color) {
		m_backColor = color;
	}

	public void setShowTitle(boolean show, String title) {
		m_showTitle = show;
		m_title = title;
	}

	public void setShowProgress(boolean show) {
		m_showProgress = show;
	}

	public void setElectric(boolean show) {
		m_showElectric = show;
	}

	public void setBattery(int level) {
		m_battery = level;
	}

	public int getM_mbBufBegin() {
		return m_mbBufBegin;
	}

	public void setM_mbBufBegin(int begin) {
		m_mbBufBegin = begin;
	}

	public int getM_mbBufEnd() {
		return m_mbBufEnd;
	}

	public void setM_mbBufEnd(int end) {
		m_mbBufEnd = end;
	}

	public long getM_mbBufLen() {
		return m_mbBufLen;
	}
}
