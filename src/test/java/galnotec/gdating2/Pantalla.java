/*
 * Starts a fresh ServidorDating for each test through JUnit's @Before and @After. It also gives
 * static helpers for the preferences, the sample intent, opening detalle and waiting for
 * background work. Tests that do not extend it can use these helpers but run without a server.
 */
package galnotec.gdating2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import datingserver.ServidorDating;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;

/* Lo que hace la lista de perfiles de la app: abre detalle con un perfil para un usuario identificado.
   Las pruebas que la extienden tienen el servidor de stubs/ en marcha. */
public class Pantalla {
	/**
	 * JUnit makes one instance per test, so messages and reports stored by one test never reach
	 * another.
	 */
	protected final ServidorDating servidor = new ServidorDating();

	@Before
	public void iniciar() throws Exception {
		servidor.iniciar();
	}

	@After
	public void parar() {
		servidor.parar();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("gusuario", Context.MODE_PRIVATE);
	}

	static Intent perfilDeLucia() {
		// Logs in user 3 under the same keys that perfil.obtenerusu reads.
		prefs().edit().putString("idusu", "3").putString("codigo", "x1y2").commit();
		Context c = RuntimeEnvironment.getApplication();
		// Builds profile 7 with photos 1 and 2 only; tests add or override extras on the returned
		// intent.
		return new Intent(c, detalle.class).putExtra("idview", 5).putExtra("id", 7)
				.putExtra("nombre", "Lucía").putExtra("edad", 29).putExtra("observ", "Me gusta el cine")
				.putExtra("distancia", 1500).putExtra("nfoto1", 1).putExtra("nfoto2", 2);
	}

	static detalle abrir(Intent i) {
		// setup runs create, start, post-create, resume and visible, so the screen is fully shown
		// when it is returned.
		return Robolectric.buildActivity(detalle.class, i).setup().get();
	}

	/* Deja correr las tareas de fondo hasta que se cumpla la condición (10 s como mucho) */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long fin = System.currentTimeMillis() + 10000;
		// Idling the main looper runs posted results such as onPostExecute; on timeout the method
		// simply returns, so callers still assert afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/* El mensaje del último diálogo, una vez que se ha ido el de "enviando" */
	static String dialogo() throws InterruptedException {
		esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert dialog has been shown at all.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/* Ejecuta las pruebas con org.apache.http entero desde httpclient: android-all solo trae su
	   SSLSocketFactory, que no casa con el DefaultHttpClient de httpclient en las conexiones https */
	public static class Ejecutor extends RobolectricTestRunner {
		public Ejecutor(Class<?> clase) throws InitializationError {
			super(clase);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod metodo) {
			// Leaves org.apache.http. classes out of Robolectric's instrumenting loader, so they
			// come from the httpclient jar on the classpath.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(metodo))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}
}
