// Stand-in for the PDFTron SDK class com.pdftron.sdf.Obj, because no registry serves that SDK.
// A PDF object (number, name, string, array, dictionary, stream or indirect reference), as read by SDFDoc.
package com.pdftron.sdf;

import com.pdftron.common.PDFNetException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Obj {
	static final int NULL = 0, BOOL = 1, NUM = 2, STR = 3, NAME = 4, ARRAY = 5, DICT = 6, REF = 7;

	int kind;
	boolean bool;
	double num;
	/** Strings hold their bytes one char per byte (ISO-8859-1). */
	String text;
	List<Obj> array;
	LinkedHashMap<String, Obj> dict;
	byte[] stream;
	int refNum;
	/** The document that resolves references; set on dictionaries and arrays read from a file. */
	SDFDoc doc;

	Obj(int kind) {
		this.kind = kind;
		if (kind == ARRAY) array = new ArrayList<Obj>();
		if (kind == DICT) dict = new LinkedHashMap<String, Obj>();
	}

	static Obj num(double n) {
		Obj o = new Obj(NUM);
		o.num = n;
		return o;
	}

	static Obj name(String n) {
		Obj o = new Obj(NAME);
		o.text = n;
		return o;
	}

	static Obj str(String s) {
		Obj o = new Obj(STR);
		o.text = s;
		return o;
	}

	static Obj ref(int n, SDFDoc doc) {
		Obj o = new Obj(REF);
		o.refNum = n;
		o.doc = doc;
		return o;
	}

	Obj resolve() {
		Obj o = this;
		int guard = 0;
		while (o != null && o.kind == REF && guard++ < 32) {
			o = o.doc == null ? null : o.doc.get(o.refNum);
		}
		return o;
	}

	Obj get(String key) {
		Obj o = resolve();
		if (o == null || o.dict == null) return null;
		Obj v = o.dict.get(key);
		return v == null ? null : v.resolve();
	}

	public double getNumber() throws PDFNetException {
		return number();
	}

	double number() {
		Obj o = resolve();
		return o != null && o.kind == NUM ? o.num : 0;
	}

	String getName() {
		Obj o = resolve();
		return o != null && o.kind == NAME ? o.text : null;
	}

	/** Finds a key in this dictionary, then up its /Parent chain; for an annotation also in its action (/A). */
	public Obj findObj(String key) throws PDFNetException {
		// Unlike the SDK's findObj, which looks for the key only in this dictionary, this stub
		// also tries the dictionary's /A action and then climbs /Parent, up to 64 levels, so a key
		// missing here can still be found on an ancestor.
		Obj o = resolve();
		int guard = 0;
		while (o != null && o.dict != null && guard++ < 64) {
			Obj v = o.get(key);
			if (v != null) return v;
			Obj action = o.get("A");
			if (action != null && action.dict != null) {
				v = action.get(key);
				if (v != null) return v;
			}
			o = o.get("Parent");
		}
		return null;
	}

	public String getAsPDFText() throws PDFNetException {
		Obj o = resolve();
		if (o == null || (o.kind != STR && o.kind != NAME)) throw new PDFNetException("Not a string");
		String s = o.text;
		if (o.kind == STR && s.length() >= 2 && s.charAt(0) == 0xFE && s.charAt(1) == 0xFF) {
			return new String(s.substring(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_16BE);
		}
		// Without the FE FF mark the bytes come back one char per byte; the SDK maps such strings
		// through PDFDocEncoding, so some bytes above 0x7F can come out as different characters
		// than they would there.
		return s;
	}

	public void putRect(String key, double x1, double y1, double x2, double y2) throws PDFNetException {
		Obj r = new Obj(ARRAY);
		r.array.add(num(x1));
		r.array.add(num(y1));
		r.array.add(num(x2));
		r.array.add(num(y2));
		dictionary().put(key, r);
	}

	public void putName(String key, String name) throws PDFNetException {
		dictionary().put(key, name(name));
	}

	public void putString(String key, String value) throws PDFNetException {
		dictionary().put(key, textString(value));
	}

	public void putNumber(String key, double value) throws PDFNetException {
		dictionary().put(key, num(value));
	}

	public void put(String key, Obj value) throws PDFNetException {
		dictionary().put(key, value);
	}

	/** Puts a new empty array under key and returns it. */
	public Obj putArray(String key) throws PDFNetException {
		Obj a = new Obj(ARRAY);
		a.doc = doc;
		dictionary().put(key, a);
		return a;
	}

	/** Puts a new empty dictionary under key and returns it. */
	public Obj putDict(String key) throws PDFNetException {
		Obj d = new Obj(DICT);
		d.doc = doc;
		dictionary().put(key, d);
		return d;
	}

	public void pushBackNumber(double value) throws PDFNetException {
		pushBack(num(value));
	}

	public boolean isArray() {
		Obj o = resolve();
		return o != null && o.kind == ARRAY;
	}

	public long size() throws PDFNetException {
		Obj o = resolve();
		if (o != null && o.array != null) return o.array.size();
		if (o != null && o.dict != null) return o.dict.size();
		throw new PDFNetException("Not a container");
	}

	public Obj getAt(int index) throws PDFNetException {
		Obj o = resolve();
		if (o == null || o.array == null || index < 0 || index >= o.array.size()) throw new PDFNetException("Index out of range");
		return o.array.get(index).resolve();
	}

	public void pushBack(Obj value) throws PDFNetException {
		Obj o = resolve();
		if (o == null || o.array == null) throw new PDFNetException("Not an array");
		o.array.add(value);
	}

	public void eraseAt(int index) throws PDFNetException {
		Obj o = resolve();
		if (o == null || o.array == null || index < 0 || index >= o.array.size()) throw new PDFNetException("Index out of range");
		o.array.remove(index);
	}

	LinkedHashMap<String, Obj> dictionary() throws PDFNetException {
		Obj o = resolve();
		if (o == null || o.dict == null) throw new PDFNetException("Not a dictionary");
		return o.dict;
	}

	static Obj textString(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0xFF) {
				byte[] b = s.getBytes(StandardCharsets.UTF_16BE);
				return str("\u00FE\u00FF" + new String(b, StandardCharsets.ISO_8859_1));
			}
		}
		return str(s);
	}
}
