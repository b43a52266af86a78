package com.obnerel.reader.pageturn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.util.Constants;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays a UTF-8 text file out in pages and draws the current page on the canvas it is given.
 * Positions are byte offsets: a page runs from begin (inclusive) to end (exclusive), and the next
 * page starts where this one ends, so turning never loses or repeats text. Font size, line space,
 * colours and night mode come from the preferences (keys in Constants).
 */
public class BookPageFactory {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** Background and text colour pairs picked by color_index; NIGHT is used in night mode. */
	private static final int[][] COLORS = { { 0xfff3e9c6, 0xff3a2e1c }, { 0xffcce8cf, 0xff23361f },
			{ 0xffffffff, 0xff222222 }, { 0xffd9e4ef, 0xff1f2a36 }, { 0xffeadccd, 0xff40322a } };
	private static final int[] NIGHT = { 0xff1c1c1c, 0xff7a7a7a };

	private Context mContext;
	private int mWidth, mHeight;
	/** Density step (density/40: 4px at 160dpi) for sizes and margins. */
	private int mStep;
	private Canvas mCanvas;
	private Book mBook;
	private Chapter mChapter;

	private MappedByteBuffer mBuf;
	private int mBufLen;
	private int mBegin, mEnd;
	private List<String> mLines = new ArrayList<String>();
	private boolean mIsFirstPage, mIsLastPage;

	private int mFontSize, mLineSpace, mBgColor, mLineCount;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookPageFactory(Context context, int width, int height) {
		mContext = context;
		mWidth = width;
		mHeight = height;
		// At 480dpi the step is 12, so the default font is 60px; max(1, …) keeps the step from
		// reaching 0 below 40dpi.
		mStep = Math.max(1, PhoneParams.getPhoneDensity(context) / 40);
		readSettings();
	}

	public void setCanvas(Canvas canvas) {
		mCanvas = canvas;
	}

	public void setBook(Book book) {
		mBook = book;
	}

	public void setChapter(Chapter chapter) {
		mChapter = chapter;
	}

