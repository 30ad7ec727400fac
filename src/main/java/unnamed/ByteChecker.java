/*
 * Single-method test that reports whether a given byte array is accepted.
 */
package unnamed;

public interface ByteChecker
{
    boolean accept( byte[] data );
}
