/*
 * Shows full screen a photo that was saved earlier into the app's private files directory.
 */
package galnotec.gdating2;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class foto extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.foto);
	    // The archivo extra is a bare file name, such as dt_foto2_temp.jpg from
	    // perfil.getTempFile.
	    String archivo = getFileStreamPath(getIntent().getStringExtra("archivo")).getPath();
	    ((ImageView)findViewById(R.id.imagen)).setImageBitmap(BitmapFactory.decodeFile(archivo));
	}
}
