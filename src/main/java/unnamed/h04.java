package unnamed;

/**
 * Base class of ByteWindow; it holds nothing that ByteWindow uses.
 */
public abstract class h04 {

    protected h04(wz3 provider) {
    }
}
