/*
 * Runs the shop from a new game. SOFT_LEFT opens the shop (screen 12), DOWN and SELECT open a
 * confirm box where LEFT and RIGHT set buyCount, and SELECT buys. The first test buys two smart
 * checks and checks coins, items and the gmcgImage notice. It then shows that a reveal item the
 * coins cannot cover changes nothing and shows moneyImage instead. The second test buys on a
 * 128x160 screen and paints the notices to make sure no error is logged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the shop. */
public class ShopTest {
    @Test
    public void purchaseMovesCoinsIntoItemsAndTooFewCoinsChangeNothing() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        phone.newGame(0, 0);
        phone.key(Phone.SOFT_LEFT);
        assertEquals(12, phone.screen());
        phone.key(Phone.DOWN, Phone.SELECT);
        assertTrue(phone.flag("confirmOpen"));
        // Three RIGHT presses and one LEFT leave the count at 2.
        phone.key(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(2, phone.num("buyCount"));
        phone.key(Phone.SELECT);
        assertEquals(400, phone.num("coins"));
        assertEquals(2, phone.num("smartCheckItems"));
        assertTrue(phone.flag("buyDone"));
        assertTrue(phone.paint().images.contains(phone.get("gmcgImage")));
        phone.key(Phone.SELECT);
        assertFalse(phone.flag("buyDone") || phone.flag("confirmOpen"));

        phone.key(Phone.DOWN, Phone.SELECT, Phone.RIGHT, Phone.SELECT);  // a reveal item costs 500
        // buyReady false marks the refused purchase while its notice is up.
        assertFalse(phone.flag("buyReady"));
        assertTrue(phone.paint().images.contains(phone.get("moneyImage")));
        assertEquals(400, phone.num("coins"));
        assertEquals(0, phone.num("revealItems"));
        // SELECT closes the money notice and returns to the confirm box, ready to buy again.
        phone.key(Phone.SELECT);
        assertTrue(phone.flag("buyReady") && phone.flag("confirmOpen"));
        // Two SOFT_RIGHT presses close the confirm box and leave the shop for play (screen 6).
        phone.key(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(6, phone.screen());
        assertEquals("", Phone.errors());
    }

    @Test
    public void smallScreenNoticesDoNotFail() throws Exception {
        Phone phone = Phone.atMenu(128, 160, null);
        phone.newGame(0, 0);
        phone.key(Phone.SOFT_LEFT, Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        assertEquals(1000, phone.num("coins"));
        assertTrue(phone.flag("buyDone"));
        // Painting draws the purchase notice at this small size; any failure would show in
        // Phone.errors().
        phone.paint();
        phone.key(Phone.SELECT, Phone.SELECT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertFalse(phone.flag("buyReady"));
        phone.paint();
        assertEquals("", Phone.errors());
    }
}
