/*
 * Stand-in for androidx's Insets, as the app's obfuscated build names it: left (AceMoneyCore_4),
 * top (TransferSecure), right (RemitHandler) and bottom (CurrencySync) in pixels.
 */
package unnamed;

public final class pw0 {

    public final int AceMoneyCore_4;
    public final int TransferSecure;
    public final int RemitHandler;
    public final int CurrencySync;

    public pw0(int left, int top, int right, int bottom) {
        AceMoneyCore_4 = left;
        TransferSecure = top;
        RemitHandler = right;
        CurrencySync = bottom;
    }
}
