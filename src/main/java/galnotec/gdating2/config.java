/*
 * Counts calls in the gusuario preferences, the file perfil also uses, and answers true on every
 * third call.
 */
package galnotec.gdating2;

import android.content.Context;
import android.content.SharedPreferences;

public class config {

	/* El anuncio toca una de cada tres aperturas */
	public static boolean toca_int(Context c) {
		SharedPreferences settings = c.getSharedPreferences("gusuario", Context.MODE_PRIVATE);
		int n = settings.getInt("contador_int", 0) + 1;
		// commit writes synchronously, so the next call already reads n.
		settings.edit().putInt("contador_int", n).commit();
		return n % 3 == 0;
	}
}
