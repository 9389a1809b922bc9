/*
 * Splash screen that hides the action bar, shows the title and fills a progress bar from a
 * background thread. When the bar is done, it opens the main menu and finishes itself.
 */
package cip.com.ciplambayeque;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Presentacion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentacion);

        getSupportActionBar().hide();
        Iniciar();
    }

    private void Iniciar() {
        TextView Texto = findViewById(R.id.Texto_Presentacion);
        Texto.setText("CONSEJO DEPARTAMENTAL\nDE LAMBAYEQUE");
        ProgressBar Cargando = findViewById(R.id.Barra_Progreso);
        Cargar(Cargando);
    }

    private void Cargar(final ProgressBar Cargando) {
        Cargando.setIndeterminate(false);
        Cargando.setProgress(0);

        Thread t = new Thread(){
            public void run()
            {
                // Starting at 10 and adding 5 every 200 ms until 120 gives 22 steps, about 4.4 s;
                // ProgressBar clamps values above its max, 100 by default.
                int progress = 10;
                while (progress<120)
                {
                    try {
                        // An interrupted sleep skips that step's increment, so the loop simply
                        // tries again.
                        sleep(200);
                        progress+=5;
                        Cargando.setProgress(progress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Back during the splash has finished it, and then no menu opens.
                if (!isFinishing()) {
                    Iniciar_Menu();
                }
            }
        };
        t.start();
    }


    private void Iniciar_Menu() {
        Intent it = new Intent(this,Menu_Principal.class);
        finish();
        startActivity(it);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Finishing here is what makes the isFinishing check after the loop skip opening the
            // menu.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
