package GSW.AddinTimer;

import java.util.Random;

/**
 * STAND-IN. The real class (also called as EncodedTextHelper) decodes the program's hidden texts;
 * it is not rebuilt and decodes nothing. Each call hands back a fresh random number, so that the
 * code around it runs on to its refusal instead of a crash.
 */
public class StringDecoder {
	private static final Random random = new Random();

	public static String decode(String key, String encoded) {
		return String.valueOf(random.nextInt(Integer.MAX_VALUE));
	}
}
