/*
 * Checks LzwDecoder against input built here: encode turns text into 12-bit codes, pack lays them
 * out as bytes, and decode runs the decoder with a delimiter and returns the lines it collected.
 * The tests cover a code used before the decoder has added it, the character dropped before each
 * delimiter, empty input, and text long enough to fill the 4096-entry dictionary.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * LzwDecoder on input made here: 12-bit codes packed two to three bytes.
 */
public class LzwDecoderTest {

	/** Packs the codes as readCode reads them. */
	static byte[] pack(int[] codes, int count) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each pair of codes becomes three bytes: the first code's high 8 bits, its low 4 bits
		// followed by the second code's high 4 bits, then the second code's low 8 bits; codes
		// 0x123 and 0x456 give 0x12, 0x34, 0x56.
		for (int i = 0; i < count; i += 2) {
			out.write(codes[i] >> 4);
			// For an odd count the last code's partner is 0, so that code takes two bytes, a zero
			// low nibble and no third byte.
			int next = i + 1 < count ? codes[i + 1] : 0;
			out.write(((codes[i] & 0xF) << 4) | (next >> 8));
			if (i + 1 < count) {
				out.write(next & 0xFF);
			}
		}
		return out.toByteArray();
	}

	/** A plain LZW encoder whose dictionary stops growing at 4096 entries. */
	static int[] encode(String text, int[] count) {
		// Holds only strings of two or more characters, numbered from 256; a single character is
		// its own code.
		Hashtable table = new Hashtable();
		int[] codes = new int[text.length()];
		int free = 256, n = 0;
		String w = "";
		for (int i = 0; i < text.length(); i++) {
			String wc = w + text.charAt(i);
			// wc has one character only while w is empty, which happens just at the first
			// character.
			if (wc.length() == 1 || table.containsKey(wc)) {
				w = wc;
			} else {
				codes[n++] = code(table, w);
				// Once free reaches 4096 nothing more is added, so every code stays within 12
				// bits.
				if (free < 4096) {
					table.put(wc, new Integer(free++));
				}
				// Keeps just the character that did not match, and it becomes the start of the
				// next string.
				w = wc.substring(w.length());
			}
		}
		codes[n++] = code(table, w);
		count[0] = n;
		return codes;
	}

	private static int code(Hashtable table, String w) {
		return w.length() == 1 ? w.charAt(0) : ((Integer) table.get(w)).intValue();
	}

	static Vector decode(byte[] data, int delimiter) {
		Vector out = new Vector();
		// The stale entry, with the size checks in the tests, shows the decoder empties the vector
		// before filling it, even when there is no input.
		out.addElement("lama");
		LzwDecoder decoder = new LzwDecoder();
		decoder.begin(new ByteArrayInputStream(data), out, delimiter);
		decoder.decode();
		return out;
	}

	@Test
	public void codeNotYetInDictionary() {
		// 'a', then 256 = "aa" and 257 = "aaa" are used before the decoder has added them.
		int[] codes = {'a', 256, 257, '.', '|'};
		// Traced: 'a' gives "a"; 256 is not known yet, so it is the previous string plus its own
		// first character, "aa"; 257 likewise gives "aaa". Together that is "aaaaaa", then '.' is
		// dropped before '|' ends the line.
		Vector out = decode(pack(codes, codes.length), '|');
		assertEquals(1, out.size());
		assertEquals("aaaaaa", out.elementAt(0));
	}

	@Test
	public void dropsCharacterBeforeDelimiterAndKeepsNoTail() {
		// The '.' before each '|' is dropped, and "sisa" has no closing delimiter, so no line is
		// kept for it.
		String text = "satu.|dua.|sisa";
		int[] count = new int[1];
		Vector out = decode(pack(encode(text, count), count[0]), '|');
		assertEquals(2, out.size());
		assertEquals("satu", out.elementAt(0));
		assertEquals("dua", out.elementAt(1));
	}

	@Test
	public void emptyInputGivesNothing() {
		assertEquals(0, decode(new byte[0], '|').size());
	}

	@Test
	public void fullDictionaryKeepsDecoding() {
		Random random = new Random(7);
		StringBuffer text = new StringBuffer();
		Vector pieces = new Vector();
		// About 60000 characters of lines of 1 to 40 letters from six, each ending in "\r\n". With
		// '\n' as the delimiter the '\r' is the dropped character, so decoded lines should equal
		// the pieces; the fixed seed makes the run repeatable.
		while (text.length() < 60000) {
			StringBuffer piece = new StringBuffer();
			for (int i = random.nextInt(40); i >= 0; i--) {
				piece.append((char) ('a' + random.nextInt(6)));
			}
			pieces.addElement(piece.toString());
			text.append(piece).append("\r\n");
		}
		int[] count = new int[1];
		int[] codes = encode(text.toString(), count);
		// Every code but the last adds an entry starting at 256, so 3840 codes fill the table;
		// more than 4096 codes means the rest are decoded with the full dictionary.
		assertTrue(count[0] > 4096);
		assertEquals(pieces, decode(pack(codes, count[0]), '\n'));
	}
}
