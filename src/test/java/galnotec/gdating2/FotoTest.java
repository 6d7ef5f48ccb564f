/*
 * Runs against the test server with native graphics. It opens a profile photo from its URL, checks
 * the copy written to disk, and then opens the photo again from that file. It also checks a photo
 * the server does not have.
 */
package galnotec.gdating2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotoTest extends Pantalla {
	@Test
	public void ampliarDesdeUrlYLuegoDesdeArchivo() throws Exception {
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		// ampliar2 becomes visible once the thumbnail for photo 2 has loaded.
		Pantalla.esperar(() -> a.findViewById(R.id.ampliar2).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.foto2).performClick();
		// Robolectric only records the started activity, so the test builds foto_desdeurl itself
		// from that intent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(foto_desdeurl.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.datingserver.example/dating/usus/7_2.jpg", i.getStringExtra("url"));
		assertEquals(2, i.getIntExtra("nfoto", 0));

		foto_desdeurl f = Robolectric.buildActivity(foto_desdeurl.class, i).setup().get();
		ImageView iv = f.findViewById(R.id.imagen);
		// Waits until the cargando placeholder has been replaced, either by the photo or by
		// sinfoto.
		Pantalla.esperar(() -> shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.cargando);
		assertEquals(480, ((BitmapDrawable)iv.getDrawable()).getBitmap().getWidth());
		// The downloaded photo was saved under nfoto 2, and the ampliar2 click then hands that
		// file's name to foto.
		assertTrue(perfil.getTempFile(a, 2).exists());

		a.findViewById(R.id.ampliar2).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(foto.class.getName(), i.getComponent().getClassName());
		assertEquals("dt_foto2_temp.jpg", i.getStringExtra("archivo"));
		foto g = Robolectric.buildActivity(foto.class, i).setup().get();
		assertEquals(360, ((BitmapDrawable)((ImageView)g.findViewById(R.id.imagen)).getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void fotoQueFalta() throws Exception {
		Intent i = new Intent().putExtra("url", "http://www.datingserver.example/dating/usus/7_9.jpg").putExtra("nfoto", 3);
		// No detalle is opened here: the intent carries only url and nfoto, and the server answers
		// 404 for this file.
		foto_desdeurl f = Robolectric.buildActivity(foto_desdeurl.class, i).setup().get();
		ImageView iv = f.findViewById(R.id.imagen);
		Pantalla.esperar(() -> shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.sinfoto);
		assertEquals(R.drawable.sinfoto, shadowOf(iv.getDrawable()).getCreatedFromResId());
		// The failure comes before the output file is opened, so no copy is left behind.
		assertFalse(perfil.getTempFile(f, 3).exists());
	}
}
