/*
 * Downloads the photo at the intent's url in the background, decoded at a size near the screen's.
 * It then shows the photo in place of the loading image and saves a JPEG copy under
 * perfil.getTempFile for the nfoto index, which foto opens later without the network. On any
 * failure the screen shows the sinfoto drawable instead.
 */
package galnotec.gdating2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class foto_desdeurl extends Activity {
	private ImageView iv;
	private int nfoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.foto);
	    iv = (ImageView)findViewById(R.id.imagen);
	    iv.setImageDrawable(getResources().getDrawable(R.drawable.cargando));
	    nfoto = getIntent().getIntExtra("nfoto", 0);
	    new cargar_foto_async().execute(getIntent().getStringExtra("url"));
	}

	/**
	 * Each call opens a new connection, because the first decode only reads the bounds and its
	 * stream is not reused for the pixels; a 404 makes getInputStream throw.
	 */
	private InputStream abrir(URL url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(7000);
		conn.connect();
		return conn.getInputStream();
	}

	private class cargar_foto_async extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				URL url = new URL(urls[0]);

				/* Decodificar los límites de la imagen */
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream is = abrir(url);
				BitmapFactory.decodeStream(is, null, options);
				is.close();

				/* Reducirla al tamaño de la pantalla */
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// The target is the screen's size in pixels; perfil.calculateInSampleSize turns it
				// into a power-of-two factor.
				options.inSampleSize = perfil.calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
				options.inJustDecodeBounds = false;
				is = abrir(url);
				Bitmap bm = BitmapFactory.decodeStream(is, null, options);
				is.close();

				FileOutputStream out = new FileOutputStream(perfil.getTempFile(foto_desdeurl.this, nfoto));
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				return bm;
			} catch (Exception e) {}
			// Any exception, such as a missing photo or an unreachable server, ends here with
			// null.
			return null;
		}

		protected void onPostExecute(Bitmap bm) {
			if (bm != null)
				iv.setImageBitmap(bm);
			else
				iv.setImageDrawable(getResources().getDrawable(R.drawable.sinfoto));
		}
	}
}
