/*
 * Static helpers used by the profile screens: the logged-in user from the gusuario preferences,
 * the file that holds an enlarged photo, the decode scale factor, and the options menu whose salir
 * item closes the activity.
 */
package galnotec.gdating2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.File;

public class perfil {

	/* Usuario identificado: {idusu, codigo}, o {"0", ""} si nadie ha entrado */
	public static String[] obtenerusu(Context c) {
		SharedPreferences settings = c.getSharedPreferences("gusuario", Context.MODE_PRIVATE);
		return new String[] {settings.getString("idusu", "0"), settings.getString("codigo", "")};
	}

	/* Archivo donde se guarda la foto n ampliada del perfil en pantalla */
	public static File getTempFile(Context c, int n) {
		return c.getFileStreamPath("dt_foto" + n + "_temp.jpg");
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// Doubles while both halved sides still reach the request, so 1600x1000 for 400x250 goes
		// 1, 2, 4 and stops since 125 < 250; for 251 it stops at 2.
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
			inSampleSize *= 2;
		return inSampleSize;
	}

	public static void alCrearOpcionsMenu(Menu menu, MenuInflater inflater, Activity a) {
		inflater.inflate(R.menu.opciones, menu);
	}

	public static void alSeleccionarItem(MenuItem item, Activity a) {
		if (item.getItemId() == R.id.salir)
			a.finish();
	}
}
