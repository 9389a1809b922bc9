/*
 * Checks that the Facebook and YouTube drawer items in Menu_Principal each start an ACTION_VIEW
 * intent for their expected page. The local server is started first. The started activity is
 * polled with esperar because it may be queued after the item is fired, not during it.
 */
package cip.com.ciplambayeque;

import static cip.com.ciplambayeque.ServidorLocal.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedesSocialesTest {

    @Test
    public void facebookYYoutubeAbrenSuPagina() throws Exception {
        ServidorLocal.iniciar();
        Menu_Principal act = Robolectric.buildActivity(Menu_Principal.class).setup().get();
        NavigationView nav = act.findViewById(R.id.nav_view);
        Object[][] paginas = {
                {R.id.Facebook, "https://redsocial.example/pagina-institucional/"},
                {R.id.youtube, "https://videos.example/user/canal-institucional"},
        };
        for (Object[] p : paginas) {
            nav.getMenu().performIdentifierAction((Integer) p[0], 0);
            // peekNextStartedActivity leaves the intent queued, so the wait does not consume it.
            // The get on the next line then removes it, leaving the queue empty for the second
            // item.
            assertTrue(esperar(() -> shadowOf(act).peekNextStartedActivity() != null));
            Intent it = shadowOf(act).getNextStartedActivity();
            // The item must open its page through a generic view intent carrying the URL as data,
            // not through an app screen.
            assertEquals(Intent.ACTION_VIEW, it.getAction());
            assertEquals(p[1], it.getDataString());
        }
    }
}
