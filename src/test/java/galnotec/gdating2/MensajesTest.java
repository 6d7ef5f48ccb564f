/*
 * Tests detalle's message and report dialogs against the running test server, reading back the
 * fields the server stored. It covers trimming and cleaning of the text, the five-message limit,
 * failures while the server is down, and the thumbnails and result intent.
 */
package galnotec.gdating2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Pantalla.Ejecutor is needed because messages and reports go to the server over https.
 */
@RunWith(Pantalla.Ejecutor.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MensajesTest extends Pantalla {
	/**
	 * Types the text, taps send and returns the message of the resulting dialog, for example
	 * Mensaje enviado.
	 */
	static String enviar(detalle a, String texto) throws InterruptedException {
		((EditText)a.findViewById(R.id.c_mensaje)).setText(texto);
		a.findViewById(R.id.btnenv).performClick();
		return Pantalla.dialogo();
	}

	static String denunciar(detalle a, String motivo) throws InterruptedException {
		a.findViewById(R.id.btndenunciar).performClick();
		// The report dialog's custom view is the field for the reason.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)shadowOf(d).getView()).setText(motivo);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return Pantalla.dialogo();
	}

	@Test
	public void mensajeEnviado() throws Exception {
		// A pending anotarpago flag is sent once, as anotarpago=1 with the next message, and then
		// cleared.
		Pantalla.prefs().edit().putBoolean("pendiente_anotarpago", true).commit();
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		// The surrounding spaces and the colon are removed before sending, so the server receives
		// ¿Cenamos mañana?
		assertEquals("Mensaje enviado.", enviar(a, " ¿Cenamos: mañana? "));
		assertEquals("", ((EditText)a.findViewById(R.id.c_mensaje)).getText().toString());
		assertEquals("Tú: ¿Cenamos mañana?", ((TextView)a.findViewById(R.id.conv)).getText().toString());
		assertEquals("¿Cenamos mañana?", servidor.mensajes.get(0).get("m"));
		assertEquals("7", servidor.mensajes.get(0).get("idusudest"));
		assertEquals("1", servidor.mensajes.get(0).get("anotarpago"));
		assertFalse(Pantalla.prefs().getBoolean("pendiente_anotarpago", true));
	}

	@Test
	public void mensajeCorto() throws Exception {
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		// What remains of this text after cleaning is under two letters, so nothing is sent.
		assertEquals("Escribe un mensaje de al menos 2 letras.", enviar(a, " a:;@ "));
		assertTrue(servidor.mensajes.isEmpty());
	}

	@Test
	public void sextoMensajeSonDemasiados() throws Exception {
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		for (int n = 1; n <= 5; n++)
			assertEquals("Mensaje enviado.", enviar(a, "Hola " + n));
		// The server refuses a sixth message from user 3 with MOTIVO:DEMASIADOS, and the text
		// stays in the box.
		assertEquals("Has enviado demasiados mensajes. Espera su respuesta.", enviar(a, "Hola 6"));
		assertEquals("Hola 6", ((EditText)a.findViewById(R.id.c_mensaje)).getText().toString());
		assertEquals(5, servidor.mensajes.size());
	}

	@Test
	public void sinServidorFallaElEnvio() throws Exception {
		servidor.parar();
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		assertEquals("No se pudo enviar el mensaje. Inténtalo de nuevo.", enviar(a, "Hola"));
		assertEquals("No se pudo enviar. Inténtalo de nuevo.", denunciar(a, "Spam"));
		// Restarted so that the @After in Pantalla can stop it again.
		servidor.iniciar();
	}

	@Test
	public void denuncia() throws Exception {
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		assertEquals("Enviado. Gracias.", denunciar(a, "Fotos falsas"));
		assertEquals("Fotos falsas", servidor.denuncias.get(0).get("motivo"));
		assertEquals("7", servidor.denuncias.get(0).get("idusudenunciado"));
		// An empty reason ends in the failure message and stores nothing.
		assertEquals("No se pudo enviar. Inténtalo de nuevo.", denunciar(a, ""));
		assertEquals(1, servidor.denuncias.size());
	}

	@Test
	public void miniaturasCargadas() throws Exception {
		// Photo 3 (nfoto3 9) is not on the server, so its thumbnail falls back to sinfoto and
		// ampliar3 stays hidden.
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia().putExtra("nfoto3", 9));
		ImageView foto3 = a.findViewById(R.id.foto3);
		Pantalla.esperar(() -> shadowOf(foto3.getDrawable()).getCreatedFromResId() == R.drawable.sinfoto);
		assertEquals(R.drawable.sinfoto, shadowOf(foto3.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.ampliar3).getVisibility());

		Intent r = shadowOf(a).getResultIntent();
		// The result intent carries idview unchanged and the loaded thumbnails as encoded bytes in
		// bm1 and bm2.
		assertEquals(5, r.getIntExtra("idview", 0));
		byte[] bm1 = r.getByteArrayExtra("bm1"), bm2 = r.getByteArrayExtra("bm2");
		assertEquals(160, BitmapFactory.decodeByteArray(bm1, 0, bm1.length).getWidth());
		assertEquals(150, BitmapFactory.decodeByteArray(bm2, 0, bm2.length).getHeight());
		Bitmap enPantalla = ((BitmapDrawable)((ImageView)a.findViewById(R.id.foto2)).getDrawable()).getBitmap();
		assertEquals(200, enPantalla.getWidth());
		// Photo 1 loaded, so its ampliar1 button is visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ampliar1).getVisibility());
	}
}
