/*
 * Checks the options menu with its single Salir item, the ad shown on every third detalle opening
 * and hidden by the first back press, and the photo scale factor.
 */
package galnotec.gdating2;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

	@Test
	public void menuSalirCierra() {
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("Salir", menu.getItem(0).getTitle().toString());
		a.onOptionsItemSelected(menu.getItem(0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void anuncioCadaTresAperturasYAtrasLoEsconde() {
		detalle primera = Pantalla.abrir(Pantalla.perfilDeLucia());
		// Preferences start empty in each test, so the first two openings create no ad object.
		assertNull(primera.appnext);
		primera.onBackPressed();
		assertTrue(primera.isFinishing());
		assertNull(Pantalla.abrir(Pantalla.perfilDeLucia()).appnext);

		detalle tercera = Pantalla.abrir(Pantalla.perfilDeLucia());
		assertTrue(tercera.appnext.isBubbleVisible());
		// While the bubble is showing, the first back press only hides it; the second closes the
		// screen.
		tercera.onBackPressed();
		assertFalse(tercera.appnext.isBubbleVisible());
		assertFalse(tercera.isFinishing());
		tercera.onBackPressed();
		assertTrue(tercera.isFinishing());
	}

	@Test
	public void reduccionDeFotos() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = 1600;
		o.outHeight = 1000;
		// 1600x1000 halved twice still covers 400x250; one more pixel of height stops the factor
		// at 2, and the full size keeps it at 1.
		assertEquals(4, perfil.calculateInSampleSize(o, 400, 250));
		assertEquals(2, perfil.calculateInSampleSize(o, 400, 251));
		assertEquals(1, perfil.calculateInSampleSize(o, 1600, 1000));
	}
}
