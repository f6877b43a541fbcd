/*
 * Runs AtexHelper end to end against a V3TestHost: the /reader/atex route answers with a LINK
 * object and an IMAGE object, and /media/pic.png serves an 8 by 8 red PNG. The test builds a
 * one-page PDF in memory, shows it in a PDFViewCtrl, asks for the overlays of page 1 and polls
 * until the page holds four annotations. It then checks the request query, the LINK object's Link
 * annotation with its JSON URI and rectangle, a Square for its fill and a Stamp for the picture.
 */
package com.sollario.readersdkv3.xml.atex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.helpers.AtexHelper;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.V3TestHost;
import com.sollario.readersdkv3.core.V3_Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = V3_Application.class)
public class AtexOverlayTest {

	private V3TestHost mHost;

	@After
	public void tearDown() {
		if (mHost != null) mHost.stop();
	}

	/**
	 * Sets the content type before sendResponseHeaders, because headers can't be added once the
	 * status line is sent; the fixed length lets the client read exactly body.length bytes.
	 */
	private static void answer(com.sun.net.httpserver.HttpExchange exchange, byte[] body, String type) throws java.io.IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Test
	public void overlaysOfThePageXmlAreDrawnOnThePdfPage() throws Exception {
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		String xml = "<atex>"
				+ "<object type=\"LINK\" xpos=\"10\" ypos=\"20\" width=\"30\" height=\"10\" target=\"www.example.com\" tracking=\"ll_7\" bgAlpha=\"0.5\" bgColour=\"ff0000\"/>"
				+ "<object type=\"IMAGE\" xpos=\"50\" ypos=\"50\" width=\"20\" height=\"20\" file=\"http://127.0.0.1:8765/media/pic.png\" fileExt=\"png\" target=\"none\"/>"
				+ "</atex>";
		mHost = new V3TestHost();
		// A one-slot array lets the handler lambda, which runs on the server thread, store the
		// query for the test to read.
		final String[] atexQuery = new String[1];
		mHost.route("/reader/atex", exchange -> {
			atexQuery[0] = exchange.getRequestURI().getQuery();
			answer(exchange, xml.getBytes(StandardCharsets.UTF_8), "text/xml");
		});
		mHost.route("/media/pic.png", exchange -> answer(exchange, png.toByteArray(), "image/png"));

		V3_Application app = (V3_Application) RuntimeEnvironment.getApplication();
		// Clears RequestQueueSingleton's static instance by reflection, so a queue held from an
		// earlier test's application is not reused once ReaderManager.init runs with this one.
		Field instance = RequestQueueSingleton.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		ReaderManager.init(app);

		// A minimal one-page PDF with a 600 by 800 MediaBox, the page size the rectangle checks
		// below are based on.
		String pdf = "%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n"
				+ "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n"
				+ "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >>\nendobj\n"
				+ "trailer\n<< /Root 1 0 R >>\n%%EOF\n";
		// ISO_8859_1 maps each character of the text to a single byte.
		PDFDoc doc = new PDFDoc(new ByteArrayInputStream(pdf.getBytes(StandardCharsets.ISO_8859_1)));
		PDFViewCtrl view = new PDFViewCtrl(app, null);
		view.setDoc(doc);

		AtexHelper helper = new AtexHelper(app, view);
		helper.setEdition("pub-1", "ed-1");
		helper.downloadAtex(1);

		Page page = doc.getPage(1);
		long deadline = System.currentTimeMillis() + 10000;
		// Waits at most 10 s for four annotations, idling the main looper so work posted there can
		// run.
		while (page.getNumAnnots() < 4 && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		// Compares only the part before &cacheBuster, whose value the test doesn't fix; if that
		// parameter were missing, indexOf would give -1 and substring would throw.
		assertEquals("eid=ed-1&pnum=1", atexQuery[0].substring(0, atexQuery[0].indexOf("&cacheBuster")));
		Map<String, Annot> bySubtype = new HashMap<String, Annot>();
		Annot linkOfLink = null;
		// bySubtype keeps only the last annotation of each subtype, so the LINK object's link is
		// picked out separately by the tracking value in its URI.
		for (int i = 0; i < page.getNumAnnots(); i++) {
			Annot annot = page.getAnnot(i);
			String subtype = annot.getSDFObj().findObj("Subtype").getAsPDFText();
			bySubtype.put(subtype, annot);
			if ("Link".equals(subtype) && annot.getSDFObj().findObj("URI").getAsPDFText().contains("ll_7")) linkOfLink = annot;
		}
		// The LINK object: a link whose URI is the object's JSON, over its area, and its fill.
		assertNotNull(linkOfLink);
		JSONObject json = new JSONObject(linkOfLink.getSDFObj().findObj("URI").getAsPDFText());
		assertEquals("www.example.com", json.getString("target"));
		Rect r = linkOfLink.getRect();
		// The expected corners fit the object's values read as percentages of the 600 by 800 page,
		// with y counted from the top: x1 = 10% of 600 = 60, x2 = (10+30)% of 600 = 240, y1 = 800
		// − (20+10)% of 800 = 560, y2 = 800 − 20% of 800 = 640.
		assertEquals(60, r.getX1(), 0.01);
		assertEquals(560, r.getY1(), 0.01);
		assertEquals(240, r.getX2(), 0.01);
		assertEquals(640, r.getY2(), 0.01);
		assertNotNull(bySubtype.get("Square"));
		// The IMAGE object: its picture, fetched from the host, stamped on the page.
		assertNotNull(bySubtype.get("Stamp"));
		// Four annotations in all, while only three subtypes are checked by name.
		assertEquals(4, page.getNumAnnots());
	}
}
