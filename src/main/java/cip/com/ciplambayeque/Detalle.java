/*
 * Shows the text and picture passed in the Texto and Imagen extras of the starting intent, and
 * closes on the up arrow.
 */
package cip.com.ciplambayeque;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one row of a list: its text and its stored picture (extras Texto and Imagen).
 */
public class Detalle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle ext = getIntent().getExtras();
        TextView texto = findViewById(R.id.Txt_Detalle);
        texto.setText(ext.getString("Texto"));

        ImageView imagen = findViewById(R.id.Imagen_Detalle);
        Uri uri = ext.getParcelable("Imagen");
        // The picture is decoded from the URI's file path with a 600 by 600 target. A 2400 by 1800
        // file is sampled at 2 to 1200 by 900, while a 160-pixel-wide file stays at full size. A
        // null bitmap leaves the view empty.
        imagen.setImageBitmap(Imagen.decodeBitmap(uri, 600, 600));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
