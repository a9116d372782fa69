/*
 * Decodes an LZW stream of 12-bit codes into delimited strings appended to a vector. begin must be
 * called first to set the stream, the output and the delimiter. decode then reads codes through
 * readCode, expands each one through the dictionary with expandCode, and passes every decoded
 * character to emitChar, which splits on the delimiter. Codes below 256 are literal bytes, and new
 * entries are numbered from 256 upward.
 */
import java.io.InputStream;
import java.util.Vector;

public class LzwDecoder {

	private final int tableSize = 4096;
	private final int highShift = 8, lowShift = 4;
	private final int literalLimit = 256;
	private final int nibbleMask = 0x0000000F;

	private int[] stack;
	private int stackTop;
	private DictEntry[] dictionary;

	private InputStream input;
	private Vector output;

	private StringBuffer current = new StringBuffer();
	private int delimiter;

	public LzwDecoder() {
	}

	public void begin(InputStream input, Vector dest, int delimiter) {
		this.input = input;
		this.output = dest;
		output.removeAllElements();
		this.delimiter = delimiter;
	}

	/**
	 * The character before each delimiter is dropped, so "abc" followed by the delimiter adds
	 * "ab". Text after the last delimiter stays in current and is not output.
	 */
	private void emitChar(int data) {
		int len;
		char ch = (char) data;
		if (ch != delimiter) {
			current.append(ch);
		} else {
			len = current.length();
			if (len > 0) {
				current.setLength(len - 1);
				output.addElement(current.toString());
				current.setLength(0);
			}
		}
	}

	/**
	 * Follows prefix links from code down to a literal, pushing each suffix, then emits the stack
	 * in reverse to restore order. Afterwards stack[stackTop] holds the first character of the
	 * expanded string, which decode uses for the next entry.
	 */
	private void expandCode(int code) {
		stackTop = -1;
		while (code >= literalLimit) {
			stack[++stackTop] = dictionary[code].suffix;
			code = dictionary[code].prefix;
		}
		stack[++stackTop] = code;
		for (int i = stackTop; i >= 0; i--) {
			emitChar(stack[i]);
		}
	}

	private int pendingNibble;
	private boolean halfByte;

	/**
	 * Two 12-bit codes are packed into three bytes. The bytes 0x12 0x34 0x56 give 0x123 (the first
	 * byte shifted left 4, plus the high nibble of the second) and then 0x456 (the saved low
	 * nibble 4 shifted left 8, plus the third byte).
	 */
	private int readCode() {
		int c1, c2, code;
		try {
			c1 = input.read();
			if (c1 == -1) {
				return -1;
			}
			if (halfByte) {
				code = (pendingNibble << highShift) + c1;
			} else {
				c2 = input.read();
				code = (c1 << lowShift) + (c2 >> lowShift);
				pendingNibble = c2 & nibbleMask;
			}
			halfByte = !halfByte;
			return code;

		} catch (Exception e) {
			return -1;
		}
	}

	public void decode() {

		int code, oldCode, freeCode = literalLimit;

		if (current.length() > 0) {
			current.setLength(0);
		}

		stack = new int[tableSize];
		dictionary = new DictEntry[tableSize];
		oldCode = readCode();
		if (oldCode < 0) {
			// non fatal error, stop the decoding
			return;
		}
		// Sets up stack[stackTop] as the first character of the previous string, which is needed
		// if the next code is not yet in the dictionary.
		stack[0] = oldCode;
		emitChar(stack[0]);
		stackTop = 0;

		while (true) {
			if ((code = readCode()) < 0) {
				return;              // end of input
			} else if (code < freeCode) {
				expandCode(code);
				// Once the table holds 4096 entries no more are added, and existing codes keep
				// decoding.
				if (freeCode < tableSize) {
					dictionary[freeCode++] = new DictEntry(oldCode,
						stack[stackTop]);
				}
			} else {
				// The code is not yet defined, so it must be the previous string plus that
				// string's own first character; the entry is added before the code is expanded.
				dictionary[freeCode++] =
				new DictEntry(oldCode, stack[stackTop]);
				expandCode(code);
			}
			oldCode = code;
		}
	}
}
