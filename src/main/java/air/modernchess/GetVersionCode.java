/*
 * Prints the fixed version code 27 to standard output.
 */
package air.modernchess;

public class GetVersionCode {

    public static void main(String[] args) {
        final int versionCode = 27;
        System.out.println(versionCode);
    }
}
