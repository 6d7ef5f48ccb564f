/*
 * Robolectric tests of the detalle profile screen with no server running. They cover the texts and
 * icons it fills from the intent extras and preferences, the conversation stored in preferences
 * and its live refresh, and emoticon insertion. They also cover the back button and how the screen
 * cancels the profile's notification and records the user on screen.
 */
package galnotec.gdating2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DetalleTest {

	static String texto(detalle a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	static int imagen(detalle a, int id) {
		// Gives the resource id the view's drawable was created from, so a placeholder like
		// cargando can be told apart from a loaded bitmap.
		return shadowOf(((ImageView)a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void perfilMostrado() {
		// Background tasks never run, so the first photo keeps its cargando drawable.
		ShadowPausedAsyncTask.overrideExecutor(tarea -> {});
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		assertEquals("Lucía", texto(a, R.id.nombre));
		assertEquals(", 29 años", texto(a, R.id.edad));
		// 1500 metres in the intent shows as 2 km.
		assertEquals("2 km.", texto(a, R.id.distancia));
		assertEquals("Me gusta el cine", texto(a, R.id.observ));
		assertEquals("Escribe a Lucía", texto(a, R.id.tv_dialogo));
		assertEquals(R.drawable.andando_dating, imagen(a, R.id.ico_trans));
		assertEquals(R.drawable.cargando, imagen(a, R.id.foto1));
		assertEquals(View.GONE, a.findViewById(R.id.iv_activo).getVisibility());
	}

	@Test
	public void perfilEnMillasSinFotoDeMujerActiva() {
		// pais US makes the distance show in miles: 25000 metres gives 16 mi.
		Pantalla.prefs().edit().putString("pais", "US").putInt("busca", 4).commit();
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia().putExtra("distancia", 25000)
				.putExtra("nfoto1", 0).putExtra("activo", true));
		assertEquals("16 mi.", texto(a, R.id.distancia));
		assertEquals(R.drawable.coche_dating, imagen(a, R.id.ico_trans));
		assertEquals(R.drawable.sinfoto_mujer, imagen(a, R.id.foto1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_activo).getVisibility());
	}

	@Test
	public void conversacionMostradaYRefrescada() {
		// The stored conversation for profile 7 is a list of messages joined by @x@, each prefixed
		// by the sender id, so 7 is shown with the profile's name and 3, the logged-in user, as
		// Tú.
		Pantalla.prefs().edit().putString("conv7", "7:Hola 8-D@x@3:Qué tal").commit();
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		TextView conv = a.findViewById(R.id.conv);
		assertEquals(View.VISIBLE, conv.getVisibility());
		assertEquals("Lucía: Hola 8-D\nTú: Qué tal", conv.getText().toString());
		Spanned s = (Spanned)conv.getText();
		ForegroundColorSpan[] rojo = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		// Only the other person's line carries the colour span; 8-D gets one ImageSpan while its
		// text stays in place.
		assertEquals(0xFF990000, rojo[0].getForegroundColor());
		assertEquals("Lucía: Hola 8-D", s.subSequence(s.getSpanStart(rojo[0]), s.getSpanEnd(rojo[0])).toString());
		assertEquals(1, s.getSpans(0, s.length(), ImageSpan.class).length);

		// Changing the preference while the screen is open updates the conversation view without
		// reopening it.
		Pantalla.prefs().edit().putString("conv7", "7:Hola 8-D@x@3:Qué tal@x@7:Bien").commit();
		assertTrue(conv.getText().toString().endsWith("\nLucía: Bien"));
	}

	@Test
	public void emoticonoEnElCursor() {
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		EditText et = a.findViewById(R.id.c_mensaje);
		et.setText("Hola guapa");
		// With the cursor after Hola, the emoticon code goes in at index 4 and the cursor ends
		// after its three characters, at 7.
		et.setSelection(4);
		a.findViewById(R.id.btnemotic).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_smile20).performClick();
		assertEquals("HolaO-D guapa", et.getText().toString());
		assertEquals(7, et.getSelectionStart());
		ImageSpan[] imagenes = et.getText().getSpans(0, et.length(), ImageSpan.class);
		assertEquals(1, imagenes.length);
		assertEquals(4, et.getText().getSpanStart(imagenes[0]));
		// Picking an emoticon also closes the chooser dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void volverCierra() {
		detalle a = Pantalla.abrir(Pantalla.perfilDeLucia());
		a.findViewById(R.id.btnvolver).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void notificacionYUsuarioEnPantalla() {
		Context c = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification.Builder(c, "mensajes").setSmallIcon(R.drawable.sinfoto).build();
		nm.notify(7, n);
		// The notification id equals the profile id 7; cancelar_notif makes detalle cancel it on
		// opening and again on each resume.
		ActivityController<detalle> ctl = Robolectric.buildActivity(detalle.class,
				Pantalla.perfilDeLucia().putExtra("cancelar_notif", true)).setup();
		assertNull(shadowOf(nm).getNotification(7));
		assertEquals(7, Pantalla.prefs().getInt("usuenpantalla", 0));

		// Pausing removes usuenpantalla; resuming writes it back and cancels a notification posted
		// in the meantime.
		ctl.pause();
		assertFalse(Pantalla.prefs().contains("usuenpantalla"));
		nm.notify(7, n);
		ctl.resume();
		assertNull(shadowOf(nm).getNotification(7));
		assertEquals(7, Pantalla.prefs().getInt("usuenpantalla", 0));
	}
}
