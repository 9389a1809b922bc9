/*
 * Shows the web page passed in the launching Intent's "Url" extra inside a WebView, but only after
 * a background connectivity probe succeeds. onCreate reads the extra and starts
 * Verificar_Conexion, which fetches a fixed address through Servidor_Web and Leer_Datos. On an
 * IOException the task shows the connection dialog from Dialogos; otherwise it calls Iniciar,
 * which configures and loads the WebView. WebClient keeps link navigation inside the same WebView,
 * while a chrome client drives the progress bar.
 */
package cip.com.ciplambayeque;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Busqueda_colegiado extends AppCompatActivity {

    WebView Web;
    private ProgressBar progressBar;
    /**
     * Set once in onCreate from the Intent extra and read by Iniciar after the probe finishes.
     */
    String Url;
    Dialogos dialogos = new Dialogos();
    private LinearLayout Linear_Web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busqueda_colegiado);
        //Mostrar Flecha hacia atras
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Any exception here, such as missing extras, is swallowed and leaves Url unchanged.
        try {
          Url =  getIntent().getExtras().getString("Url");
        }catch (Exception e){

        }

        Linear_Web = findViewById(R.id.Liner_Web);
        progressBar = findViewById(R.id.progressBar);
        Web = findViewById(R.id.Web_Detalle);
        // The probe's body is discarded; its result only decides between the error dialog and
        // Iniciar.
        new Verificar_Conexion().execute("https://www.google.com.pe/");


    }

  private void Iniciar(){
      // An empty Url skips all WebView setup, so nothing is loaded.
      if (!Url.equals("")) {
          Linear_Web.setVisibility(View.VISIBLE);
          Web.getSettings().setBuiltInZoomControls(true);
          Web.getSettings().setDisplayZoomControls(false);
          Web.loadUrl(Url);
          Web.setWebViewClient(new WebClient());
          Web.getSettings().setLoadsImagesAutomatically(true);
          Web.getSettings().setJavaScriptEnabled(true);
          Web.setWebChromeClient(new WebChromeClient() {

              @Override
              public void onProgressChanged(WebView view, int newProgress) {
                  // Each callback resets the bar to 0 and then adds newProgress, so the bar shows
                  // exactly newProgress. For example, 40 becomes 0 and then 40. At 100 the bar is
                  // hidden.
                  progressBar.setProgress(0);
                  progressBar.setVisibility(View.VISIBLE);
                  Busqueda_colegiado.this.setProgress(newProgress * 1000);
                  progressBar.incrementProgressBy(newProgress);

                  if (newProgress == 100) {
                      progressBar.setVisibility(View.GONE);
                  }
              }
          });
      }
  }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Web.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Runs the probe off the main thread behind a non-cancelable progress dialog whose only way
     * out is its Cancelar button.
     */
    public class Verificar_Conexion extends AsyncTask<String,Void,String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Busqueda_colegiado.this);
            progressDialog.setMessage("Verificando Conexión....");
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel(false) does not interrupt a running request. It only sets
                    // isCancelled, and AsyncTask then calls onCancelled instead of onPostExecute,
                    // so neither the error dialog nor Iniciar runs.
                    cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... url) {
            String Mensaje = "";

            try {

                // Cancellation is checked once, before the request; a cancel after this point lets
                // the request run on.
                if (!isCancelled()) {
                        Mensaje = Servidor_Web(url[0]);
                    }

            } catch (IOException e) {
                // onPostExecute compares against this exact text. Only an IOException produces it,
                // and any other result, even an empty string, counts as success.
                Mensaje = "Error de conexion al servidor";
            }

            return Mensaje;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String Resultado) {

            progressDialog.dismiss();
            cancel(false);

            if(Resultado.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(Busqueda_colegiado.this);
            }else{
               Iniciar();
            }

        }
    }

    /**
     * Replaces spaces with %20 so the address still parses, then opens a GET with a 15 s connect
     * timeout and a 10 s read timeout. It returns the body text built by Leer_Datos. The stream is
     * closed in finally even when reading throws, and an HTTP error status makes getInputStream
     * throw an IOException, which the caller treats as a failed connection.
     */
    private String Servidor_Web(String myurl) throws IOException {
        InputStream is = null;
        int len = 1000;

        Log.i("URL",""+myurl);
        myurl = myurl.replace(" ","%20");

        try {
            URL url = new URL(myurl);
            HttpURLConnection CN = (HttpURLConnection) url.openConnection();
            CN.setReadTimeout(10000);
            CN.setConnectTimeout(15000);
            CN.setRequestMethod("GET");
            CN.setDoInput(true);
            CN.connect();

            // The status code is only logged; success depends on whether the body can be opened
            // and read.
            int response = CN.getResponseCode();
            Log.d("Respuesta", "La Respuesta es:" + response);
            is = CN.getInputStream();

            // Convertir InputStream en String
            return Leer_Datos(is, len);

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    private String Leer_Datos(InputStream stream, int len) throws IOException{
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[len];
        reader.read(buffer);
        return new String(buffer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
