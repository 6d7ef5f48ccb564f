/*
 * Prints the texts of detalle and the sizes of the thumbnails it hands back, and saves a PNG of
 * the drawn window to look at by eye; nothing is asserted.
 */
package galnotec.gdating2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/* El arranque: mvn -B test -Dtest=Inicio. Abre detalle con un perfil de ejemplo contra el servidor de stubs/ */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio extends Pantalla {

	@Test
	public void abrir() throws Exception {
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		Pantalla.esperar(() -> a.findViewById(R.id.ampliar2).getVisibility() == View.VISIBLE);
		int[] textos = {R.id.nombre, R.id.edad, R.id.distancia, R.id.observ, R.id.tv_dialogo};
		for (int id : textos)
			System.out.println(a.getResources().getResourceEntryName(id) + ": " + ((TextView)a.findViewById(id)).getText());
		// detalle puts the loaded thumbnails into its result as the bm1 and bm2 byte arrays, so
		// they are read only after the wait above.
		Intent resultado = shadowOf(a).getResultIntent();
		for (int n = 1; n <= 2; n++)
			System.out.println("foto" + n + " devuelta a la lista: " + resultado.getByteArrayExtra("bm" + n).length + " bytes");
		View v = a.getWindow().getDecorView();
		// Draws the laid-out decor view into a bitmap of the same size.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/detalle.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("captura: target/detalle.png");
	}
}
