/*
 * Shows a plain-text raw resource chosen by the "Tipo" intent extra, with a matching title.
 * Iniciar maps the type to a resource id, reads that resource line by line into the body TextView,
 * then scrolls back to the top.
 */
package cip.com.ciplambayeque;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class datos_iss extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datos_iss);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle ext = getIntent().getExtras();
        Iniciar(ext.getString("Tipo"));
    }

    private void Iniciar(String tipo) {
        int recurso = Obtener_Ubicacion(tipo);
        Mostrar_Texto(recurso);
        // desplaza el contenido al inicio

        ScrollView mScrollView = findViewById(R.id.Datos_ISS);
        // Scrolls to the top so the text starts at its first line.
        mScrollView.smoothScrollTo(0,0);
    }

    private int  Obtener_Ubicacion(String Tipo){
        // Stays 0 for any type other than "ISS" or "Cambio_sede". openRawResource(0) then throws,
        // the catch below swallows it, and both TextViews stay as the layout left them.
        int id = 0;
        TextView txt = findViewById(R.id.Txt_IIS);

        if (Tipo.equals("ISS")){
            txt.setText("ISS");
            id = R.raw.datos_iss;
        }else{
            if (Tipo.equals("Cambio_sede")){
                txt.setText("Cambio De Sede");
                id = R.raw.datos_cambio_sede;
            }
        }
        return id;
    }

    private void Mostrar_Texto(int id){
        TextView txt = findViewById(R.id.Texto_IIS);

        try {
            InputStreamReader isr = new InputStreamReader(getResources().openRawResource(id));
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops each line ending, so "\n" is added back. A "\r\n" ending becomes
                // "\n", and the text always ends in a newline.
                sb.append(line).append("\n");
            }
            bufferedReader.close();
            isr.close();
            txt.setText(sb.toString());
        }catch (Exception e){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
