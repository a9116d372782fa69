/*
 * Shows rows supplied by a subclass as a scrollable list on a MIDP lcdui canvas, with an optional
 * title header, a dotted focus frame and a scroll bar. Subclasses report the row count and fill a
 * shared ListItem for each row as it is painted. The class keeps topIndex (the first drawn row)
 * and focusIndex in step: most changes run saveState, then adjust focus, then updateTop, then
 * notifyIfChanged, so repaint and listener calls happen only when focus or the top row actually
 * moved. While suspended, requestRepaint and paint do nothing, but focus and scroll state still
 * change.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws anything as a list, visible items counted in <code>getVisibleCount</code>.
 * Subclasses supply rows through <code>getItemCount</code> and <code>loadCell</code>.
 */
public abstract class ListCanvas extends Canvas {
	/**
	 * MODE_SCROLL is the default in both the field initializer and the one-title constructor; in
	 * MODE_SELECT, isFocused is false for every row and moveFocus with top set also shifts
	 * topIndex.
	 */
	public static final int MODE_FIXED = 0;
	public static final int MODE_SCROLL = 2;

	/**
	 * No row is drawn with a focus frame in this mode
	 */
	public static final int MODE_SELECT = 3;

	public static final int FLAG_HIGHLIGHT = 0x10;
	public static final int FLAG_BORDER = 0x08;
	
	/* fonts */
	private Font plainFont;
	/**
	 * The plain, bold and italic fonts are rebuilt together by updateFonts whenever the size
	 * changes, and getFont hands them out without a new lookup.
	 */
	private Font boldFont;
	private Font italicFont;

	/**
	 * The header font is fixed and does not follow fontSize; it sizes both the header strip and
	 * the scroll bar.
	 */
	private static final Font headerFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected static final int scrollBarWidth;

	static {
		// A quarter of the header font height, but never under 4 px: a 14 px font gives 3, raised
		// to 4, while a 20 px font gives 5.
		int w = headerFont.getHeight() / 4;
		scrollBarWidth = (w > 4 ? w : 4);
	}

	/**
	 * The listener receives onItemActivated when focus or top row changes, onItemChanged on FIRE,
	 * and onItemSelected after every keyPressed, though not after keyRepeated.
	 */
	private TreeListener listener;
	private String title;
	private boolean suspended = false;

	/* icons drawn in front of the row text */
	private ImageStrip itemSource = null;
	/* must be an index of a visible row */
	protected int focusIndex = 0;
	/* cell filled by loadCell before a row is painted */
	protected static final ListItem scratchCell = new ListItem();

	/* focus saved during last set operation */
	private int savedFocus = 0;
	/* top row saved during last set operation */
	private int savedTop = 0;

	/**
	 * updateTop keeps this at or before focusIndex and pins it so the list end sits at the bottom
	 * when the remaining rows fit.
	 */
	private int topIndex = 0;

	/* font size */
	private int fontSize = 0;

	/* list background */
	private int backgroundColor = 0x00ffffff;

	/* focus border color */
	private int focusLineColor = 0x00808080;

	/* row highlight color */
	private int highlightColor = 0;

	/* text color */
	private int textColor = 0x00ffffff;

	/* list mode */
	private int mode = MODE_SCROLL;

	/**
	 * Read afresh in every layout and paint step, so a changed row count takes effect at the next
	 * updateTop or paint.
	 */
	protected abstract int getItemCount();

	/**
	 * The cell passed is the single shared scratchCell; paintItems clears it once per pass, not
	 * per row.
	 */
	protected abstract void loadCell(int index, ListItem cell);

	/**
	 * height of list part (without header) 
	 */
	protected int getListHeight() {
		return getHeight() - getHeaderHeight();
	}
	
