package unnamed;

/**
 * The provider type ByteWindow's constructor takes; ByteWindow does not use it.
 */
public interface wz3 {
}
