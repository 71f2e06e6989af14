/*
 * Wraps a byte array with an offset, a length and a limit that starts at the largest int; one call
 * merges the offset into the length and clears the limit.
 */
package unnamed;

public final class ByteWindow extends h04 {

    public final byte[] TransferSecure;
    public int RemitHandler;
    public int CurrencySync;
    public int AuthSecure = Integer.MAX_VALUE;

    public ByteWindow(byte[] buffer, int offset, int length, boolean sharedBuffer, wz3 provider) {
        super(null);
        TransferSecure = buffer;
        RemitHandler = offset;
        CurrencySync = length;
    }

    /**
     * Returns the limit as it was before zeroing; for example, offset 4 and length 6 become length
     * 10 and offset 0.
     */
    public final int AceMoneyCore(final int size) {
        final int oldLimit = AuthSecure;
        AuthSecure = 0;
        final int totalRead = RemitHandler + CurrencySync;
        RemitHandler = totalRead;
        if (totalRead > 0) {
            CurrencySync = totalRead;
            RemitHandler = 0;
            return oldLimit;
        }
        CurrencySync = 0;
        return oldLimit;
    }
}