	/**
	 * Default constructor, white text on white background
	 */
	public ListCanvas(String title) {
		setTitle(title);
		textColor = 0x00ffffff;
		backgroundColor = 0x00ffffff;
		this.fontSize = 0;
		// The fonts must exist before any height is measured, since getItemHeight reads the plain
		// font.
		updateFonts(fontSize);
		mode = MODE_SCROLL;
	}

	/**
	 * Full constructor
	 */
	public ListCanvas(String title, int textColor, int backgroundColor, int fontSize,
			int mode) {
		setTitle(title);
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.fontSize = fontSize;
		updateFonts(this.fontSize);
		this.mode = mode;
	}

	/**
	 * 
	 * @param style a combination of <code>Font.STYLE_BOLD</code>,
	 * <code>Font.STYLE_ITALIC</code>, and 
	 * <code>Font.STYLE_UNDERLINED</code> 
	 * @return the font of that style in the current size
	 */
	Font getFont(int style) {
		// Plain, bold and italic come from the cache; any other combination, such as bold with
		// italic, creates a Font lookup on every call.
		switch (style) {
		case Font.STYLE_PLAIN:
			return plainFont;
		case Font.STYLE_BOLD:
			return boldFont;
		case Font.STYLE_ITALIC:
			return italicFont;
		default:
			 return Font.getFont(Font.FACE_SYSTEM, style, fontSize);
		}
	}

	public void setFontSize(int fontSize) {
		// An unchanged size returns early, skipping the font lookup, relayout and repaint.
		if (this.fontSize == fontSize) {
			return;
		}
		this.fontSize = fontSize;
		updateFonts(this.fontSize);
		// Row height follows font height, so the visible count and with it the top row may change.
		updateTop();
		requestRepaint();
	}

	public void setListener(TreeListener listener) {
		this.listener = listener;
	}

	public void setColors(int textColor, int backgroundColor, int focusLineColor, int highlightColor) {
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.focusLineColor = focusLineColor;
		this.highlightColor = highlightColor;
		// Calls repaint directly, but paint still does nothing while suspended.
		this.repaint();
	}
	
	private void updateFonts(int fontSize) {
		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
		italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, fontSize);
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getHighlightColor() {
		return highlightColor;
	}
	
	/**
	 * Get the number of rows visible on screen. Tries to show as
	 * many as possible and keeping in list if possible.
	 * @return number of rows visible when command is issued.
	 */
	public int getVisibleCount() {
		// A forward pass adds row heights from the clamped top row and returns how many fit before
		// the sum exceeds the list height; if it never overflows, a backward pass counts how many
		// rows fit when the last row sits at the bottom. Example: ten 12 px rows, 50 px list, top
		// 0 gives 12, 24, 36, 48, then 60 overflows, returning 4.
		final int count = getItemCount();
		int visible = 0;
		int totalHeight = 0;
		final int listHeight = getListHeight();
		int start = topIndex;

		if (count == 0) {
			return 0;
		}
		
		// topIndex can be stale after rows vanish or be set freely through setTopIndex, so it is
		// pulled into 0..count-1 first.
		if (start < 0) {
			start = 0;
		}
		if (start >= count) {
			start = count - 1;
		}
		
		// first forward
		for (int i = start; i < count - 1; ++i) {
			totalHeight += getItemHeight(i);
			if (totalHeight > listHeight) {
				return visible;
			}
			++visible;
		}
		
		// not enough height? go back
		totalHeight = listHeight;
		visible = 0;
		for (int i = count - 1; i >= 0; --i) {
			totalHeight -= getItemHeight(i);
			if (totalHeight < 0) {
				break;
			}
			++visible;
		}
		return visible;
	}

	public void setTopIndex(int topIndex) {
		saveState();
		this.topIndex = topIndex;
		// Focus moves to the requested row; updateTop may then move the top back so the view is
		// filled, as near the list end.
		focusIndex = topIndex;
		updateTop();
		notifyIfChanged();
	}

	public void setBackgroundColor(int backgroundColor) {
		// Unlike setColors, this does not repaint.
		this.backgroundColor = backgroundColor;
	}

