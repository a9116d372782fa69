/**
 * LZW dictionary entry: a prefix code plus one appended character code.
 */
class DictEntry {
	int prefix, suffix;
	public DictEntry(int prefix, int suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}
}
