import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void reachesMainMenuInEachScreenClass() throws Exception {
        int[][] sizes = {{240, 320}, {176, 220}, {128, 160}};
        for (int[] size : sizes) {
            long t = System.currentTimeMillis();
            Phone phone = Phone.atMenu(size[0], size[1], null);
            phone.key(-2);
            assertEquals(2, ((Number) phone.get("menuCursor")).intValue());
            System.out.println(size[0] + " took " + (System.currentTimeMillis() - t));
        }
        assertEquals("", Phone.errors.toString());
    }
}
