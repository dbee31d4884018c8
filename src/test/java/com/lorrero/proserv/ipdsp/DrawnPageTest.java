package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lorrero.proserv.ipdsp.NoeObjects.NOEImageBox;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_imagebox_t;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The phone page drawn to real pixels, as a user sees it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnPageTest {

	private static final short S0 = 0;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private NOEView view;

	@Before
	public void connect() {
		view = PhoneRun.start("127.0.0.1").noeTabsSurface;
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
		NOEView.cs.disposeChildren();
	}

	/** Draws the phone page's view as Android does. */
	private Bitmap draw() {
		Bitmap page = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(page));
		return page;
	}

	private String png(int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static C_imagebox_t imageBox(String uri) {
		return new C_imagebox_t(4700, NOEView.CS_OBJECTID, S0, S0, (short) 10, (short) 3, true, S0, 0, null, null, uri);
	}

	/** Whether the centre of the image box shows that colour once the page is drawn again. */
	private boolean showsInTheBox(int color) {
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4700), 2000);
		NOEImageBox box = (NOEImageBox) NOEView.objects.get(4700);
		int x = box.absoluteX() + box.absoluteWidth() / 2, y = box.absoluteY() + box.absoluteHeight() / 2;
		return PhoneRun.runUntil(() -> {
			NOEView.screen.set_hasChanged(true);
			return draw().getPixel(x, y) == color;
		}, 3000);
	}

	@Test
	public void anImageBoxShowsThePictureOfItsUriOnEveryPaintAndANewOneAfterASet() throws Exception {
		IPDSPManager.getInstance().decodeMsgNOE(86, imageBox(png(Color.RED)));
		assertTrue(showsInTheBox(Color.RED));
		assertTrue(showsInTheBox(Color.RED));

		IPDSPManager.getInstance().decodeMsgNOE(88, imageBox(png(Color.BLUE)));
		assertTrue(showsInTheBox(Color.BLUE));
	}
}