	/** Opens the file at its start; returns its size in bytes. */
	public long openbook(String path) throws IOException {
		// A mapping stays valid after its file is closed, so raf can be closed right away.
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			long len = raf.length();
			mBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, len);
			// map throws for sizes over Integer.MAX_VALUE, so this cast never loses bits.
			mBufLen = (int) len;
		} finally {
			raf.close();
		}
		// Clearing the lines makes the next draw lay out the first page.
		mBegin = mEnd = 0;
		mLines.clear();
		return mBufLen;
	}

	/** Makes the page start at byte pos (moved onto a character start); drawn on the next draw. */
	public void setEndPost(int pos) {
		pos = Math.max(0, Math.min(pos, mBufLen));
		// UTF-8 continuation bytes look like 10xxxxxx; skipping them keeps a page from starting
		// inside a character, e.g. inside a 3-byte Chinese character.
		while (pos < mBufLen && (mBuf.get(pos) & 0xC0) == 0x80) {
			pos++;
		}
		mBegin = mEnd = pos;
		mLines.clear();
	}

	public int getBeginPos() {
		return mBegin;
	}

	public boolean isFirstPage() {
		return mIsFirstPage;
	}

	public boolean isLastPage() {
		return mIsLastPage;
	}

	/** Moves to the page before; isFirstPage() is true when there is none. */
	public void getPrePageContents() {
		// At offset 0 the page stays as it is and only the flag is set.
		mIsFirstPage = mBegin <= 0;
		if (!mIsFirstPage) {
			pageUp();
		}
	}

	/** Moves to the page after; isLastPage() is true when there is none. */
	public void getNextPageContents() {
		mIsLastPage = mEnd >= mBufLen;
		if (!mIsLastPage) {
			// The next page starts exactly where this one ended, so no byte is skipped or shown
			// twice.
			mBegin = mEnd;
			pageDown();
		}
	}

	public void drawContentsToBmp() {
		// Empty lines mean nothing was laid out since opening, a jump or a settings change; layout
		// then starts at mBegin.
		if (mLines.isEmpty() && mBuf != null) {
			pageDown();
		}
		draw();
	}

	/** Draws the page; a font size or line space change since the last draw lays it out again from its start. */
	public void invalidateContent() {
		drawContentsToBmp();
	}

	/** Takes the background and text colour from the night and color_index settings. */
	public void setBgBmp() {
		SPDataUtil sp = new SPDataUtil(mContext);
		int[] colors = sp.getBooleanValue(Constants.PREFERENCE_NIGHT) ? NIGHT
				: COLORS[sp.getIntValue(Constants.PREFERENCE_KEY_COLOR_INDEX, 0) % COLORS.length];
		mBgColor = colors[0];
		mPaint.setColor(colors[1]);
	}

	/** Next day background; leaves night mode so that the change shows. */
	public void changeBgBmp() {
		SPDataUtil sp = new SPDataUtil(mContext);
		int index = (sp.getIntValue(Constants.PREFERENCE_KEY_COLOR_INDEX, 0) + 1) % COLORS.length;
		sp.saveIntValue(Constants.PREFERENCE_KEY_COLOR_INDEX, index);
		sp.saveBooleanValue(Constants.PREFERENCE_NIGHT, false);
		setBgBmp();
	}

	public void addFontSize() {
		// Font size moves one step and stays within 3 to 12 steps (12 to 48px at step 4).
		saveSetting(Constants.PREFERENCE_KEY_FONT_SIZE, mFontSize + mStep, 3 * mStep, 12 * mStep);
	}

	public void nativeFontSize() {
		saveSetting(Constants.PREFERENCE_KEY_FONT_SIZE, mFontSize - mStep, 3 * mStep, 12 * mStep);
	}

	public void addLineSpace() {
		// Line space moves one step and stays within 0 to 6 steps.
		saveSetting(Constants.PREFERENCE_KEY_LINE_SPACE, mLineSpace + mStep, 0, 6 * mStep);
	}

	public void nativeLineSpace() {
		saveSetting(Constants.PREFERENCE_KEY_LINE_SPACE, mLineSpace - mStep, 0, 6 * mStep);
	}

	private void saveSetting(String key, int value, int min, int max) {
		new SPDataUtil(mContext).saveIntValue(key, Math.max(min, Math.min(max, value)));
		// Rereading recomputes the line count and clears the layout, so the next draw lays the
		// text out again from mBegin.
		readSettings();
	}

	private void readSettings() {
		SPDataUtil sp = new SPDataUtil(mContext);
		// Defaults: the "normal" size of the settings screen (5 steps) and 2 steps of line space.
		mFontSize = Math.max(mStep, sp.getIntValue(Constants.PREFERENCE_KEY_FONT_SIZE, 5 * mStep));
		mLineSpace = sp.getIntValue(Constants.PREFERENCE_KEY_LINE_SPACE, 2 * mStep);
		mPaint.setTextSize(mFontSize);
		int textHeight = mHeight - 2 * margin();
		// n lines need n*font + (n-1)*space, hence one space is added before dividing. Example:
		// height 800, margin 16, font 20, space 8 gives (768+8)/28 = 27 lines; at least one even
		// on a tiny view.
		mLineCount = Math.max(1, (textHeight + mLineSpace) / (mFontSize + mLineSpace));
		mLines.clear();	// the next draw lays the page out with the new sizes
		setBgBmp();
	}

	/** The page margin on all four sides. */
	private int margin() {
		return 4 * mStep;
	}

	/** Lays out mLineCount lines forward from mBegin; sets mEnd. */
	private void pageDown() {
		List<String> lines = new ArrayList<String>();
		int pos = mBegin;
		while (lines.size() < mLineCount && pos < mBufLen) {
			int paraEnd = pos;
			// paraEnd stops just past the '\n', or at the end of the file, so the newline belongs
			// to this paragraph.
			while (paraEnd < mBufLen && mBuf.get(paraEnd++) != '\n') {
			}
			String para = stripNewline(decode(pos, paraEnd));
			// An empty paragraph still takes one blank line, so blank lines in the text show.
			if (para.length() == 0) {
				lines.add("");
			}
			while (para.length() > 0 && lines.size() < mLineCount) {
				String line = para.substring(0, breakLine(para));
				lines.add(line);
				para = para.substring(line.length());
				// pos advances by the bytes of each shown line, so a paragraph cut at the page end
				// resumes mid-paragraph on the next page.
				pos += line.getBytes(UTF8).length;
			}
			if (para.length() == 0) {
				// Only a fully shown paragraph moves pos past its newline bytes, including any
				// '\r'.
				pos = paraEnd;
			}
		}
		mLines = lines;
		// mEnd is the first byte not on this page.
		mEnd = pos;
	}

	/** Lays out the lines that end at mBegin, at most mLineCount; the page becomes [new begin, old begin). */
	private void pageUp() {
		List<String> lines = new ArrayList<String>();
		int pos = mBegin;
		while (lines.size() < mLineCount && pos > 0) {
			// Walks back to the byte after the previous '\n', the start of the paragraph ending at
			// pos; the byte at pos - 1 may be that paragraph's own '\n'.
			int start = pos - 1;
			while (start > 0 && mBuf.get(start - 1) != '\n') {
				start--;
			}
			String para = stripNewline(decode(start, pos));
			List<String> paraLines = new ArrayList<String>();
			if (para.length() == 0) {
				paraLines.add("");
			}
			// The paragraph is broken from its start, so its lines match those pageDown makes from
			// the same start.
			while (para.length() > 0) {
				String line = para.substring(0, breakLine(para));
				paraLines.add(line);
				para = para.substring(line.length());
			}
			// Keeps only the last lines that still fit. Example: 5 lines in the paragraph and 3
			// free, so the first 2 are dropped and the page begins after their bytes.
			int drop = Math.max(0, paraLines.size() - (mLineCount - lines.size()));
			pos = start;
			for (int i = 0; i < drop; i++) {
				pos += paraLines.get(i).getBytes(UTF8).length;
			}
			// Earlier paragraphs go in front, keeping reading order.
			lines.addAll(0, paraLines.subList(drop, paraLines.size()));
		}
		mLines = lines;
		mEnd = mBegin;
		// The old begin becomes the end, so the next forward turn returns to it.
		mBegin = pos;
	}

	/** How many chars of s fit on one line (at least one, never half a surrogate pair). */
	private int breakLine(String s) {
		// At least one char, so a glyph wider than the line still advances and the layout loops
		// end.
		int n = Math.max(1, mPaint.breakText(s, true, mWidth - 2 * margin(), null));
		if (n < s.length() && Character.isHighSurrogate(s.charAt(n - 1))) {
			// If the last char kept is the first half of a surrogate pair it is dropped; when it
			// is the only char, its pair is taken too.
			n = n > 1 ? n - 1 : n + 1;
		}
		return Math.min(n, s.length());
	}

	private String decode(int start, int end) {
		byte[] bytes = new byte[end - start];
		// The duplicate has its own position, so reading never moves mBuf's position.
		ByteBuffer dup = mBuf.duplicate();
		dup.position(start);
		dup.get(bytes);
		return new String(bytes, UTF8);
	}

	private static String stripNewline(String s) {
		int n = s.length();
		// Strips "\r\n" endings too, so text with Windows line ends shows no stray characters.
		while (n > 0 && (s.charAt(n - 1) == '\n' || s.charAt(n - 1) == '\r')) {
			n--;
		}
		return s.substring(0, n);
	}

	private void draw() {
		if (mCanvas == null) {
			return;
		}
		// The whole canvas is painted first, covering the previous page.
		mCanvas.drawColor(mBgColor);
		int y = margin();
		for (String line : mLines) {
			// drawText takes the baseline, so y moves down by the font size before each line.
			y += mFontSize;
			mCanvas.drawText(line, margin(), y, mPaint);
			y += mLineSpace;
		}
	}
}