	public void setMode(int mode) {
		if (this.mode == mode) {
			return;
		}
		this.mode = mode;
		requestRepaint();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * All rows share one height, the larger of the plain font height and the tile height plus one,
	 * so index is not consulted; a 16 px font with 20 px tiles gives 21.
	 */
	public int getItemHeight(int index) {
		final int fontHeight = getPlainLineHeight();
		final int imageHeight = (itemSource != null ? itemSource.getTileHeight()+1 : 0);

		return (fontHeight > imageHeight ? fontHeight : imageHeight);
	}

	protected void requestRepaint() {
		// Repaints asked for while suspended are dropped; resume issues one afterwards.
		if (suspended) {
			return;
		}
		repaint();
	}

	public void setItemSource(ImageStrip itemSource) {
		this.itemSource = itemSource;
		requestRepaint();
	}

	public ImageStrip getItemSource() {
		return itemSource;
	}

	/**
	 * With no rows focus ends at -1: 0 passes the first test, then 0 >= -1 sets it to count - 1.
	 */
	protected void clampFocus() {
		if (focusIndex < 0) {
			focusIndex = 0;
		}
		if (focusIndex >= getItemCount() - 1) {
			focusIndex = getItemCount() - 1;
		}
	}

	/**
	 * Example: 10 rows, 4 visible, top 0, focus 5: focus is at least 0 + 4 - 1, so top becomes 5 -
	 * 4 + 1 = 2, putting focus on the last visible row. With focus 9, top becomes 6 and the last
	 * check keeps it at 10 - 4 = 6.
	 */
	protected void updateTop() {
		final int count = getItemCount();
		final int visible = getVisibleCount();

		if (count == 0) {
			topIndex = 0;
			return;
		}
	
		// scroll down
		if (focusIndex >= topIndex + visible - 1) {
			topIndex = focusIndex - visible + 1;
		}
		// scroll up
		if (focusIndex < topIndex) {
			topIndex = focusIndex;
		}
		// When the rows from top onward fit, top is pinned so the last row sits at the bottom, or
		// to 0 if all rows fit.
		if (count - topIndex <= visible) { // scroll if can
			topIndex = (count > visible ? count - visible : 0);
		}
		// setFocusIndex does not clamp, so a negative focus copied into topIndex above is floored
		// here.
		if (topIndex < 0) {
			topIndex = 0;
		}
	}

	protected boolean isVisible(int index) {
		return (index >= topIndex && index < topIndex + getVisibleCount());
	}

	protected void saveState() {
		savedFocus = focusIndex;
		savedTop = topIndex;
	}

	/**
	 * Compares against the values stored by the last saveState, so every caller must call
	 * saveState before changing focus or top.
	 */
	protected void notifyIfChanged() {
		if (savedFocus != focusIndex || savedTop != topIndex) {
			requestRepaint();
			if (listener != null) {
				listener.onItemActivated(this);
			}
		}
	}

	/**
	 * In MODE_SELECT with top set, the view scrolls by the same number of lines as the focus.
	 */
	protected void moveFocus(int lines, boolean top) {
		saveState();
		
		if (top && mode == MODE_SELECT) {
			topIndex += lines;
		}
		focusIndex += lines;
		clampFocus();
		updateTop();
		notifyIfChanged();
	}

	protected void onSelect() {
	}

	/**
	 * Both switches are checked for every key, so a key code that is also mapped to a game action
	 * triggers both moves.
	 */
	private void handleKey(int keyCode) {
		int gameAction = getGameAction(keyCode);

		switch (gameAction) {
		case UP:
			moveFocus(-1, false);
			break;
		case DOWN:
			moveFocus(1, false);
			break;
		case FIRE:
			onSelect();
			if (listener != null) {
				listener.onItemChanged(this);
			}
			break;
		}
		switch (keyCode) {
		// Keys 9 and 3 page by the current visible count, and clampFocus stops the move at either
		// end.
		case KEY_NUM9:
			moveFocus(getVisibleCount(), false);
			break;
		case KEY_NUM3:
			moveFocus(-getVisibleCount(), false);
			break;
		case KEY_NUM1:
			saveState();
			// Top 0 and focus 0 are already consistent, so updateTop is not needed here.
			topIndex = 0;
			focusIndex = 0;
			notifyIfChanged();
			break;
		case KEY_NUM7:
			saveState();
			// updateTop then scrolls so the last row sits at the bottom.
			focusIndex = getItemCount() - 1;
			updateTop();
			notifyIfChanged();
			break;
		}
	}

	protected void keyPressed(int keyCode) {
		// Handling runs first, so the listener sees the focus after the move.
		handleKey(keyCode);
		if (listener != null) {
			listener.onItemSelected(this, keyCode);
		}
	}

	protected void keyRepeated(int keyCode) {
		handleKey(keyCode);
	}

	public void setTitle(String title) {
		if (this.title != null && this.title.equals(title)) {
			return;
		}

		if (title == null) {
			this.title = null;
		} else {
			// The title is held as its own String copy, and getTitle returns a fresh copy, or null
			// when there is no title.
			this.title = new String(title);
		}
		repaint();
	}

	public String getTitle() {
		return this.title == null ? null : new String(this.title);
	}

	public void setFocusIndex(int index) {
		saveState();
		focusIndex = index;
		updateTop();
		notifyIfChanged();
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	/**
	 * Must match the value paintHeader returns: font height plus 3, covering a 1 px top margin and
	 * the divider line drawn at lineHeight + 1.
	 */
	private int getHeaderHeight() {
		if (title == null) {
			return 0;
		}
		
		return headerFont.getHeight() + 3;
	}
	
	private int paintHeader(Graphics g) {
		if (title == null) {
			return 0;
		}
		
		final int canvasWidth = getWidth();

		g.setFont(headerFont);

		final int lineHeight = headerFont.getHeight();

		g.setColor(backgroundColor);
		g.fillRect(0, 0, canvasWidth, lineHeight + 3);

		g.setColor(textColor);
		g.drawString(title, 2, 1, Graphics.LEFT | Graphics.TOP);
		g.drawLine(0, lineHeight + 1, canvasWidth, lineHeight + 1);
		
		return lineHeight + 3;
	}

	protected boolean isFocused(int index) {
		return focusIndex == index && mode != MODE_SELECT;
	}

	/**
	 * Paint the cell at the given index.
	 * @return offset below the painted cell
	 */
	private int paintItem(int index, Graphics g, int offset, int width, int height, int fontHeight) {
		// The right edge is pulled in by a third of the row height, and the selected flag compares
		// focusIndex directly, without looking at the mode.
		paintCellContent(g, focusIndex == index, index, 2, offset, width - height / 3, offset + height, fontHeight);
		return offset + height;
	}

	private void paintScrollBar(Graphics g, int headerHeight, int visible) {
		final int scrollBarX = getWidth() - scrollBarWidth;
		final int canvasHeight = getHeight();

		final int totalItems = getItemCount();
		// This guarantees totalItems - visible is positive before it is used as a divisor below.
		final boolean hasScrollingItems = (totalItems > visible && totalItems > 0);

		int scrollBarColor = backgroundColor;

		// Brightening then darkening by 0x20 leaves channels up to 0xdf unchanged and lowers
		// brighter ones, so 0xff becomes 0xdf; a black result is replaced with grey.
		scrollBarColor = blendColor(scrollBarColor, 0x20);
		scrollBarColor = blendColor(scrollBarColor, -0x20);

		if (scrollBarColor == 0) {
			scrollBarColor = 0x00808080;
		}

		// draw scroll bar background
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(scrollBarColor);
		g.fillRect(scrollBarX + 1, headerHeight, scrollBarWidth - 1, canvasHeight - headerHeight);

		// draw left border
		g.setColor(blendColor(scrollBarColor, -0x40));
		g.drawLine(scrollBarX, headerHeight, scrollBarX, canvasHeight);

		// draw slider
		if (hasScrollingItems) {
			// The slider has a minimum height of 7 px. Example: canvas 160, header 15, 5 of 20
			// rows visible gives 145 * 5 / 20 = 36; with top 15 the slider starts at 15 + 15 * 109
			// / 15 = 124 and ends at 160.
			int sliderHeight = (canvasHeight - headerHeight) * visible
					/ totalItems;

			if (sliderHeight < 7) {
				sliderHeight = 7;
			}

			final int sliderY = headerHeight + (topIndex
					* (canvasHeight - sliderHeight - headerHeight) / (totalItems
					- visible));

			final int sliderEndY = sliderY + sliderHeight;
			// draw slider background
			g.setColor(scrollBarColor);
			g.fillRect(scrollBarX + 2, sliderY + 2, scrollBarWidth - 3,
					sliderEndY - sliderY - 3);

			// draw slider border
			g.setColor(blendColor(scrollBarColor, -0xc0));
			g.drawRect(scrollBarX, sliderY, scrollBarWidth - 1, sliderEndY
					- sliderY - 1);

			// draw faked sphere
			g.setColor(blendColor(scrollBarColor, 0x60));
			g.drawLine(scrollBarX + 1, sliderY + 1, scrollBarX + 1,
					sliderEndY - 2);
			g.drawLine(scrollBarX + 1, sliderY + 1, scrollBarX
					+ scrollBarWidth - 2, sliderY + 1);
		}
	}
	public int getPlainLineHeight() {
		return getFont(Font.STYLE_PLAIN).getHeight();
	}
	
	/**
	 * The first pass finds the pixel span of the focused row so the frame can be drawn before the
	 * rows; row content is then painted over the frame. Both passes stop once rows reach the
	 * canvas bottom, so a partly shown last row is still drawn.
	 */
	private int paintItems(Graphics g, int offset, int fontHeight) {
		int bottomOffset = offset;
		int beginCursorOffset = -1;
		int endCursorOffset = -1;

		final int canvasHeight = getHeight();

		final int totalItems = getItemCount();

		final int itemsWidth = getWidth() - scrollBarWidth;

		g.setColor(backgroundColor);
		g.fillRect(0, offset, itemsWidth, canvasHeight - offset);
		int sumHeight = offset;
		for (int i = topIndex; i < totalItems; ++i) {
			int height = getItemHeight(i);
			if (isFocused(i)) {
				if (beginCursorOffset == -1) {
					beginCursorOffset = sumHeight;
				}
				endCursorOffset = sumHeight + height - 1;
			}
			
			sumHeight += height;
			if (sumHeight >= canvasHeight) {
				break;
			}
		}

		// paint focus frame
		if (beginCursorOffset != -1) {
			// draw upper border
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(focusLineColor);
			
			boolean upperVisible = (topIndex >= 1 ? isFocused(topIndex-1) : false);
			if (!upperVisible) {
				g.drawLine(1, beginCursorOffset, itemsWidth - 2,
					beginCursorOffset);
			}

			// draw side and bottom borders
			g.drawLine(0, beginCursorOffset + 1, 0, endCursorOffset - 1);
			g.drawLine(itemsWidth - 1, beginCursorOffset + 1, itemsWidth - 1,
					endCursorOffset - 1);
			g.drawLine(1, endCursorOffset, itemsWidth - 2,
					endCursorOffset);			
		}

		// Cleared once, so cell fields a subclass leaves unset carry over from the previous row.
		scratchCell.clear();
		sumHeight = offset;
		for (int i = topIndex; i < totalItems; ++i) {
			int height = getItemHeight(i);

			g.setStrokeStyle(Graphics.SOLID);

			bottomOffset = paintItem(i, g, sumHeight, itemsWidth, height,
					fontHeight);
			sumHeight = bottomOffset;
			if (sumHeight >= canvasHeight) {
				break;
			}

		}
		return bottomOffset;
	}

	void onShow() {
	}

	void onHide() {
	}

	/**
	 * Adds shift to each of the three 8-bit channels and clamps each to 0..255; the top byte is
	 * dropped. Example: 0x808080 with -0x40 gives 0x404040.
	 */
	private static int blendColor(int color, int shift) {
		int r = (color & 0xff) + shift;
		int g = ((color & 0xff00) >> 8) + shift;
		int b = ((color & 0xff0000) >> 16) + shift;

		if (r < 0) {
			r = 0;
		}
		if (r > 0xff) {
			r = 0xff;
		}
		if (g < 0) {
			g = 0;
		}
		if (g > 0xff) {
			g = 0xff;
		}

		if (b < 0) {
			b = 0;
		}
		if (b > 0xff) {
			b = 0xff;
		}
		return r | (g << 8) | (b << 16);
	}

	/**
	 * Shared by every instance and replaced only when the canvas size differs from its own.
	 */
	static Image backBuffer = null;

	private void paintAll(Graphics g) {
		// Measured before painting, then the scroll bar is drawn last over the right strip the
		// rows leave free.
		final int visibleRows = getVisibleCount();
		final int headerHeight = paintHeader(g);
		final int fontHeight = getPlainLineHeight();

		paintItems(g, headerHeight, fontHeight);
		paintScrollBar(g, headerHeight, visibleRows);
	}

	protected void paint(Graphics g) {
		if (suspended) {
			return;
		}
		
		// not double buffered? let's shoot buffers
		if (isDoubleBuffered()) {
			paintAll(g);
		} else {
			// A non-double-buffered canvas paints into a shared static back buffer, made anew when
			// the canvas size differs; if the image cannot be created or drawn, painting falls back
			// to the screen directly.
			try {
				if (backBuffer == null || backBuffer.getWidth() != getWidth()
						|| backBuffer.getHeight() != getHeight()) {
					backBuffer = Image.createImage(getWidth(), getHeight());
				}
				paintAll(backBuffer.getGraphics());
				// dump second buffer to graphics
				g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			} catch (Exception e) {
				paintAll(g);
			}
		}
	}

	/**
	 * The tile is drawn only for an index inside the strip, and the text then shifts right by tile
	 * width plus 3. Both are centred vertically: a row from 20 to 36 with a 12 px tile puts the
	 * tile at 22, and with a 14 px font puts the text at 21.
	 */
	protected void paintCellContent(Graphics g, boolean selected, int index,
			int leftOffset, int upperOffset, int rightOffset, int lowerOffset,
			int fontHeight) {
		
		loadCell(index, scratchCell);

		g.setFont(getFont(scratchCell.fontStyle));
		g.setColor(scratchCell.color);

		final ImageStrip itemSource = getItemSource();

		int imageOffset = 0;
		if (itemSource != null && scratchCell.imageIndex >= 0 && scratchCell.imageIndex < itemSource.size()) {
			imageOffset = itemSource.getTileWidth() + 3;
			
			g.drawImage(itemSource.getImage(scratchCell.imageIndex), 
					leftOffset + 1, (upperOffset + lowerOffset - itemSource.getTileHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}

		if (scratchCell.text != null) {
			g.drawString(scratchCell.text, leftOffset + imageOffset,
				(upperOffset + lowerOffset - fontHeight) / 2,
				Graphics.TOP | Graphics.LEFT);
		}
	}

	public void suspend() {
		// Only painting stops; focus and scroll changes still happen and notify the listener.
		suspended = true;
	}

	protected void onResume() {
	}

	public void resume() {
		suspended = false;
		// The hook runs before the repaint, so a subclass can refresh its data first.
		onResume();
		requestRepaint();
	}

	protected boolean isSuspended() {
		return suspended;
	}
}
