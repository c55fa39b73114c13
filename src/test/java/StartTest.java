/*
 * Starts the phone at each of three screen sizes and polls it until the main menu is ready,
 * recording each screen number it passes through. Each run must show the same four screens in
 * order, move the menu cursor on one DOWN key and log no errors.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 1: intro, logo, loading, then the main menu taking keys, in each screen class. */
public class StartTest {
    @Test
    public void reachesMainMenuInEachScreenClass() throws Exception {
        int[][] sizes = {{240, 320}, {176, 220}, {128, 160}};
        for (int[] size : sizes) {
            Phone phone = Phone.start(size[0], size[1], null);
            List<Integer> screens = new ArrayList<>();
            phone.await("main menu", () -> {
                // A screen is recorded only when it differs from the last one recorded, so
                // repeated polls of one screen count once.
                if (screens.isEmpty() || screens.get(screens.size() - 1) != phone.screen()) {
                    screens.add(phone.screen());
                }
                return phone.menuReady();
            }, 20000);
            assertEquals(Arrays.asList(23, 22, 14, 4), screens);
            phone.key(Phone.DOWN);
            assertEquals(1, phone.num("menuCursor"));
            assertEquals("", Phone.errors());
        }
    }
}
