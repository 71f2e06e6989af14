/*
 * Pins down AceMoneyCore(0) on ByteWindow: RemitHandler is added to CurrencySync, and a positive
 * sum lands in CurrencySync with RemitHandler zeroed, while a non-positive one stays in
 * RemitHandler with CurrencySync zeroed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteWindowTest {

    @Test
    public void positiveSumMovesIntoCurrencySyncAndReturnsThePriorLimit() {
        ByteWindow window = new ByteWindow(new byte[8], 0, 8, false, null);
        window.RemitHandler = 3;
        window.CurrencySync = 4;

        // 3 + 4 = 7 moves into CurrencySync; a second call, with nothing left to move, returns 0.
        assertEquals(Integer.MAX_VALUE, window.AceMoneyCore(0));
        assertEquals(7, window.CurrencySync);
        assertEquals(0, window.RemitHandler);
        assertEquals(0, window.AuthSecure);
        assertEquals(0, window.AceMoneyCore(0));
    }

    @Test
    public void windowOverASubRangeMovesItsEndIntoCurrencySync() {
        ByteWindow window = new ByteWindow(new byte[8], 2, 3, false, null);

        assertEquals(Integer.MAX_VALUE, window.AceMoneyCore(0));
        // A window starting at 2 with length 3 ends at 5.
        assertEquals(5, window.CurrencySync);
        assertEquals(0, window.RemitHandler);
    }

    @Test
    public void nonPositiveSumStaysInRemitHandler() {
        ByteWindow window = new ByteWindow(new byte[8], 0, 8, false, null);
        window.RemitHandler = -5;
        window.CurrencySync = 2;

        window.AceMoneyCore(0);

        assertEquals(-3, window.RemitHandler);
        assertEquals(0, window.CurrencySync);
    }
}
