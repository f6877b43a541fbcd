// Stand-in for the PDFTron SDK class com.pdftron.sdf.SDFDoc, because no registry serves that SDK.
// The object store under a PDFDoc: reads the objects of a plain PDF file (classic objects, and object streams
// compressed with FlateDecode), keeps its page list, copies pages between documents and writes a new file.
// Content streams are kept as they are; nothing is decrypted or rendered.
package com.pdftron.sdf;

import com.pdftron.common.PDFNetException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class SDFDoc {
	private final HashMap<Integer, Obj> objects = new HashMap<Integer, Obj>();
	private Obj trailer = new Obj(Obj.DICT);
	private final List<Obj> pages = new ArrayList<Obj>();
	private int nextNum = 1;

	/** An empty document with no pages. */
	public SDFDoc() {
	}

	/** Reads a PDF file's bytes. */
	public SDFDoc(byte[] data) throws PDFNetException {
		String head = new String(data, 0, Math.min(data.length, 1024), StandardCharsets.ISO_8859_1);
		if (!head.contains("%PDF-")) throw new PDFNetException("Not a PDF file");
		String all = new String(data, StandardCharsets.ISO_8859_1);
		// Objects are found by scanning the whole file for "n g obj" rather than through the
		// cross-reference table the SDK reads; the generation number is ignored, and a later
		// object with the same number replaces an earlier one, so file order decides.
		Matcher m = Pattern.compile("(?<![0-9])(\\d+)\\s+(\\d+)\\s+obj\\b").matcher(all);
		List<Obj> objectStreams = new ArrayList<Obj>();
		int from = 0;
		while (from < all.length() && m.find(from)) {
			int num = Integer.parseInt(m.group(1));
			from = m.end();
			try {
				Parser p = new Parser(data, m.end(), this);
				Obj o = p.parseObject();
				p.readStreamIfAny(o);
				// The next object is looked for after this one, never inside its stream data.
				from = p.pos;
				objects.put(num, o);
				nextNum = Math.max(nextNum, num + 1);
				Obj type = o.dict != null ? o.dict.get("Type") : null;
				if (type != null && "ObjStm".equals(type.text)) objectStreams.add(o);
				if (type != null && "XRef".equals(type.text)) trailer = o;
			} catch (RuntimeException e) {
				// A damaged object is left out; the page tree decides whether the file is usable.
			}
		}
		for (Obj os : objectStreams) readObjectStream(os);
		int t = all.lastIndexOf("trailer");
		if (t >= 0) {
			try {
				Obj tr = new Parser(data, t + 7, this).parseObject();
				if (tr.dict != null) trailer = tr;
			} catch (RuntimeException e) {
				// keeps the cross-reference stream's dictionary, if any
			}
		}
		Obj root = trailer.get("Root");
		Obj tree = root == null ? null : root.get("Pages");
		if (tree == null) throw new PDFNetException("No page tree");
		collectPages(tree, new Obj(Obj.DICT), 0);
	}

	Obj get(int num) {
		return objects.get(num);
	}

	public boolean isEncrypted() {
		return trailer.get("Encrypt") != null;
	}

	public int getPageCount() {
		return pages.size();
	}

	/** The page dictionary at a 0-based index, or null. */
	public Obj getPageDict(int index) {
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}

	/** Width and height of the page at a 0-based index. */
	public double[] getPageSize(int index) {
		return getPageSize(getPageDict(index));
	}

	/** Width and height of a page dictionary in points: its crop box (else media box), turned by /Rotate. */
	public static double[] getPageSize(Obj page) {
		Obj box = page == null ? null : page.get("CropBox");
		if (box == null || box.array == null || box.array.size() < 4) box = page == null ? null : page.get("MediaBox");
		double w = 612, h = 792;
		if (box != null && box.array != null && box.array.size() >= 4) {
			w = Math.abs(box.array.get(2).number() - box.array.get(0).number());
			h = Math.abs(box.array.get(3).number() - box.array.get(1).number());
		}
		Obj rotate = page == null ? null : page.get("Rotate");
		int r = rotate == null ? 0 : (((int) rotate.number() % 360) + 360) % 360;
		return r == 90 || r == 270 ? new double[] {h, w} : new double[] {w, h};
	}

	/** A new, empty dictionary kept as an object of this document. */
	public Obj createIndirectDict() {
		Obj o = new Obj(Obj.DICT);
		o.doc = this;
		objects.put(nextNum++, o);
		return o;
	}

	/** A new stream object of this document holding data, with an empty dictionary. */
	public Obj createIndirectStream(byte[] data) {
		Obj o = createIndirectDict();
		o.stream = data;
		return o;
	}

	/** A new page dictionary (Letter size) that is not yet in the page list. */
	public Obj createPageDict() {
		Obj page = createIndirectDict();
		page.dict.put("Type", Obj.name("Page"));
		Obj box = new Obj(Obj.ARRAY);
		box.array.add(Obj.num(0));
		box.array.add(Obj.num(0));
		box.array.add(Obj.num(612));
		box.array.add(Obj.num(792));
		page.dict.put("MediaBox", box);
		return page;
	}

	/** Copies pages start..end (1-based) of src before the 1-based page insertBefore (past the end: appended). */
	public void insertPages(int insertBefore, SDFDoc src, int start, int end) {
		IdentityHashMap<Obj, Obj> copies = new IdentityHashMap<Obj, Obj>();
		List<Obj> copied = new ArrayList<Obj>();
		for (int i = Math.max(1, start); i <= Math.min(end, src.pages.size()); i++) {
			copied.add(copy(src.pages.get(i - 1), copies));
		}
		int at = Math.max(0, Math.min(insertBefore - 1, pages.size()));
		pages.addAll(at, copied);
	}

	private Obj copy(Obj o, IdentityHashMap<Obj, Obj> copies) {
		if (o.kind == Obj.REF) {
			Obj target = o.resolve();
			if (target == null) return new Obj(Obj.NULL);
			Obj c = copy(target, copies);
			return Obj.ref(numberOf(c), this);
		}
		Obj done = copies.get(o);
		if (done != null) return done;
		Obj c = new Obj(o.kind);
		copies.put(o, c);
		c.bool = o.bool;
		c.num = o.num;
		c.text = o.text;
		c.stream = o.stream;
		c.doc = this;
		if (o.array != null) for (Obj e : o.array) c.array.add(copy(e, copies));
		if (o.dict != null) {
			for (Map.Entry<String, Obj> e : o.dict.entrySet()) {
				if (!"Parent".equals(e.getKey())) c.dict.put(e.getKey(), copy(e.getValue(), copies));
			}
		}
		return c;
	}

	private int numberOf(Obj o) {
		for (Map.Entry<Integer, Obj> e : objects.entrySet()) {
			if (e.getValue() == o) return e.getKey();
		}
		objects.put(nextNum, o);
		return nextNum++;
	}

	/** The 0-based position of a page dictionary in the page list, or -1. */
	public int indexOfPage(Obj page) {
		for (int i = 0; i < pages.size(); i++) if (pages.get(i) == page) return i;
		return -1;
	}

	/** Writes the pages and everything they refer to as a new PDF file. */
	public void save(String path) throws PDFNetException {
		// Only a fresh catalog holding /Pages is written, with no /Info or /ID in the trailer, so
		// the source catalog's other entries and any object not reached from the pages are
		// dropped; the SDK's save writes the document's own catalog and objects.
		Obj catalog = new Obj(Obj.DICT);
		Obj tree = new Obj(Obj.DICT);
		catalog.dict.put("Type", Obj.name("Catalog"));
		catalog.dict.put("Pages", tree);
		tree.dict.put("Type", Obj.name("Pages"));
		Obj kids = new Obj(Obj.ARRAY);
		for (Obj p : pages) {
			p.dict.put("Parent", tree);
			kids.array.add(p);
		}
		tree.dict.put("Kids", kids);
		tree.dict.put("Count", Obj.num(pages.size()));
		Writer w = new Writer();
		int root = w.number(catalog);
		w.number(tree);
		try {
			w.out.write("%PDF-1.4\n%\u00E2\u00E3\u00CF\u00D3\n".getBytes(StandardCharsets.ISO_8859_1));
			List<Integer> offsets = new ArrayList<Integer>();
			for (int i = 0; i < w.order.size(); i++) {
				offsets.add(w.out.size());
				w.ascii((i + 1) + " 0 obj\n");
				w.write(w.order.get(i), true);
				w.ascii("\nendobj\n");
			}
			int xref = w.out.size();
			w.ascii("xref\n0 " + (w.order.size() + 1) + "\n0000000000 65535 f \n");
			for (int off : offsets) w.ascii(String.format("%010d 00000 n \n", off));
			w.ascii("trailer\n<< /Size " + (w.order.size() + 1) + " /Root " + root + " 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
			OutputStream file = new FileOutputStream(path);
			try {
				w.out.writeTo(file);
			} finally {
				file.close();
			}
		} catch (IOException e) {
			throw new PDFNetException(e.toString());
		}
		for (Obj p : pages) p.dict.remove("Parent");
	}

	/**
	 * Inherited /MediaBox, /CropBox, /Resources and /Rotate are copied into every leaf page and
	 * its /Parent is removed, so pages become flat dictionaries; the SDK keeps the page tree and
	 * resolves inherited attributes through it.
	 */
	private void collectPages(Obj node, Obj inherited, int depth) {
		if (node == null || node.dict == null || depth > 64) return;
		Obj carried = new Obj(Obj.DICT);
		carried.dict.putAll(inherited.dict);
		for (String key : new String[] {"MediaBox", "CropBox", "Resources", "Rotate"}) {
			if (node.dict.containsKey(key)) carried.dict.put(key, node.dict.get(key));
		}
		Obj kids = node.get("Kids");
		if (kids != null && kids.array != null) {
			for (Obj kid : kids.array) collectPages(kid.resolve(), carried, depth + 1);
		} else if (node.get("Type") == null || "Page".equals(node.get("Type").getName())) {
			for (Map.Entry<String, Obj> e : carried.dict.entrySet()) {
				if (!node.dict.containsKey(e.getKey())) node.dict.put(e.getKey(), e.getValue());
			}
			node.dict.remove("Parent");
			pages.add(node);
		}
	}

	private void readObjectStream(Obj os) {
		try {
			byte[] data = decode(os);
			int n = (int) os.get("N").number();
			int first = (int) os.get("First").number();
			Parser header = new Parser(data, 0, this);
			for (int i = 0; i < n; i++) {
				int num = (int) header.parseObject().num;
				int off = (int) header.parseObject().num;
				if (!objects.containsKey(num)) {
					objects.put(num, new Parser(data, first + off, this).parseObject());
					nextNum = Math.max(nextNum, num + 1);
				}
			}
		} catch (RuntimeException e) {
			// an unreadable object stream is skipped
		}
	}

	private static byte[] decode(Obj stream) {
		Obj filter = stream.get("Filter");
		String f = filter == null ? null : filter.kind == Obj.ARRAY && !filter.array.isEmpty() ? filter.array.get(0).getName() : filter.getName();
		if (f == null) return stream.stream;
		// Only the first filter is looked at, only FlateDecode is undone and /DecodeParms
		// predictors are not applied; the SDK decodes the standard PDF filters.
		if (!"FlateDecode".equals(f)) throw new IllegalStateException("filter " + f);
		Inflater inflater = new Inflater();
		inflater.setInput(stream.stream);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int k = inflater.inflate(buf);
				if (k == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
				out.write(buf, 0, k);
			}
		} catch (java.util.zip.DataFormatException e) {
			throw new IllegalStateException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	/** Reads PDF objects from bytes. */
	static class Parser {
		final byte[] b;
		int pos;
		final SDFDoc doc;

		Parser(byte[] b, int pos, SDFDoc doc) {
			this.b = b;
			this.pos = pos;
			this.doc = doc;
		}

		static boolean white(int c) {
			return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
		}

		static boolean delim(int c) {
			return white(c) || "()<>[]{}/%".indexOf(c) >= 0;
		}

		void skip() {
			while (pos < b.length) {
				int c = b[pos] & 0xFF;
				if (white(c)) pos++;
				else if (c == '%') {
					while (pos < b.length && b[pos] != '\n' && b[pos] != '\r') pos++;
				} else break;
			}
		}

		String word() {
			int s = pos;
			while (pos < b.length && !delim(b[pos] & 0xFF)) pos++;
			return new String(b, s, pos - s, StandardCharsets.ISO_8859_1);
		}

		Obj parseObject() {
			skip();
			if (pos >= b.length) throw new IllegalStateException("end of data");
			int c = b[pos] & 0xFF;
			if (c == '<' && pos + 1 < b.length && b[pos + 1] == '<') {
				pos += 2;
				Obj d = new Obj(Obj.DICT);
				d.doc = doc;
				while (true) {
					skip();
					if (pos + 1 < b.length && b[pos] == '>' && b[pos + 1] == '>') {
						pos += 2;
						return d;
					}
					Obj key = parseObject();
					if (key.kind != Obj.NAME) throw new IllegalStateException("dictionary key");
					d.dict.put(key.text, parseObject());
				}
			}
			if (c == '[') {
				pos++;
				Obj a = new Obj(Obj.ARRAY);
				a.doc = doc;
				while (true) {
					skip();
					if (pos < b.length && b[pos] == ']') {
						pos++;
						return a;
					}
					a.array.add(parseObject());
				}
			}
			if (c == '/') {
				pos++;
				String n = word();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < n.length(); i++) {
					if (n.charAt(i) == '#' && i + 2 < n.length()) {
						sb.append((char) Integer.parseInt(n.substring(i + 1, i + 3), 16));
						i += 2;
					} else sb.append(n.charAt(i));
				}
				return Obj.name(sb.toString());
			}
			if (c == '(') return Obj.str(literal());
			if (c == '<') {
				pos++;
				StringBuilder hex = new StringBuilder();
				while (pos < b.length && b[pos] != '>') {
					if (!white(b[pos] & 0xFF)) hex.append((char) b[pos]);
					pos++;
				}
				pos++;
				if (hex.length() % 2 == 1) hex.append('0');
				StringBuilder s = new StringBuilder();
				for (int i = 0; i < hex.length(); i += 2) s.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
				return Obj.str(s.toString());
			}
			String w = word();
			if (w.isEmpty()) throw new IllegalStateException("unexpected byte " + c);
			if (w.equals("true") || w.equals("false")) {
				Obj o = new Obj(Obj.BOOL);
				o.bool = w.equals("true");
				return o;
			}
			if (w.equals("null")) return new Obj(Obj.NULL);
			Obj n = Obj.num(Double.parseDouble(w));
			if (w.matches("\\d+")) {
				int save = pos;
				skip();
				String gen = word();
				if (gen.matches("\\d+")) {
					skip();
					if (pos < b.length && b[pos] == 'R' && (pos + 1 >= b.length || delim(b[pos + 1] & 0xFF))) {
						pos++;
						return Obj.ref(Integer.parseInt(w), doc);
					}
				}
				pos = save;
			}
			return n;
		}

		String literal() {
			pos++;
			StringBuilder s = new StringBuilder();
			int depth = 1;
			while (pos < b.length) {
				int c = b[pos++] & 0xFF;
				if (c == '\\' && pos < b.length) {
					int e = b[pos++] & 0xFF;
					if (e >= '0' && e <= '7') {
						int v = e - '0';
						for (int k = 0; k < 2 && pos < b.length && b[pos] >= '0' && b[pos] <= '7'; k++) v = v * 8 + (b[pos++] - '0');
						s.append((char) (v & 0xFF));
					} else if (e == 'n') s.append('\n');
					else if (e == 'r') s.append('\r');
					else if (e == 't') s.append('\t');
					else if (e == 'b') s.append('\b');
					else if (e == 'f') s.append('\f');
					else if (e == '\r') {
						if (pos < b.length && b[pos] == '\n') pos++;
					} else if (e != '\n') s.append((char) e);
				} else {
					if (c == '(') depth++;
					if (c == ')' && --depth == 0) break;
					s.append((char) c);
				}
			}
			return s.toString();
		}

		/** After a dictionary: reads "stream ... endstream" into it when present. */
		void readStreamIfAny(Obj o) {
			if (o.dict == null) return;
			skip();
			if (pos + 6 > b.length || !new String(b, pos, 6, StandardCharsets.ISO_8859_1).equals("stream")) return;
			pos += 6;
			if (pos < b.length && b[pos] == '\r') pos++;
			if (pos < b.length && b[pos] == '\n') pos++;
			Obj len = o.dict.get("Length");
			// An indirect /Length is not resolved here, unlike the SDK; the length then comes from
			// the first following "endstream", less the line ends before it.
			int n = len != null && len.kind == Obj.NUM ? (int) len.num : -1;
			if (n < 0 || pos + n > b.length || !new String(b, pos + n, Math.min(20, b.length - pos - n), StandardCharsets.ISO_8859_1).trim().startsWith("endstream")) {
				String rest = new String(b, pos, b.length - pos, StandardCharsets.ISO_8859_1);
				n = rest.indexOf("endstream");
				if (n < 0) throw new IllegalStateException("no endstream");
				while (n > 0 && (rest.charAt(n - 1) == '\n' || rest.charAt(n - 1) == '\r')) n--;
			}
			o.stream = new byte[n];
			System.arraycopy(b, pos, o.stream, 0, n);
			pos += n;
		}
	}

	/** Numbers every object reachable from the catalog and writes them. */
	private class Writer {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final IdentityHashMap<Obj, Integer> numbers = new IdentityHashMap<Obj, Integer>();
		final List<Obj> order = new ArrayList<Obj>();

		int number(Obj o) {
			Integer n = numbers.get(o);
			if (n == null) {
				order.add(o);
				n = order.size();
				numbers.put(o, n);
			}
			return n;
		}

		void ascii(String s) throws IOException {
			out.write(s.getBytes(StandardCharsets.ISO_8859_1));
		}

		void write(Obj o, boolean top) throws IOException {
			if (o.kind == Obj.REF) {
				Obj t = o.resolve();
				if (t == null) ascii("null");
				else ascii(number(t) + " 0 R");
				return;
			}
			if (!top && (o.dict != null && (o.stream != null || numbers.containsKey(o) || isShared(o)))) {
				ascii(number(o) + " 0 R");
				return;
			}
			switch (o.kind) {
				case Obj.NULL: ascii("null"); break;
				case Obj.BOOL: ascii(o.bool ? "true" : "false"); break;
				case Obj.NUM:
					ascii(o.num == Math.rint(o.num) && Math.abs(o.num) < 1e15 ? Long.toString((long) o.num) : String.format(java.util.Locale.ROOT, "%.5f", o.num));
					break;
				case Obj.NAME:
					StringBuilder name = new StringBuilder("/");
					for (int i = 0; i < o.text.length(); i++) {
						char ch = o.text.charAt(i);
						if (ch > ' ' && ch < 127 && "#()<>[]{}/%".indexOf(ch) < 0) name.append(ch);
						else name.append(String.format("#%02X", ch & 0xFF));
					}
					ascii(name.toString());
					break;
				case Obj.STR:
					StringBuilder h = new StringBuilder("<");
					for (int i = 0; i < o.text.length(); i++) h.append(String.format("%02X", o.text.charAt(i) & 0xFF));
					ascii(h.append('>').toString());
					break;
				case Obj.ARRAY:
					ascii("[");
					for (Obj e : o.array) {
						write(e, false);
						ascii(" ");
					}
					ascii("]");
					break;
				default:
					ascii("<<");
					for (Map.Entry<String, Obj> e : o.dict.entrySet()) {
						if (o.stream != null && e.getKey().equals("Length")) continue;
						ascii("/" + e.getKey() + " ");
						write(e.getValue(), false);
						ascii("\n");
					}
					if (o.stream != null) ascii("/Length " + o.stream.length);
					ascii(">>");
					if (o.stream != null) {
						ascii("\nstream\n");
						out.write(o.stream);
						ascii("\nendstream");
					}
			}
		}

		/** Page dictionaries, the page tree and any dictionary kept as an object of the document get their own number. */
		boolean isShared(Obj o) {
			Obj type = o.dict.get("Type");
			if (type != null && ("Page".equals(type.text) || "Pages".equals(type.text) || "Annot".equals(type.text))) return true;
			return objects.containsValue(o);
		}
	}
}
