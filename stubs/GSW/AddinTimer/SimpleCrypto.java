package GSW.AddinTimer;

import java.util.Random;

/**
 * STAND-IN. The real class decrypts the program's hidden seeds; it is not rebuilt and decodes
 * nothing. Each call hands back a fresh random number, so that the code around it (Helper.getRPN32
 * takes it as a program) runs on to its refusal instead of a crash: no code can match it.
 */
public class SimpleCrypto {
	private static final Random random = new Random();

	public static String decrypt(String seed, String encrypted) {
		return String.valueOf(random.nextInt(Integer.MAX_VALUE));
	}
}
